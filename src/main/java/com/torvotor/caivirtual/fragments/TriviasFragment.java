/*
 * Runs the entry screen for trivia games through three chained loads. The intro message loads
 * first; when it parses, its text is shown and the level names and images are loaded and merged
 * into the same MessageTriviasModel. Tapping the start button loads the questions and replaces
 * this fragment in R.id.container with PreguntasTriviasFragment, handing over the question list
 * and the merged model. Each load follows one rule: request over the network while its saved flag
 * is empty and a connection exists, otherwise read its cached file. onStop cancels whichever of
 * the three requests were started.
 */
package com.torvotor.caivirtual.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.MessageNivelesTriviasData;
import com.torvotor.caivirtual.data.MessageTriviasData;
import com.torvotor.caivirtual.data.TriviasData;
import com.torvotor.caivirtual.models.MessageTriviasModel;
import com.torvotor.caivirtual.models.TriviasModel;
import com.torvotor.caivirtual.parse.TriviasParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.ImageManager;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;

public class TriviasFragment extends Fragment { 
	
	/**
	 * The three level labels only show names in this class; none of them gets a click listener
	 * here.
	 */
	TextView btnNivel1, btnNivel2, btnNivel3;
	TextView tvTitle, tvSubtitle, tvDescription;
	ImageView imageNivel1, imageNivel2, imageNivel3;
	
	/**
	 * Shared result of the first two loads. messageTriviasDataFinish replaces this instance with
	 * the parse result, which can be null, and messageNivelesTriviasDataFinish copies the level
	 * fields into it. It is then handed as it stands to PreguntasTriviasFragment.
	 */
	private MessageTriviasModel mMessageTriviasModel = new MessageTriviasModel(); 
	
	private LoaderManager mLoaderManager;
	
