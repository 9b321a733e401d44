package com.torvotor.caivirtual.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.Utils;

import java.io.File;

/**
 * Launcher screen. It creates the folder the data tasks write into, clears the cached content when
 * online so this launch reloads it, and opens LoginActivity after a short delay.
 */
public class SplashActivity extends ActionBarActivity {

    private static final int SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        //carpeta donde se guardan los archivos descargados
        new File(Constants.FILE_MESSAGE_LOGIN).getParentFile().mkdirs();

        //con conexion se recarga el contenido
        if (Utils.isConnectingToInternet(this)) {
            LocalData.clearAll(this);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent loginIntent = new Intent().setClass(SplashActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }
        }, SPLASH_DELAY);
    }
}
