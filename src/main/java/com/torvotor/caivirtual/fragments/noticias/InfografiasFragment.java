/*
 * Shows a swipeable pager of infographic items that moves forward by itself every 14 seconds.
 * noticiasData picks the source: a network request when the stored flag for this section is empty
 * and the device is online, or else a previously stored file. Both paths end in
 * noticiasDataFinish, which parses the text, sets the adapter, hides the loader and starts the
 * timer through movePage. mHandler and mRunnable hold the pending advance that onPageSelected,
 * onStart and onStop remove or repost. onStop also cancels the request so its late result is
 * ignored.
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
import com.torvotor.caivirtual.adapter.InfografiasAdapter;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.NoticiasData;
import com.torvotor.caivirtual.models.NoticiasModel;
import com.torvotor.caivirtual.parse.NoticiasParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;

public class InfografiasFragment extends Fragment {

	private ViewPager mViewPager;
	private InfografiasAdapter mInfografiasAdapter;
	/**
	 * Starts empty and is replaced by the parse result, which may be null; the advance reads its
	 * size to find the last page.
	 */
	private ArrayList<NoticiasModel> mNoticiasModel = new ArrayList<NoticiasModel>();
	private LoaderManager mLoaderManager;
	/**
	 * Kept so onStop can cancel the request and the listener can check whether it was cancelled.
	 */
	private NoticiasData mNoticiasData = null;
	/**
	 * Both stay null until the first list is shown, which is why onStart, onStop and
	 * onPageSelected test them before use.
	 */
	private Handler mHandler;
	private Runnable mRunnable;

	public static InfografiasFragment newInstance() {
		InfografiasFragment fragment = new InfografiasFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public InfografiasFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.pager_infografias, container, false);

		// The loader is shown before any data arrives and is hidden by noticiasDataFinish; if
		// noticiasData takes neither branch, it stays visible.
		mLoaderManager = new LoaderManager(getActivity());
		mLoaderManager.addLoaderView((ViewGroup) rootView.findViewById(R.id.rootView), LoaderManager.TYPE_LOADER_TP);
		mLoaderManager.setLoaderVisible();

		mViewPager = (ViewPager) rootView.findViewById(R.id.infografiaViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Any page change, by swipe or by the timer, drops the pending advance and starts
				// a fresh 14-second wait, so a manual swipe delays the next automatic move.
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
		// Cancelling makes requestFinish skip the result, so the flag is not set and the next
		// onCreateView requests again.
		if (mNoticiasData != null) {
			mNoticiasData.cancel(true);
		}
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		super.onStop();
	}

	private void noticiasData() {
		// Once the flag is non-empty, later calls skip the network and use the file branch; being
		// offline with an empty flag also falls to the file branch.
		if (LocalData.getData(getActivity(), LocalData.TAG_NOTICIAS_INFOGRAFIAS).equals("")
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
						// A null result still reaches noticiasDataFinish to hide the loader, but
						// leaves the flag empty so the next visit retries the request.
						if (result != null)
							LocalData.setData(getActivity(), LocalData.TAG_NOTICIAS_INFOGRAFIAS, "saved");
					}
				}
			});
			mNoticiasData.execute(Constants.SERVICE_INFOGRAFIAS);
			mLoaderManager.setLoaderVisible();
		} else if (Utils.fileExist(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_INFOGRAFIAS))) {
			noticiasDataFinish(Utils.readFile(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_INFOGRAFIAS)));
		}
	}

	private void noticiasDataFinish(String result) {

		// Null comes from a failed request or from the file read; either way only the loader is
		// hidden and no timer is started here.
		if (result == null) {
			mLoaderManager.setLoaderGone();
		} else {
			// Parse news
			mNoticiasModel = NoticiasParse.noticias(result);
			if (mNoticiasModel == null) {
				mLoaderManager.setLoaderGone();
			} else {
				mInfografiasAdapter = new InfografiasAdapter(getActivity(), mNoticiasModel);
				mViewPager.setAdapter(mInfografiasAdapter);
				mLoaderManager.setLoaderGone();
				// The first advance is scheduled only after the adapter is set.
				movePage();
			}
		}

	}

	private void movePage() {
		// Each call makes a new Handler on the calling thread and a new Runnable and overwrites
		// both fields, so removeCallbacks elsewhere reaches only the latest pair.
		mHandler = new Handler();
		mRunnable = new Runnable() {
			public void run() {
				int position = 0;
				// Example with 4 pages: items 0, 1 and 2 move to the next item. From item 3 (size
				// - 1), position stays 0 and the pager wraps back. An empty list also gives 0.
				if (mViewPager.getCurrentItem() < mNoticiasModel.size() - 1) {
					position = mViewPager.getCurrentItem() + 1;
				}
				mViewPager.setCurrentItem(position, true);
				// A page change has already scheduled the next advance in onPageSelected.
				mHandler.removeCallbacks(mRunnable);
				movePage();
			}
		};
		// Waits 14000 ms between automatic advances; onStart reposts with the same delay.
		mHandler.postDelayed(mRunnable, 14000);
	}

}
