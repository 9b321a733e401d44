/*
 * Builds the app's main screen: a toolbar with a drawer toggle, a drawer of five DrawerItems, and
 * two content areas, the news ViewPager and a container holding one section fragment. selectItem
 * turns a drawer position into the visible area, the fragment in the container, the checked row
 * and the title. It runs once at start to show news. onCreate then starts push registration
 * through GCMManager and, when the launching intent has a non-empty "reporteId", opens
 * HistorialActivity on top.
 */
package com.torvotor.caivirtual.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.adapter.NoticiasPagerAdapter;
import com.torvotor.caivirtual.fragments.MapaFragment;
import com.torvotor.caivirtual.fragments.ProtectioFragment;
import com.torvotor.caivirtual.fragments.ReporteFragment;
import com.torvotor.caivirtual.fragments.TriviasFragment;
import com.torvotor.caivirtual.utils.DrawerItem;
import com.torvotor.caivirtual.utils.GCMManager;

import java.util.ArrayList;

/**
 * Main screen. A drawer switches between the news pager and the sections shown in R.id.container.
 * It registers for push messages and opens the report history a notification points to.
 */
public class MainActivity extends ActionBarActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Its adapter is set on the first visit to position 0 and kept afterwards, so the news pages
     * are not rebuilt on later visits.
     */
    private ViewPager mPager;
    private View mContainer;
    /**
     * Visible only while position 2, the map, is selected.
     */
    private View mMapaBotones;
    /**
     * Hidden on every drawer selection.
     */
    private View mTriviasResultado;

    /**
     * The index in this list is the drawer position that selectItem switches on, and the title
     * comes from that item's name, so the order must match the cases there.
     */
    private ArrayList<DrawerItem> mDrawerItems = new ArrayList<DrawerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //barra toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        mPager = (ViewPager) findViewById(R.id.pager);
        mContainer = findViewById(R.id.container);
        mMapaBotones = findViewById(R.id.mapa_botones);
        mTriviasResultado = findViewById(R.id.triviasResultado);

        //menu lateral
        mDrawerItems.add(new DrawerItem("Noticias", "Recomendaciones y boletines", R.drawable.ic_drawer_noticias));
        mDrawerItems.add(new DrawerItem("Reporte", "Reporte un caso", R.drawable.ic_drawer_reporte));
        mDrawerItems.add(new DrawerItem("Mapa", "Cuadrantes y sedes", R.drawable.ic_drawer_mapa));
        mDrawerItems.add(new DrawerItem("Trivias", "Pon a prueba lo que sabes", R.drawable.ic_drawer_trivias));
        mDrawerItems.add(new DrawerItem("Protectio", "C\u00edrculo de protecci\u00f3n", R.drawable.ic_drawer_protectio));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new DrawerAdapter(this, mDrawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Binds the drawer to the toolbar's navigation icon; the two strings describe the open and
        // close actions for accessibility.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        // As the drawer listener, the toggle follows the drawer's slide and open state to update
        // the icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Start on the news pager; this also checks row 0 and sets the title from the first item.
        selectItem(0);

        new GCMManager(this).init();

        // Runs after the initial selection, so the history screen opens on top of the news.
        openReporte(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after onCreate so the indicator matches the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    /**
     * A notification opens this screen with the report id; its history is shown on top.
     */
    private void openReporte(Intent intent) {
        String reporteId = intent.getStringExtra("reporteId");
        // A null or empty id is an ordinary launch, and nothing else is opened.
        if (reporteId != null && !reporteId.equals("")) {
            Intent in = new Intent().setClass(this, HistorialActivity.class);
            in.putExtra("reporteId", reporteId);
            startActivity(in);
        }
    }

    /**
     * Position 0 shows the news pager; 1 shows the report section, 2 the map, 3 the trivias, and
     * any other value shows protectio. Each call for positions 1 to 4 creates a new fragment, even
     * when the same row is picked again, so that section starts over. A position outside
     * mDrawerItems makes the get call below throw.
     */
    private void selectItem(int position) {
        FragmentManager frgManager = getSupportFragmentManager();
        mTriviasResultado.setVisibility(View.GONE);
        // The map buttons lie outside the container, so they are toggled here by position.
        mMapaBotones.setVisibility(position == 2 ? View.VISIBLE : View.GONE);

        if (position == 0) {
            //la seccion anterior se quita para que deje de cargar
            Fragment actual = frgManager.findFragmentById(R.id.container);
            if (actual != null) {
                frgManager.beginTransaction().remove(actual).commit();
            }
            // Created only once; later visits to news reuse the adapter and its pages.
            if (mPager.getAdapter() == null) {
                mPager.setAdapter(new NoticiasPagerAdapter(frgManager, this));
            }
            mContainer.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
        } else {
            Fragment fragment;
            switch (position) {
                case 1:
                    fragment = new ReporteFragment();
                    break;
                case 2:
                    fragment = new MapaFragment();
                    break;
                case 3:
                    fragment = new TriviasFragment();
                    break;
                default:
                    fragment = new ProtectioFragment();
                    break;
            }
            // replace removes the fragment already in the container, whatever its type.
            frgManager.beginTransaction().replace(R.id.container, fragment).commit();
            mPager.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }

        // The row is checked here as well, so the start-up selection also shows as checked.
        mDrawerList.setItemChecked(position, true);
        setTitle(mDrawerItems.get(position).getItemName());
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Rows of the drawer: icon, name and subtitle of each DrawerItem.
     */
    private static class DrawerAdapter extends ArrayAdapter<DrawerItem> {

        DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
            super(context, R.layout.drawer_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when there is one; attachToRoot is false because the
            // ListView attaches rows itself.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
            }
            DrawerItem item = getItem(position);
            ((ImageView) view.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
            ((TextView) view.findViewById(R.id.drawer_name)).setText(item.getItemName());
            ((TextView) view.findViewById(R.id.drawer_subtitle)).setText(item.getItemSubtitle());
            return view;
        }
    }
}
