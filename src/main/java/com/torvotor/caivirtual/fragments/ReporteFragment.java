/*
 * Shows a report screen whose title, description and link come from a message that is fetched over
 * the network while its saved flag is empty and read from a cached file afterwards. onCreateView
 * binds the views, adds a loader overlay and starts the load. messageReporteDataFinish then fills
 * the views and wires the button to open the link. onStop cancels a pending request.
 */
package com.torvotor.caivirtual.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.MessageReporteData;
import com.torvotor.caivirtual.parse.GeneralParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

public class ReporteFragment extends Fragment {
	
	/**
	 * Overlay added to the root view. It is shown while the request runs and hidden in every
	 * branch of messageReporteDataFinish.
	 */
	private LoaderManager mLoaderManager;
	private ImageView backgroundReport;
	TextView tvItemTitle, tvItemDescription;
	Button btnReporte;
    
	private MessageReporteData mMessageReporteData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_reporte, container, false);

		tvItemTitle = (TextView) view.findViewById(R.id.reporte_titulo);
		tvItemDescription = (TextView) view.findViewById(R.id.reporte_descripcion);
		btnReporte = (Button) view.findViewById(R.id.reporte_btn_reportar);
		backgroundReport = (ImageView) view.findViewById(R.id.background_report);

		mLoaderManager = new LoaderManager(getActivity());
		mLoaderManager.addLoaderView((ViewGroup) view, LoaderManager.TYPE_LOADER_TP);

		if(Utils.isTablet(getActivity()))
			backgroundReport.setVisibility(View.VISIBLE);

		messageReporteData();

		return view;
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop() {
		if(mMessageReporteData != null){
			mMessageReporteData.cancel(true);
		}
		super.onStop();		
	}

	/**** METHODS FOR REQUEST DATA ****/
	private void messageReporteData(){
		// The network is used only while the saved flag is empty and a connection exists;
		// otherwise the cached file is read. If neither applies, the layout keeps its default text
		// and the button gets no listener.
		if(LocalData.getData(getActivity(), LocalData.TAG_MESSAGE_REPORTE).equals("") && Utils.isConnectingToInternet(getActivity())) {
			mMessageReporteData = new MessageReporteData();
			mMessageReporteData.setOnRequestListener(new MessageReporteData.OnRequestMessageReporteListener() {
				@Override
				public void progressUpdate(int progress) {}
				
				@Override
				public void requestFinish(String json) {
					if(!mMessageReporteData.isCancelled()){
						messageReporteDataFinish(json);
						// The flag is set once a response was saved, even one that fails to
						// parse, so later visits take the file branch.
						if (json != null)
							LocalData.setData(getActivity(), LocalData.TAG_MESSAGE_REPORTE, "saved");
					}
				}
			});
			mMessageReporteData.execute();
			// The loader is shown only on the network path. The file path reads the file and fills
			// the views within this same call.
			mLoaderManager.setLoaderVisible();
		}else if(Utils.fileExist(Constants.FILE_MESSAGE_REPORTE)){
			messageReporteDataFinish(Utils.readFile(Constants.FILE_MESSAGE_REPORTE));
		}
	}
	
	private void messageReporteDataFinish(String json){
		if(json != null){
			// The parsed array holds the title, description and link at indexes 0, 1 and 2.
			String[] message = GeneralParse.messageReporte(json);
			if(message != null){
				tvItemTitle.setText(message[0]);
				tvItemDescription.setText(message[1]);
				// The link travels on the button's tag and is read back in onClick through
				// toString, so the listener is attached only after the tag is set.
				btnReporte.setTag(message[2]);
				btnReporte.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String enlace = v.getTag().toString();
						// An empty link makes the click do nothing. When no app can handle the
						// view intent, ActivityNotFoundException is caught and a toast is shown
						// instead.
						if(enlace.length() > 0){
							Intent myIntent;
							try{
								myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(enlace));
								startActivity(myIntent);
							}catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), "No hay aplicación para recibir la petición", Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					}
				});
				mLoaderManager.setLoaderGone();
			}else{
				mLoaderManager.setLoaderGone();
			}
		}else{
			mLoaderManager.setLoaderGone();
		}
	}
}
