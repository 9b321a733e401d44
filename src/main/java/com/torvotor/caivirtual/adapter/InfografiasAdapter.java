/*
 * Builds one ViewPager page per NoticiasModel with the row_infogrfia layout, filling a title, an
 * HTML-parsed body and an image loaded through ImageManager. Each page's view is inflated on
 * demand, added to the container and returned as its own key. isViewFromObject compares that key
 * by identity, and destroyItem removes the view when the pager discards the page.
 */
package com.torvotor.caivirtual.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.models.NoticiasModel;
import com.torvotor.caivirtual.utils.ImageManager;

import java.util.ArrayList;

public class InfografiasAdapter extends PagerAdapter
{
    private Context mContext;
    private ArrayList<NoticiasModel> mNoticiasModel;

    public InfografiasAdapter(Activity context, ArrayList<NoticiasModel> mNoticiasModel)
    {
        mContext = context;
        this.mNoticiasModel = mNoticiasModel;
    }

    @Override
    public int getCount()
    {
        // Reads the size of the list passed to the constructor; an empty list gives a pager with
        // no pages.
        return mNoticiasModel.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The key returned by instantiateItem is the page view itself, so a plain identity check
        // is enough.
        return (object == view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        NoticiasModel mNoticiasModel = this.mNoticiasModel.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_infogrfia, container, false);

        TextView tvTitulo = (TextView)view.findViewById(R.id.infografia_txv_titulo);
        TextView tvDescripcion = (TextView)view.findViewById(R.id.infografia_txv_descripcion);

        tvTitulo.setText(mNoticiasModel.getTitle());
        tvDescripcion.setText(Html.fromHtml(mNoticiasModel.getBody()));

        ImageView noticiaImageView = (ImageView)view.findViewById(R.id.infografia_img_unica);
        ImageManager.downloadResourceImage(mNoticiasModel.getResourceId(), noticiaImageView, ImageManager.getDisplayOptions());

        // The view must be attached here; destroyItem relies on it being a child of the same
        // container.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