	private MessageTriviasData mMessageTriviasData = null;
    private MessageNivelesTriviasData mMessageNivelesTriviasData = null;
    private TriviasData mTriviasData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trivias, container, false); 
						
		mLoaderManager = new LoaderManager(getActivity());
		mLoaderManager.addLoaderView((ViewGroup) rootView, LoaderManager.TYPE_LOADER_TP);
			
		tvTitle = (TextView)rootView.findViewById(R.id.trivias_title);
		tvSubtitle = (TextView)rootView.findViewById(R.id.trivias_subtitle);
		tvDescription = (TextView)rootView.findViewById(R.id.trivias_description);
		btnNivel1 = (TextView)rootView.findViewById(R.id.trivia_btn_nivel_basico);
		btnNivel2 = (TextView)rootView.findViewById(R.id.trivia_btn_nivel_intermedio);
		btnNivel3 = (TextView)rootView.findViewById(R.id.trivia_btn_nivel_avanzado);
		imageNivel1 = (ImageView)rootView.findViewById(R.id.trivia_img_nivel_basico);
		imageNivel2 = (ImageView)rootView.findViewById(R.id.trivia_img_nivel_intermedio);
		imageNivel3 = (ImageView)rootView.findViewById(R.id.trivia_img_nivel_avanzado);
		
		Button btnEmpezar = (Button)rootView.findViewById(R.id.trivia_btn_empezar);		
		// The questions load only on tap, not when the screen opens. A tap before the levels load
		// has finished hands over a model without level names and images.
		btnEmpezar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				triviasData();
			}
		});
		
		messageTriviasData();
		return rootView;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// Each request object stays null unless its load took the network path, so any subset of
		// the three may need cancelling.
		if(mMessageTriviasData != null){
			mMessageTriviasData.cancel(true);
		}
        if(mMessageNivelesTriviasData != null){
            mMessageNivelesTriviasData.cancel(true);
        }
        if(mTriviasData != null){
            mTriviasData.cancel(true);
        }
		super.onStop();		
	}
	
	/**** METHODS FOR REQUEST DATA ****/
	private void messageTriviasData(){
		// The network path shows the loader, while the file path parses at once. If the flag is
		// set but the file is missing, nothing loads and the levels step never starts.
		if(LocalData.getData(getActivity(), LocalData.TAG_MESSAGE_TRIVIAS).equals("") && Utils.isConnectingToInternet(getActivity())) {
			mMessageTriviasData = new MessageTriviasData();
			mMessageTriviasData.setOnRequestListener(new MessageTriviasData.OnRequestMessageTriviasListener() {
				@Override
				public void progressUpdate(int progress) {}
				
				@Override
				public void requestFinish(String json) {
					if(!mMessageTriviasData.isCancelled()){
						messageTriviasDataFinish(json);
						if (json != null)
							LocalData.setData(getActivity(), LocalData.TAG_MESSAGE_TRIVIAS, "saved");
					}
				}
			});
			mMessageTriviasData.execute();
			mLoaderManager.setLoaderVisible();
		}else if(Utils.fileExist(Constants.FILE_MESSAGE_TRIVIA)){
			messageTriviasDataFinish(Utils.readFile(Constants.FILE_MESSAGE_TRIVIA));
		}
	}
	
	private void messageTriviasDataFinish(String json){
		// Only this step starts the levels load. A null response or a failed parse ends the chain
		// here and hides the loader.
		if(json != null){
			mMessageTriviasModel = TriviasParse.messageTrivias(json);
			if(mMessageTriviasModel != null){
				tvTitle.setText(mMessageTriviasModel.getTitulo());
				tvSubtitle.setText(mMessageTriviasModel.getSubtitulo());
				tvDescription.setText(mMessageTriviasModel.getDescripcion());

				// A loader shown by the intro request stays visible through this call until
				// messageNivelesTriviasDataFinish hides it.
				messageNivelesTriviasData();
			}else{
				mLoaderManager.setLoaderGone();
			}
		}else{
			mLoaderManager.setLoaderGone();
		}
	}

    private void messageNivelesTriviasData(){
        // Unlike the other two loads, this one never shows the loader itself; it only hides it
        // when it completes.
        if(LocalData.getData(getActivity(), LocalData.TAG_MESSAGE_NIVELES_TRIVIAS).equals("") && Utils.isConnectingToInternet(getActivity())) {
            mMessageNivelesTriviasData = new MessageNivelesTriviasData();
            mMessageNivelesTriviasData.setOnRequestListener(new MessageNivelesTriviasData.OnRequestMessageNivelesTriviasListener() {
                @Override
                public void progressUpdate(int progress) {}

                @Override
                public void requestFinish(String json) {
                    if(!mMessageNivelesTriviasData.isCancelled()){
                        messageNivelesTriviasDataFinish(json);
                        if (json != null)
                            LocalData.setData(getActivity(), LocalData.TAG_MESSAGE_NIVELES_TRIVIAS, "saved");
                    }
                }
            });
            mMessageNivelesTriviasData.execute();
        }else if(Utils.fileExist(Constants.FILE_MESSAGE_NIVELES_TRIVIA)){
            messageNivelesTriviasDataFinish(Utils.readFile(Constants.FILE_MESSAGE_NIVELES_TRIVIA));
        }
    }

    private void messageNivelesTriviasDataFinish(String json){
        if(json != null){
            // The response is parsed into a separate model and copied field by field, so the
            // title, subtitle and description already on mMessageTriviasModel are kept. For each
            // level it copies a name and two image values. Only the ImageP value is displayed
            // here; both travel on with the model to the next fragment.
            MessageTriviasModel mMessageTriviaNivelesModel = TriviasParse.messageNivelesTrivias(json);
            if(mMessageTriviaNivelesModel != null){
                mMessageTriviasModel.setNameNivel1(mMessageTriviaNivelesModel.getNameNivel1());
                mMessageTriviasModel.setImagePNivel1(mMessageTriviaNivelesModel.getImagePNivel1());
                mMessageTriviasModel.setImageGNivel1(mMessageTriviaNivelesModel.getImageGNivel1());

                mMessageTriviasModel.setNameNivel2(mMessageTriviaNivelesModel.getNameNivel2());
                mMessageTriviasModel.setImagePNivel2(mMessageTriviaNivelesModel.getImagePNivel2());
                mMessageTriviasModel.setImageGNivel2(mMessageTriviaNivelesModel.getImageGNivel2());

                mMessageTriviasModel.setNameNivel3(mMessageTriviaNivelesModel.getNameNivel3());
                mMessageTriviasModel.setImagePNivel3(mMessageTriviaNivelesModel.getImagePNivel3());
                mMessageTriviasModel.setImageGNivel3(mMessageTriviaNivelesModel.getImageGNivel3());

                btnNivel1.setText(mMessageTriviasModel.getNameNivel1());
                btnNivel2.setText(mMessageTriviasModel.getNameNivel2());
                btnNivel3.setText(mMessageTriviasModel.getNameNivel3());

                ImageManager.displayImage(mMessageTriviasModel.getImagePNivel1(), imageNivel1, ImageManager.getDisplayOptions());
                ImageManager.displayImage(mMessageTriviasModel.getImagePNivel2(), imageNivel2, ImageManager.getDisplayOptions());
                ImageManager.displayImage(mMessageTriviasModel.getImagePNivel3(), imageNivel3, ImageManager.getDisplayOptions());
            }
            // The loader is hidden whether or not parsing succeeded. A failed parse leaves the
            // level labels and images as the layout set them.
            mLoaderManager.setLoaderGone();
        }else{
            mLoaderManager.setLoaderGone();
        }
    }

    private void triviasData(){
        // Same flag-and-file rule as the other loads, with the loader covering the screen while
        // the questions are fetched. Once the flag is saved, later taps read the file and switch
        // screens without a request.
        if(LocalData.getData(getActivity(), LocalData.TAG_TRIVIAS).equals("") && Utils.isConnectingToInternet(getActivity())) {
            mTriviasData = new TriviasData();
            mTriviasData.setOnRequestListener(new TriviasData.OnRequestTriviasListener() {
                @Override
                public void progressUpdate(int progress) {}

                @Override
                public void requestFinish(String json) {
                    if(!mTriviasData.isCancelled()){
                        triviasDataFinish(json);
                        if (json != null)
                            LocalData.setData(getActivity(), LocalData.TAG_TRIVIAS, "saved");
                    }
                }
            });
            mTriviasData.execute();
            mLoaderManager.setLoaderVisible();
        }else if(Utils.fileExist(Constants.FILE_TRIVIAS)){
            triviasDataFinish(Utils.readFile(Constants.FILE_TRIVIAS));
        }
    }

    private void triviasDataFinish(String json){
        if(json != null){
            ArrayList<TriviasModel> mTriviaModel = TriviasParse.trivias(json);
            if(mTriviaModel != null){
                // The question list and the shared model go to the next fragment, which replaces
                // this one in R.id.container. The transaction is not added to the back stack.
                Fragment fragment = PreguntasTriviasFragment.newInstance(mTriviaModel, mMessageTriviasModel);
                FragmentManager frgManager = getFragmentManager();
                frgManager.beginTransaction().replace(R.id.container, fragment).commit();

                mLoaderManager.setLoaderGone();
            }else{
                mLoaderManager.setLoaderGone();
            }
        }else{
            mLoaderManager.setLoaderGone();
        }
    }

}
