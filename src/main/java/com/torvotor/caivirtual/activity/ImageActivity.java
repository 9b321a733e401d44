/*
 * Loads the URL from the "image" extra into the layout's ImageView through ImageManager, using its
 * shared display options; there is no toolbar or title here.
 */
package com.torvotor.caivirtual.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.utils.ImageManager;

/**
 * Shows the image whose URL comes in the "image" extra.
 */
public class ImageActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);

        ImageView image = (ImageView) findViewById(R.id.image);
        ImageManager.displayImage(getIntent().getStringExtra("image"), image, ImageManager.getDisplayOptions());
    }
}
