/*
 * Sets up a toolbar and, on a fresh start, adds a ProtectioMapaFragment built from the serialized
 * ProtectioHijosModel in the "mProtectioHijoModel" extra. The fragment is added only when
 * savedInstanceState is null, because after a recreation the fragment manager restores the one
 * already in protectio_mapa_container.
 */
package com.torvotor.caivirtual.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.fragments.ProtectioMapaFragment;
import com.torvotor.caivirtual.models.ProtectioHijosModel;

/**
 * Hosts ProtectioMapaFragment for the device in the "mProtectioHijoModel" extra.
 */
public class ProtectioMapaActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protectio_mapa);

        //barra toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setTitle("Ubicaci\u00f3n");

        if (savedInstanceState == null) {
            ProtectioHijosModel mProtectioHijoModel =
                    (ProtectioHijosModel) getIntent().getSerializableExtra("mProtectioHijoModel");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.protectio_mapa_container, ProtectioMapaFragment.newInstance(mProtectioHijoModel))
                    .commit();
        }
    }
}
