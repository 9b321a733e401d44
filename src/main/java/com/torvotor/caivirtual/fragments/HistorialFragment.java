/*
 * Shows a linked child device's reports in two lists, new ones as notifications and the rest as
 * history, and lets the user report, save, delete or enlarge each report's image. onCreateView
 * reads the fragment arguments. If it is given a child model, it shows the child's name and link
 * date and then loads the reports. If it is given a report id, it fetches that report, then
 * fetches the child it names, and only then loads the reports. The child model field feeds every
 * report load, and a save, report or delete reloads the lists. onStop cancels all five request
 * fields, and each callback checks cancellation before it touches views.
 */
package com.torvotor.caivirtual.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.activity.ImageActivity;
import com.torvotor.caivirtual.data.DeleteReporteData;
import com.torvotor.caivirtual.data.ProtectioHijoData;
import com.torvotor.caivirtual.data.ReporteHijosData;
import com.torvotor.caivirtual.data.ReportesHijosData;
import com.torvotor.caivirtual.data.UpdateReporteData;
import com.torvotor.caivirtual.models.ProtectioHijosModel;
import com.torvotor.caivirtual.models.ReportesHijosModel;
import com.torvotor.caivirtual.parse.ProtectioParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.ImageManager;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistorialFragment extends Fragment {

    /**
     * The child whose reports are listed. It comes from the arguments, or is replaced by the first
     * child returned in hijoData, and reportesHijoData reads its id for every load.
     */
    private ProtectioHijosModel mProtectioHijosModel;

    /**
     * Parsed reports from the latest list load; setReportes builds both lists from it, so it must
     * be assigned before setReportes runs.
     */
    private ArrayList<ReportesHijosModel> mReportesHijosModel = new ArrayList<ReportesHijosModel>();
    /**
     * At most one instance of each request type is kept, the latest one started; onStop cancels
     * each one that is not null.
     */
    private ReportesHijosData mReportesHijosData = null;
    private ReporteHijosData mReporteHijosData = null;
    private ProtectioHijoData mProtectioHijoData = null;
    private UpdateReporteData mUpdateReporteData = null;
    private DeleteReporteData mDeleteReporteData = null;

    private LoaderManager mLoaderManager;

    private TextView mNombre;
    private TextView mTitulo;
    private LinearLayout listNotificaciones;
    private LinearLayout listHistorial;
    private View contentNotificaciones;
    private View contentHistorial;
    private TextView textEmptyNotificaciones;
    private TextView textEmptyHistorial;

    /**
     * Fragment recreation calls this empty constructor, so data is passed through the arguments
     * Bundle set in newInstance, not through constructor parameters.
     */
    public HistorialFragment() {
    }

    /**
     * Stores the child model as a Serializable and the report id as a String under the keys
     * onCreateView reads back, so both survive the fragment being recreated.
     */
    public static HistorialFragment newInstance(ProtectioHijosModel mProtectioHijosModel, String reporteId) {
        HistorialFragment mHistorialFragment = new HistorialFragment();
        Bundle args = new Bundle();
        args.putSerializable("mProtectioHijosModel", mProtectioHijosModel);
        args.putString("reporteId", reporteId);
        mHistorialFragment.setArguments(args);
        return mHistorialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancelling here matters because every requestFinish callback checks isCancelled, so a
        // reply that arrives after the fragment stops does not update its views.
        if (mReportesHijosData != null)
            mReportesHijosData.cancel(true);
        if (mReporteHijosData != null)
            mReporteHijosData.cancel(true);
        if (mProtectioHijoData != null)
            mProtectioHijoData.cancel(true);
        if(mUpdateReporteData!=null)
        	mUpdateReporteData.cancel(true);
        if(mDeleteReporteData!=null)
        	mDeleteReporteData.cancel(true);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_historial, container, false);
        // The cast works only because newInstance stored a ProtectioHijosModel under this same
        // key.
        mProtectioHijosModel =(ProtectioHijosModel) getArguments().getSerializable("mProtectioHijosModel");
        
        mLoaderManager = new LoaderManager(getActivity());
        // The loader view is attached to the root before any request starts, because each request
        // method calls setLoaderVisible and each failure path calls setLoaderGone on it.
        mLoaderManager.addLoaderView((ViewGroup) rootView, LoaderManager.TYPE_LOADER_TP);
        
        mNombre=(TextView) rootView.findViewById(R.id.historial_txv_nombre);
        mTitulo=(TextView) rootView.findViewById(R.id.historial_txv_estado);
        
        listNotificaciones = (LinearLayout) rootView.findViewById(R.id.historial_list_notificaciones);
        listHistorial = (LinearLayout) rootView.findViewById(R.id.historial_list_historial);
        contentNotificaciones = rootView.findViewById(R.id.historial_content_notificaciones);
        contentHistorial = rootView.findViewById(R.id.historial_content_historial);
        textEmptyNotificaciones = (TextView) rootView.findViewById(R.id.historial_text_empty_notificaciones);
        textEmptyHistorial = (TextView) rootView.findViewById(R.id.historial_text_empty_historial);
        
        // An empty report id means the child is already known; otherwise it is looked up from the report
        String reporteId = getArguments().getString("reporteId");
        if(reporteId.equals("")) {
        	mNombre.setText(mProtectioHijosModel.getDevice_name());
            // The link time is stored in seconds and multiplied to milliseconds, since
            // DateFormat.format accepts a Number as epoch milliseconds; for example 1500000000
            // becomes 1500000000000, which prints 14/07/2017 in most time zones.
            long fch = Long.valueOf(mProtectioHijosModel.getDevice_linked()) * 1000;
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String fchText = formatter.format(fch);
            mTitulo.setText("Fecha de enlace "+ fchText);
            reportesHijoData();
        } else {
        	reporteHijoData(reporteId);
        }
        
        return rootView;
    }
    
    /**
     * Step one of the report-id path: it fetches the single report and passes the raw reply to
     * reporteHijoDataFinish. Without a connection it does nothing and the loader is never shown.
     */
    private void reporteHijoData(String reporteId) {
    	if (Utils.isConnectingToInternet(getActivity())) {
    		mReporteHijosData = new ReporteHijosData();
    		mReporteHijosData.setOnRequestListener(new ReporteHijosData.OnRequestReporteHijosListener() {
                @Override
                public void progressUpdate(int progress) {
                }
                @Override
                public void requestFinish(String result) {
                    if (!mReporteHijosData.isCancelled())
                    	reporteHijoDataFinish(result);
                }
            });
    		mReporteHijosData.execute(reporteId);
            mLoaderManager.setLoaderVisible();
        }
    }
    
    /**
     * A null reply or an empty parse hides the loader and ends the chain. Otherwise the loader
     * stays visible while hijoData fetches the child named by the first report.
     */
    private void reporteHijoDataFinish(String result) {
    	if (result == null)
        {
            mLoaderManager.setLoaderGone();
        } else {
            // This local list shadows the field, so the single-report result never replaces the
            // list that setReportes draws.
            ArrayList<ReportesHijosModel> mReportesHijosModel = ProtectioParse.reportesHijos(result);
            if (mReportesHijosModel == null || mReportesHijosModel.isEmpty())
            {
                mLoaderManager.setLoaderGone();
            } else {
            	hijoData(mReportesHijosModel.get(0).getHijo_id());
            }
        }
	}
    
    /**
     * Step two of the report-id path: it fetches the child by id and, on success, fills the header
     * the same way onCreateView does before loading the full report list.
     */
    private void hijoData(String id) {
        if (Utils.isConnectingToInternet(getActivity())) {
        	mProtectioHijoData = new ProtectioHijoData();
        	mProtectioHijoData.setOnRequestListener(new ProtectioHijoData.OnRequestProtectioHijoListener() {
                @Override
                public void progressUpdate(int progress) {
                }
                @Override
                public void requestFinish(String result) {
                    if (!mProtectioHijoData.isCancelled())
                    {
                        if (result != null)
                        {
                            ArrayList<ProtectioHijosModel> mProtectioHijosModel = ProtectioParse.protectioHijos(result);
                            if (mProtectioHijosModel != null)
                            {
                                if (mProtectioHijosModel.size()>0) {
                                	// The local list shadows the field of the same name, so the
                                	// qualified this is needed to store the first child;
                                	// reportesHijoData then reads its id.
                                	HistorialFragment.this.mProtectioHijosModel=mProtectioHijosModel.get(0);
                                
                                    mNombre.setText(mProtectioHijosModel.get(0).getDevice_name());
                                    long fch = Long.valueOf(mProtectioHijosModel.get(0).getDevice_linked()) * 1000;
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                    String fchText = formatter.format(fch);
                                    mTitulo.setText("Fecha de enlace "+fchText);
                                    // The loader is left visible here because reportesHijoData
                                    // takes over and hides it once the list arrives.
                                    reportesHijoData();
                                } else {
                                    mLoaderManager.setLoaderGone();
                                }
                            }
                            else
                            {
                                mLoaderManager.setLoaderGone();
                            }
                        }
                        else
                        {
                            mLoaderManager.setLoaderGone();
                        }
                    }
                }
            }
            );
            mProtectioHijoData.execute(id);
            mLoaderManager.setLoaderVisible();
        }
    }

    /**
     * Loads every report for the current child model. It is called on the direct path, after the
     * child lookup, and again after each update or delete to refresh the lists.
     */
    private void reportesHijoData() {
        if (Utils.isConnectingToInternet(getActivity()))
        {
        	mReportesHijosData = new ReportesHijosData();
            mReportesHijosData.setOnRequestListener(new ReportesHijosData.OnRequestReportesHijosListener()
            {
                @Override
                public void progressUpdate(int progress)
                {

                }

                @Override
                public void requestFinish(String result)
                {
                    if (!mReportesHijosData.isCancelled())
                        reportesHijosDataFinish(result);
                }
            });
            // This runs only when mProtectioHijosModel has already been set, either from the
            // arguments or by hijoData.
            mReportesHijosData.execute(mProtectioHijosModel.getId());
            mLoaderManager.setLoaderVisible();
        }
    }

    private void reportesHijosDataFinish(String result)
    {
        if (result == null)
        {
            mLoaderManager.setLoaderGone();
        }
        else
        {
            // The parsed list is assigned to the field, so setReportes draws from it. A null parse
            // hides the loader and leaves both lists as they were.
            mReportesHijosModel = ProtectioParse.reportesHijos(result);
            if (mReportesHijosModel == null)
            {
                mLoaderManager.setLoaderGone();
            }
            else
            {
                setReportes();
                mLoaderManager.setLoaderGone();
            }
        }
    }

    private void setReportes() {
    	// Both lists are cleared first so a reload after an update or delete does not show rows
    	// twice.
    	listNotificaciones.removeAllViews();
    	listHistorial.removeAllViews();
        // New reports go to notifications, handled ones to history
        for (int p = 0; p < mReportesHijosModel.size(); p++)
        {
            // The state match ignores case, so "CREATED" and "created" both count as new; any
            // other state, including an unknown one, goes to history.
            if(mReportesHijosModel.get(p).getEstado().toLowerCase().equals("created")) {
        	 listNotificaciones.addView(getItemReporte(mReportesHijosModel.get(p)));
        	} else {
        	 listHistorial.addView(getItemReporte(mReportesHijosModel.get(p)));
        	}
        }
        // Each empty-state text shows only when its list got no rows, for example all reports
        // saved leaves notifications showing its empty text.
        if(listNotificaciones.getChildCount()>0) {
        	textEmptyNotificaciones.setVisibility(View.GONE);
        } else {
        	textEmptyNotificaciones.setVisibility(View.VISIBLE);
        }
        if(listHistorial.getChildCount()>0) {
        	textEmptyHistorial.setVisibility(View.GONE);
        } else {
        	textEmptyHistorial.setVisibility(View.VISIBLE);
        }
    }

    private View getItemReporte(final ReportesHijosModel mReportesHijosModel) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout is passed as the parent with attachToRoot false, so the row
        // gets LinearLayout layout params without being attached; setReportes adds it to the real
        // list afterwards.
        View view = layoutInflater.inflate(R.layout.row_reporte, new LinearLayout(getActivity().getBaseContext()), false);
        
        TextView tvFecha = (TextView) view.findViewById(R.id.reporte_txv_fecha);
        TextView tvHora = (TextView) view.findViewById(R.id.reporte_txv_hora);
        ImageView btnImagen=(ImageView) view.findViewById(R.id.reporte_img_reporte);
        View buttonReportar = view.findViewById(R.id.reporteButtonReportar);
        View buttonBorrar = view.findViewById(R.id.reporteButtonBorrar);
        View buttonGuardar = view.findViewById(R.id.reporteButtonGuardar);
        
        // Each of the three buttons is a third of Utils.getWidth minus 30, for example 1080 gives
        // 330, so they fit side by side with room for margins.
        buttonReportar.getLayoutParams().width = Utils.getWidth(getActivity())/3 - 30;
        buttonBorrar.getLayoutParams().width = Utils.getWidth(getActivity())/3 - 30;
        buttonGuardar.getLayoutParams().width = Utils.getWidth(getActivity())/3 - 30;
        
        // A saved report can still be reported or deleted, but not saved again.
        if(mReportesHijosModel.getEstado().toLowerCase().equals("saved")) {
        	buttonGuardar.setVisibility(View.GONE);
        }
        
        // A reported report hides all three buttons, so it can no longer be changed from this row.
        if(mReportesHijosModel.getEstado().toLowerCase().equals("reported")) {
        	buttonReportar.setVisibility(View.GONE);
        	buttonBorrar.setVisibility(View.GONE);
        	buttonGuardar.setVisibility(View.GONE);
        }
        
        // Creation time is in seconds like the link date, so 1500000000 becomes epoch milliseconds
        // and is formatted twice, once for the date text and once for the time text.
        long fch = Long.valueOf(mReportesHijosModel.getCreated()) * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // "HH" is the 24-hour clock, so 13:05 and 01:05 print apart.
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
        String fchText = formatter.format(fch);
        String horText = formatter2.format(fch);
        tvFecha.setText("Fecha "+fchText);
        tvHora.setText("Hora "+horText);

        ImageManager.displayImage(mReportesHijosModel.getImagen(), btnImagen, ImageManager.getDisplayOptions());
        // The image value is kept in the tag so the click listener can read it back from the
        // clicked view.
        btnImagen.setTag(mReportesHijosModel.getImagen());
        btnImagen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                goImage((String)v.getTag());
            }
        });
        
        buttonReportar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button states are sent in upper case, and the row checks above lower-case the
				// state, so reloaded rows match either way.
				updateReporte(mReportesHijosModel.getId(), "REPORTED", mReportesHijosModel.getImagen());
			}
		});
        
        buttonGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateReporte(mReportesHijosModel.getId(), "SAVED", mReportesHijosModel.getImagen());
			}
		});
        
        buttonBorrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog(mReportesHijosModel.getId());
			}
		});
        return view;
    }
    
    /**
     * Sends the new state for one report. When the reply arrives it reloads the list whatever the
     * result, so the row moves to the list that matches its new state.
     */
    private void updateReporte(String id, final String state, final String image) {
    	if (Utils.isConnectingToInternet(getActivity())) {
    		mUpdateReporteData = new UpdateReporteData();
    		mUpdateReporteData.setOnRequestListener(new UpdateReporteData.OnRequestUpdateReporteListener() {
                @Override
                public void requestFinish(String result) {
                    if (!mUpdateReporteData.isCancelled()) {
                    	Log.d("updateReporteResult", String.valueOf(result));
                    	// A reported image is also opened in the browser on the report page
                    	if(state.equals("REPORTED")) {
                        	// The report's image value is inserted into the Constants.URL_REPORTE
                        	// pattern with String.format to build the page address.
                        	String url = String.format(Constants.URL_REPORTE, image);
                    		Intent in = new Intent(Intent.ACTION_VIEW);
                    		in.setData(Uri.parse(url));
                    		startActivity(in);
                    	}
                    	// The reload comes after the browser intent, and its loader cycle hides
                    	// the loader that this update showed.
                    	reportesHijoData();
                    }
                }
            });
    		mUpdateReporteData.execute(id, state);
            mLoaderManager.setLoaderVisible();
        }
    }
    
    /**
     * Nothing is deleted until the user confirms. Aceptar deletes and closes the dialog, while
     * Cancelar only closes it.
     */
    public void deleteDialog(final String id) {
    	final Dialog dialog = new Dialog(getActivity());
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.dialog_borrar);
    	TextView mensaje = (TextView) dialog.findViewById(R.id.borrar_mensaje);
    	mensaje.setText("¿Está seguro en borrar este reporte?");
    	
    	Button btnAceptar = (Button) dialog.findViewById(R.id.borrar_dialog_btn_aceptar);
    	btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts before the dialog closes, and its callback reloads the list
				// separately.
				deleteReporte(id);
				dialog.dismiss();
			}
		});
    	
    	Button btnCancelar = (Button) dialog.findViewById(R.id.borrar_dialog_btn_cancelar);
    	btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	dialog.show();
    }
    
    
   /**
    * Deletes one report by id, then reloads the whole list whatever the reply is, so the row
    * disappears only if the server dropped it.
    */
   private void deleteReporte(String id) {
    	if (Utils.isConnectingToInternet(getActivity())) {
    		mDeleteReporteData = new DeleteReporteData();
    		mDeleteReporteData.setOnRequestListener(new DeleteReporteData.OnRequestDeleteReporteListener() {
                @Override
                public void requestFinish(String result) {
                    if (!mDeleteReporteData.isCancelled()) {
                    	Log.d("deleteReporteResult", String.valueOf(result));
                    	reportesHijoData();
                    }
                }
            });
    		mDeleteReporteData.execute(id);
            mLoaderManager.setLoaderVisible();
        }
    }
    
    
    /**
     * Opens ImageActivity with the image value under the "image" extra, which is the key that
     * activity is expected to read.
     */
    private void goImage(String image) {
        Intent in = new Intent().setClass(getActivity(), ImageActivity.class);
        in.putExtra("image", image);
        startActivity(in);
    }
}
