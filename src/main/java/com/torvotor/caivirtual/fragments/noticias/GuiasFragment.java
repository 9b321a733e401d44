/*
 * Shows a list of guide items, drawn with BoletinesAdapter, and opens the resource attached to a
 * tapped item. onCreateView shows the loader and calls noticiasData. That method fetches the
 * guides service through NoticiasData when no flag is stored for this tab and a connection exists,
 * and otherwise reads the file named from that service. noticiasDataFinish parses the text into
 * mNoticiasModel and binds it to the list. Tapping an item that has a resource id opens a confirm
 * dialog whose accept button runs resourceData, which opens the image URL from a cached resource
 * file or from a ResourceData request. onStop cancels both tasks, whose callbacks then do nothing.
 */
package com.torvotor.caivirtual.fragments.noticias;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.adapter.BoletinesAdapter;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.NoticiasData;
import com.torvotor.caivirtual.data.ResourceData;
import com.torvotor.caivirtual.models.NoticiasModel;
import com.torvotor.caivirtual.parse.GeneralParse;
import com.torvotor.caivirtual.parse.NoticiasParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;

public class GuiasFragment extends Fragment {

    private LoaderManager mLoaderManager;
    private ListView listView;
    /**
     * Indexed by click position and shared with the adapter. It stays empty if loading or parsing
     * fails.
     */
    private ArrayList<NoticiasModel> mNoticiasModel = new ArrayList<NoticiasModel>();
    private BoletinesAdapter mBoletinesAdapter;
    private NoticiasData mNoticiasData = null;
    private ResourceData mResourceData = null;

    /**
     * The arguments bundle is empty; nothing in this fragment reads it.
     */
    public static GuiasFragment newInstance() {
        GuiasFragment fragment = new GuiasFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pager_guias, container, false);

        mLoaderManager = new LoaderManager(getActivity());
        mLoaderManager.addLoaderView((ViewGroup) rootView.findViewById(R.id.rootView), LoaderManager.TYPE_LOADER_TP);
        // Covers the list until noticiasDataFinish hides it. When offline with no guides file, it
        // is never hidden.
        mLoaderManager.setLoaderVisible();

        listView = (ListView)rootView.findViewById(R.id.ped_lst_items);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The click position indexes the same list the adapter was built on. Guides
                    // with an empty resource id ignore taps.
                    if (mNoticiasModel.get(position).getResourceId().length() > 0) {
                        dialogDownload(mNoticiasModel.get(position).getResourceId());
                    }
                }
            }
        );

        // Called after listView and the loader are set up, since reading from the file finishes
        // synchronously and uses both.
        noticiasData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The callbacks test isCancelled, so cancelling here keeps a late response from reaching
        // views after the fragment stops.
        if (mNoticiasData != null) {
            mNoticiasData.cancel(true);
        }
        if (mResourceData != null) {
            mResourceData.cancel(true);
        }
        super.onStop();
    }

    private void noticiasData() {

        // Fetches only when the tab's stored flag is empty and the device is online. With the flag
        // set, or offline, the guides file is read if it exists.
        if (LocalData.getData(getActivity(), LocalData.TAG_NOTICIAS_GUIAS).equals("") && Utils.isConnectingToInternet(getActivity())) {
            mNoticiasData = new NoticiasData();
            mNoticiasData.setOnRequestListener(new NoticiasData.OnRequestNoticiasListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mNoticiasData.isCancelled()) {
                        noticiasDataFinish(response);
                        // Written once a response was saved, even an unparseable one, so the next
                        // visit reads the file.
                        if (response != null)
                            LocalData.setData(getActivity(), LocalData.TAG_NOTICIAS_GUIAS, "saved");
                    }
                }

                @Override
                public void progressUpdate(int progress) {

                }
            });
            mNoticiasData.execute(Constants.SERVICE_GUIAS);
            mLoaderManager.setLoaderVisible();
        } else if (Utils.fileExist(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_GUIAS))) {
            noticiasDataFinish(Utils.readFile(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_GUIAS)));
        }
    }

    private void noticiasDataFinish(String response) {

        // A null response or a failed parse just hides the loader, keeping whatever list and
        // adapter were set before. A parsed list becomes mNoticiasModel and the new adapter's
        // data.
        if (response == null) {
            mLoaderManager.setLoaderGone();
        } else {
            mNoticiasModel = NoticiasParse.noticias(response);
            if (mNoticiasModel == null) {
                mLoaderManager.setLoaderGone();
            } else {
                mBoletinesAdapter = new BoletinesAdapter(getActivity(), mNoticiasModel);
                listView.setAdapter(mBoletinesAdapter);
                mLoaderManager.setLoaderGone();
            }
        }
    }

    private void resourceData(String resourceId) {

        // The cached resource file takes priority. An unreadable or empty URL from it falls
        // through to the network branch rather than returning.
        if (Utils.fileExist(String.format(Constants.FILE_RESOURCE, resourceId))) {
            String urlImage = GeneralParse.imageResource(Utils.readFile(String.format(Constants.FILE_RESOURCE, resourceId)));
            if (urlImage != null && !urlImage.equals("")) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlImage)));
                return;
            }
        }

        // Without a connection and with no cached URL, the tap has no visible effect.
        if (Utils.isConnectingToInternet(getActivity())) {
            mResourceData = new ResourceData();
            mResourceData.setOnRequestListener(new ResourceData.OnRequestResourceListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mResourceData.isCancelled()) {
                        mLoaderManager.setLoaderGone();
                        // A null response maps to a null URL, so only the loader is hidden.
                        String urlImage = (response != null) ? GeneralParse.imageResource(response) : null;
                        if ((urlImage != null && !urlImage.equals(""))) {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlImage)));
                        }
                    }
                }

                @Override
                public void progressUpdate(int progress) {

                }
            });
            mResourceData.execute(resourceId);
            // requestFinish hides it again, except when the task was cancelled by onStop.
            mLoaderManager.setLoaderVisible();
        }
    }

    /**
     * Inflates dialog_download without a title bar. Accept calls resourceData for this id, then
     * dismisses the dialog; cancel only dismisses it.
     */
    public void dialogDownload(final String id){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);

        Button btnAceptar = (Button)dialog.findViewById(R.id.noticias_dialog_btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resourceData(id);
                dialog.dismiss();
            }
        });

        Button btnCancelar = (Button) dialog.findViewById(R.id.noticias_dialog_btn_cancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
