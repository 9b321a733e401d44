/*
 * Shows a pager of recommendation items that turns to the next page every 14 seconds and wraps to
 * the first after the last. noticiasData either starts a network request, when this section's
 * stored flag is empty and the device is online, or reads a stored file. Each result goes to
 * noticiasDataFinish, which parses it, attaches the adapter, hides the loader and calls movePage
 * to schedule the first advance. A manual page change restarts the countdown, onStop removes it
 * and cancels the request, and onStart reposts it.
 */
package com.torvotor.caivirtual.fragments.noticias;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.adapter.RecomendacionesAdapter;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.NoticiasData;
import com.torvotor.caivirtual.models.NoticiasModel;
import com.torvotor.caivirtual.parse.NoticiasParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;

public class RecomendacionesFragment extends Fragment {

	private ViewPager mViewPager;
	private RecomendacionesAdapter mRecomendacionesAdapter;
	/**
	 * Holds the parsed items, or null after a failed parse; its size marks where the automatic
	 * advance wraps.
	 */
	private ArrayList<NoticiasModel> mNoticiasModel = new ArrayList<NoticiasModel>();
	private LoaderManager mLoaderManager;
	/**
	 * Kept so onStop can cancel it and requestFinish can ignore a result that arrives after
	 * cancellation.
	 */
	private NoticiasData mNoticiasData = null;
	/**
	 * Both are null until movePage first runs, so the lifecycle methods and the page listener
	 * check them first.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	
	public static RecomendacionesFragment newInstance() {
		RecomendacionesFragment fragment = new RecomendacionesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public RecomendacionesFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.pager_recomendaciones, container, false);

		// The loader covers the view until noticiasDataFinish hides it; when there is neither a
		// request nor a stored file, nothing hides it.
		mLoaderManager = new LoaderManager(getActivity());
		mLoaderManager.addLoaderView((ViewGroup) rootView.findViewById(R.id.rootView), LoaderManager.TYPE_LOADER_TP);
		mLoaderManager.setLoaderVisible();

		mViewPager = (ViewPager) rootView.findViewById(R.id.recomendacionesViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each selection, automatic or manual, cancels the queued advance and queues a new
				// one 14 seconds out.
				if (mHandler != null && mRunnable != null) {
					mHandler.removeCallbacks(mRunnable);
				}
				movePage();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Manage view
		noticiasData();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the advance that onStop removed.
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 14000);
		}
	}

	@Override
	public void onStop() {
		// After this cancel, requestFinish skips its work and the flag stays empty, so the next
		// view creation requests again.
		if (mNoticiasData != null) {
			mNoticiasData.cancel(true);
		}
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		super.onStop();
	}

	private void noticiasData() {
		// Once the flag holds a value, only the stored file is read; being offline with no flag
		// also uses the file.
		if (LocalData.getData(getActivity(), LocalData.TAG_NOTICIAS_RECOMENDACIONES).equals("")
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
						// A null result still hides the loader through noticiasDataFinish, but the
						// flag is not set.
						if (result != null)
							LocalData.setData(getActivity(), LocalData.TAG_NOTICIAS_RECOMENDACIONES, "saved");
					}
				}
			});
			mNoticiasData.execute(Constants.SERVICE_RECOMENDACIONES);
			mLoaderManager.setLoaderVisible();
		} else if (Utils.fileExist(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_RECOMENDACIONES))) {
			noticiasDataFinish(Utils.readFile(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_RECOMENDACIONES)));
		}
	}

	private void noticiasDataFinish(String result) {

		// A failed request or a missing read gives null; the loader is hidden and no advance is
		// scheduled.
		if (result == null) {
			mLoaderManager.setLoaderGone();
		} else {
			// Parse news
			mNoticiasModel = NoticiasParse.noticias(result);
			if (mNoticiasModel == null) {
				mLoaderManager.setLoaderGone();
			} else {
				mRecomendacionesAdapter = new RecomendacionesAdapter(getActivity(), mNoticiasModel);
				mViewPager.setAdapter(mRecomendacionesAdapter);
				mLoaderManager.setLoaderGone();
				// The advance starts only after the adapter is attached.
				movePage();
			}
		}

	}

	private void movePage() {
		// Replaces both fields on every call, so the handler and runnable that removeCallbacks
		// targets elsewhere are always the most recently created pair.
		mHandler = new Handler();
		mRunnable = new Runnable() {
			public void run() {
				int position = 0;
				// Example with 3 pages: 0 goes to 1 and 1 goes to 2. At 2 (size - 1), position stays 0
				// and the pager wraps. An empty list gives 0 as well.
				if (mViewPager.getCurrentItem() < mNoticiasModel.size() - 1) {
					position = mViewPager.getCurrentItem() + 1;
				}
				mViewPager.setCurrentItem(position, true);
				// A page change has already scheduled the next advance in onPageSelected.
				mHandler.removeCallbacks(mRunnable);
				movePage();
			}
		};
		// The delay is 14000 ms, matching the repost in onStart.
		mHandler.postDelayed(mRunnable, 14000);
	}
}
