/*
 * Shows a list of bulletin news items and opens the resource attached to a tapped item. On
 * creation, noticiasData fetches the bulletins service through NoticiasData when no flag is stored
 * for this tab and a connection exists. Otherwise it reads the file named from that service. In
 * both cases noticiasDataFinish parses the text into mNoticiasModel and binds the adapter. Tapping
 * an item that has a resource id shows a confirm dialog; accepting runs resourceData, which opens
 * the image URL from a cached resource file or from a ResourceData request. onStop cancels both
 * tasks, and their callbacks skip all work once cancelled.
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

public class BoletinesFragment extends Fragment {

    private LoaderManager mLoaderManager;
    private ListView listView;
    /**
     * Backs the list and is indexed by click position. It starts empty and is replaced only by a
     * non-null parse result.
     */
    private ArrayList<NoticiasModel> mNoticiasModel = new ArrayList<NoticiasModel>();
    private BoletinesAdapter mBoletinesAdapter;
    private NoticiasData mNoticiasData = null;
    private ResourceData mResourceData = null;

    /**
     * Sets an empty arguments bundle; nothing in this fragment reads arguments.
     */
    public static BoletinesFragment newInstance() {
        BoletinesFragment fragment = new BoletinesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pager_boletines, container, false);

        mLoaderManager = new LoaderManager(getActivity());
        mLoaderManager.addLoaderView((ViewGroup) rootView.findViewById(R.id.rootView), LoaderManager.TYPE_LOADER_TP);
        // Shown at once and hidden by noticiasDataFinish. If neither load branch runs (offline and
        // no file), it stays visible.
        mLoaderManager.setLoaderVisible();

        listView = (ListView)rootView.findViewById(R.id.boletines_lst_items);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                // Positions map to mNoticiasModel because the
                                                // adapter is built on that same list. Items with an
                                                // empty resource id do nothing on tap.
                                                if (mNoticiasModel.get(position).getResourceId().length() > 0) {
                                                    dialogDownload(mNoticiasModel.get(position).getResourceId());
                                                }
                                            }
                                        }
        );

        // Runs after listView and the loader exist, because the file branch calls
        // noticiasDataFinish synchronously and uses both.
        noticiasData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancelling makes isCancelled true, which both request callbacks check before touching
        // views or the activity.
        if (mNoticiasData != null) {
            mNoticiasData.cancel(true);
        }
        if (mResourceData != null) {
            mResourceData.cancel(true);
        }
        super.onStop();
    }

    private void noticiasData() {

        // The network is used only when the tab's stored flag is empty and a connection exists.
        // Once the flag is set, or when offline, the bulletins file is read instead.
        if (LocalData.getData(getActivity(), LocalData.TAG_NOTICIAS_BOLETINES).equals("") && Utils.isConnectingToInternet(getActivity())) {
            mNoticiasData = new NoticiasData();
            mNoticiasData.setOnRequestListener(new NoticiasData.OnRequestNoticiasListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mNoticiasData.isCancelled()) {
                        noticiasDataFinish(response);
                        // Set once a response was saved, even an unparseable one, so later visits
                        // take the file branch.
                        if (response != null)
                            LocalData.setData(getActivity(), LocalData.TAG_NOTICIAS_BOLETINES, "saved");
                    }
                }

                @Override
                public void progressUpdate(int progress) {

                }
            });
            mNoticiasData.execute(Constants.SERVICE_BOLETINES);
            mLoaderManager.setLoaderVisible();
        } else if (Utils.fileExist(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_BOLETINES))) {
            noticiasDataFinish(Utils.readFile(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_BOLETINES)));
        }
    }

    /**
     * A null response or a null parse result only hides the loader and leaves any earlier list and
     * adapter in place. Otherwise the parsed list replaces mNoticiasModel before the adapter is
     * built from it.
     */
    private void noticiasDataFinish(String response) {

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

        // The cached resource file is tried first. If it yields a null or empty URL, control falls
        // through to the network request.
        if (Utils.fileExist(String.format(Constants.FILE_RESOURCE, resourceId))) {
            String urlImage = GeneralParse.imageResource(Utils.readFile(String.format(Constants.FILE_RESOURCE, resourceId)));
            if (urlImage != null && !urlImage.equals("")) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlImage)));
                return;
            }
        }

        // When offline with no usable cached URL, nothing opens and no loader appears.
        if (Utils.isConnectingToInternet(getActivity())) {
            mResourceData = new ResourceData();
            mResourceData.setOnRequestListener(new ResourceData.OnRequestResourceListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mResourceData.isCancelled()) {
                        mLoaderManager.setLoaderGone();
                        // A null response gives a null URL, so the loader is hidden but no
                        // activity starts.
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
            // Hidden again in requestFinish, which is skipped if the task was cancelled.
            mLoaderManager.setLoaderVisible();
        }
    }


    /**
     * Builds a titleless dialog from dialog_download. Only the accept button calls resourceData
     * with the given id, and each button dismisses the dialog.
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
