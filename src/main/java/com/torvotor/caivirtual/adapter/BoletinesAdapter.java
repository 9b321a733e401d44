/*
 * Binds each NoticiasModel in the list to a row_boletines row in a list view, showing its title as
 * plain text and its body parsed as HTML.
 */
package com.torvotor.caivirtual.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.models.NoticiasModel;

import java.util.ArrayList;

public class BoletinesAdapter extends ArrayAdapter<NoticiasModel>
{
    public BoletinesAdapter(Activity context, ArrayList<NoticiasModel> mNoticiasModel)
    {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // adapter's default resource.
        super(context, 0, mNoticiasModel);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        NoticiasModel mNoticiasModel = getItem(position);

        // A recycled row is reused as is, and only a null view triggers inflation, so both text
        // views are rewritten below on every call.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_boletines, parent, false);

        TextView tvTitulo = (TextView)view.findViewById(R.id.boletines_txv_titulo);
        TextView tvDescripcion = (TextView)view.findViewById(R.id.boletines_txv_descripcion);

        tvTitulo.setText(mNoticiasModel.getTitle());
        tvDescripcion.setText(Html.fromHtml(mNoticiasModel.getBody()));

        return view;
    }
}
