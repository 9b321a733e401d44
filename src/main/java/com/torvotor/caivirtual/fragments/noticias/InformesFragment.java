/*
 * Lists items in a ListView and lets the user open an item's linked resource through an
 * ACTION_VIEW intent. Loading follows the same choice as the sibling pager fragments: a network
 * request when the stored flag for this section is empty and the device is online, or else a
 * stored file, with noticiasDataFinish parsing the text into the adapter. Tapping an item that has
 * a resource id opens a confirm dialog, and accepting calls resourceData. resourceData takes the
 * URL from a stored resource file when that yields a non-empty URL, and otherwise requests it over
 * the network. onStop cancels both requests so their listeners skip late results.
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

public class InformesFragment extends Fragment {

	private BoletinesAdapter mBoletinesAdapter;
	/**
	 * Starts empty, so there is nothing to tap before loading; the click handler indexes it by
	 * list position, which lines up because the adapter is built from this same list.
	 */
	private ArrayList<NoticiasModel> mNoticiasModel = new ArrayList<NoticiasModel>();
	LoaderManager mLoaderManager;
	private NoticiasData mNoticiasData = null;
	/**
	 * Kept so onStop can cancel a pending resource request and its listener can check for
	 * cancellation.
	 */
	private ResourceData mResourceData = null;
	private ListView listView;

	public static InformesFragment newInstance() {
		InformesFragment fragment = new InformesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public InformesFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.pager_informes, container, false);

		mLoaderManager = new LoaderManager(getActivity());
		mLoaderManager.addLoaderView((ViewGroup) rootView.findViewById(R.id.rootView), LoaderManager.TYPE_LOADER_TP);
		mLoaderManager.setLoaderVisible();

		listView = (ListView) rootView.findViewById(R.id.ped_lst_items);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items with an empty resource id do nothing when tapped; the id is used both as
				// the key in the resource file name and as the request argument.
				if (mNoticiasModel.get(position).getResourceId().length() > 0) {
					dialogDownload(mNoticiasModel.get(position).getResourceId());
				}
			}
		});

		// Manage view
		noticiasData();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		// Cancelling both tasks makes their requestFinish callbacks skip all work, so no activity
		// is started after the fragment stops.
		if (mNoticiasData != null) {
			mNoticiasData.cancel(true);
		}
		if (mResourceData != null) {
			mResourceData.cancel(true);
		}
		super.onStop();
	}

	private void noticiasData() {
		// An empty flag plus a connection triggers the request; any other case reads the stored
		// file, if it exists.
		if (LocalData.getData(getActivity(), LocalData.TAG_NOTICIAS_INFORMES).equals("")
				&& Utils.isConnectingToInternet(getActivity())) {
			mNoticiasData = new NoticiasData();
			mNoticiasData.setOnRequestListener(new NoticiasData.OnRequestNoticiasListener() {
				@Override
				public void progressUpdate(int percent) {
				}

				@Override
				public void requestFinish(String result) {
					if (!mNoticiasData.isCancelled()) {
						noticiasDataFinish(result);
						// The flag is set only for a non-null result, so a failed request is
						// retried on the next visit.
						if (result != null)
							LocalData.setData(getActivity(), LocalData.TAG_NOTICIAS_INFORMES, "saved");
					}
				}
			});
			mNoticiasData.execute(Constants.SERVICE_INFORME);
			mLoaderManager.setLoaderVisible();
		} else if (Utils.fileExist(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_INFORME))) {
			noticiasDataFinish(Utils.readFile(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_INFORME)));
		}
	}

	private void noticiasDataFinish(String result) {

		// A null result or a null parse hides the loader and leaves the list without an adapter.
		if (result == null) {
			mLoaderManager.setLoaderGone();
		} else {
			// Parse news
			mNoticiasModel = NoticiasParse.noticias(result);
			if (mNoticiasModel == null) {
				mLoaderManager.setLoaderGone();
			} else {
				mBoletinesAdapter = new BoletinesAdapter(getActivity(), mNoticiasModel);
				listView.setAdapter(mBoletinesAdapter);
				mLoaderManager.setLoaderGone();
			}
		}

	}

	private void resourceData(String urlResource) {
		// The stored file is tried first; if it is missing or parses to a null or empty URL, the
		// code falls through to the network request.
		if (Utils.fileExist(String.format(Constants.FILE_RESOURCE, urlResource))) {
			String url = GeneralParse.imageResource(Utils.readFile(String.format(Constants.FILE_RESOURCE, urlResource)));
			if (url != null && !url.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// The return stops the network request from also running once a stored URL has
				// been opened.
				getActivity().startActivity(intent);
				return;
			}
		}

		// Offline with no usable stored URL, the tap does nothing and no loader is shown.
		if (Utils.isConnectingToInternet(getActivity())) {
			mResourceData = new ResourceData();
			mResourceData.setOnRequestListener(new ResourceData.OnRequestResourceListener() {
				@Override
				public void progressUpdate(int percent) {
				}

				@Override
				public void requestFinish(String result) {
					if (!mResourceData.isCancelled()) {
						// The loader is hidden whatever the result; a null result, or a URL that
						// parses as null or empty, opens nothing.
						mLoaderManager.setLoaderGone();
						String url = (result != null) ? GeneralParse.imageResource(result) : null;
						if (url != null && !url.equals("")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							getActivity().startActivity(intent);
						}
					}
				}
			});
			mResourceData.execute(urlResource);
			// The loader shows only while the resource request runs; if onStop cancels the task
			// first, requestFinish does not hide it.
			mLoaderManager.setLoaderVisible();
		}
	}

	/**
	 * Builds a dialog without a title from the download layout; its accept button calls
	 * resourceData and then dismisses, and its cancel button only dismisses.
	 */
	public void dialogDownload(final String urlResource) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_download);

		Button mAceptar = (Button) dialog.findViewById(R.id.noticias_dialog_btn_aceptar);
		mAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resourceData(urlResource);
				dialog.dismiss();
			}
		});

		Button mCancelar = (Button) dialog.findViewById(R.id.noticias_dialog_btn_cancelar);
		mCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
