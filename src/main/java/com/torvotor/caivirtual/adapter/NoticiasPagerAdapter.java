/*
 * Maps six fixed tabs to fragments for a ViewPager. The tabs array supplies both the page count
 * and the titles, and getItem creates the matching fragment by position. The array order and the
 * switch cases must stay aligned, because position i gets title tabs[i] and the fragment from case
 * i.
 */
package com.torvotor.caivirtual.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torvotor.caivirtual.fragments.noticias.BoletinesFragment;
import com.torvotor.caivirtual.fragments.noticias.CasosOperativosFragment;
import com.torvotor.caivirtual.fragments.noticias.GuiasFragment;
import com.torvotor.caivirtual.fragments.noticias.InfografiasFragment;
import com.torvotor.caivirtual.fragments.noticias.InformesFragment;
import com.torvotor.caivirtual.fragments.noticias.RecomendacionesFragment;

import java.util.Locale;

public class NoticiasPagerAdapter extends FragmentPagerAdapter
{
    Activity activity;

    String[] tabs = {"RECOMENDACIONES", "BOLETINES", "GUÍAS", "INFORMES", "INFOGRAFÍAS", "CASOS OPERATIVOS"};

    public NoticiasPagerAdapter(FragmentManager fm, Activity activity)
    {
        super(fm);

        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return tabs.length;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;

        // Each call creates a new fragment instance. Positions outside 0 to 5 match no case and
        // return null. For example, position 2 gives the title GUÍAS and a new GuiasFragment.
        switch(position)
        {
            case 0:
                fragment = RecomendacionesFragment.newInstance();
                break;
            case 1:
                fragment = BoletinesFragment.newInstance();
                break;
            case 2:
                fragment = GuiasFragment.newInstance();
                break;
            case 3:
                fragment = InformesFragment.newInstance();
                break;
            case 4:
                fragment = InfografiasFragment.newInstance();
                break;
            case 5:
                fragment = CasosOperativosFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {}

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Uppercasing uses the device's default locale. The stored titles are already uppercase,
        // so tabs[4] comes back as INFOGRAFÍAS unchanged.
        Locale locale = Locale.getDefault();
        return tabs[position].toUpperCase(locale);
    }
}
