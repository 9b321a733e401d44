/*
 * Supplies ViewPager pages built from a list of NoticiasModel items, one page per item, using the
 * row_casos layout with a title, an HTML-rendered body and one image. instantiateItem inflates a
 * fresh view for each page, attaches it to the container and returns the view itself as the page
 * key. isViewFromObject matches that key by identity, and destroyItem removes the same view again.
 * The image is handed to ImageManager together with its shared display options.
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

public class CasosPagerAdapter extends PagerAdapter
{
    private Context mContext;
    private ArrayList<NoticiasModel> mNoticiasModel;

    public CasosPagerAdapter(Activity context, ArrayList<NoticiasModel> mNoticiasModel)
    {
        mContext = context;
        this.mNoticiasModel = mNoticiasModel;
    }

    @Override
    public int getCount()
    {
        // The page count follows the list directly, so an empty list yields no pages; the
        // constructor stores the caller's list reference.
        return mNoticiasModel.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (object == view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        NoticiasModel mNoticiasModel = this.mNoticiasModel.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_casos, container, false);

        TextView tvTitulo = (TextView)view.findViewById(R.id.casos_txv_titulo);
        TextView tvDescripcion = (TextView)view.findViewById(R.id.casos_txv_descripcion);

        tvTitulo.setText(mNoticiasModel.getTitle());
        tvDescripcion.setText(Html.fromHtml(mNoticiasModel.getBody()));

        ImageView noticiaImageView = (ImageView)view.findViewById(R.id.casos_img_unica);
        ImageManager.downloadResourceImage(mNoticiasModel.getResourceId(), noticiaImageView, ImageManager.getDisplayOptions());

        // The pager expects instantiateItem to add the view itself; destroyItem undoes this by
        // removing that same view, which is also the key object.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
