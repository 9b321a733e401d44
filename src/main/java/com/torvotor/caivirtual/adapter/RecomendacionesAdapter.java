/*
 * Backs a ViewPager with one page per NoticiasModel, each built from row_recomendaciones with a
 * title, an HTML-rendered body and an image fetched through ImageManager. instantiateItem inflates
 * and attaches a new view per position and returns it as the key. isViewFromObject and destroyItem
 * both work on that same view. setNoticiasModel can replace the whole list later and tells the
 * pager to refresh.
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

public class RecomendacionesAdapter extends PagerAdapter
{
    private Context mContext;
    private ArrayList<NoticiasModel> mNoticiasModel;

    public RecomendacionesAdapter(Activity context, ArrayList<NoticiasModel> mNoticiasModel)
    {
        mContext = context;
        this.mNoticiasModel = mNoticiasModel;
    }

    public void setNoticiasModel(ArrayList<NoticiasModel> mNoticiasModel)
    {
        // Stores the new list by reference and notifies the pager so getCount is read again. The
        // list must not be null, because getCount calls size on it.
        this.mNoticiasModel = mNoticiasModel;

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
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
        // The pager only asks for positions below getCount, so the position always falls within
        // the current list.
        NoticiasModel noticiasModel = mNoticiasModel.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_recomendaciones, container, false);

        TextView tvTitulo = (TextView)view.findViewById(R.id.recomendaciones_txv_titulo);
        TextView tvDescripcion = (TextView)view.findViewById(R.id.recomendaciones_txv_descripcion);

        tvTitulo.setText(noticiasModel.getTitle());
        tvDescripcion.setText(Html.fromHtml(noticiasModel.getBody()));

        ImageView noticiaImageView = (ImageView)view.findViewById(R.id.recomendaciones_img_unica);
        ImageManager.downloadResourceImage(noticiasModel.getResourceId(), noticiaImageView, ImageManager.getDisplayOptions());

        // The page view is added here and returned as its own key; destroyItem later removes this
        // exact object.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
