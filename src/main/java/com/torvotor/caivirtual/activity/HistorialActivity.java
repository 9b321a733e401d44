/*
 * Hosts the report history for one device or one report. It reads the serialized
 * ProtectioHijosModel and the "reporteId" string from the launching intent and passes both to
 * HistorialFragment.newInstance. A missing report id becomes "", so the fragment never receives a
 * null id. MainActivity.openReporte starts this screen with only "reporteId", and in that case the
 * model is null.
 */
package com.torvotor.caivirtual.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.fragments.HistorialFragment;
import com.torvotor.caivirtual.models.ProtectioHijosModel;

/**
 * Hosts HistorialFragment for the device in the "mProtectioHijoModel" extra, or for the report in
 * the "reporteId" extra.
 */
public class HistorialActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historial);

        //barra toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setTitle("Historial");

        // Only on a fresh start. After a recreation the fragment manager restores the fragment
        // already in historial_container, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ProtectioHijosModel mProtectioHijoModel =
                    (ProtectioHijosModel) getIntent().getSerializableExtra("mProtectioHijoModel");
            // Sin reporte se muestra el dispositivo recibido
            String reporteId = getIntent().getStringExtra("reporteId");
            if (reporteId == null) {
                reporteId = "";
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.historial_container, HistorialFragment.newInstance(mProtectioHijoModel, reporteId))
                    .commit();
        }
    }
}
