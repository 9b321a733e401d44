/*
 * Shows operational-case news as pages of a ViewPager that advance on their own every 14 seconds.
 * Items load once in onCreateView: from the network through NoticiasData when no flag is stored
 * for this tab and a connection exists, otherwise from the file named from the cases service.
 * noticiasDataFinish parses the text, binds the pager adapter and starts the timer. mHandler and
 * mRunnable hold the pending advance. A page selection, onStop and onStart each remove it before
 * any new one is posted, so swiping restarts the 14-second wait.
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
import com.torvotor.caivirtual.adapter.CasosPagerAdapter;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.NoticiasData;
import com.torvotor.caivirtual.models.NoticiasModel;
import com.torvotor.caivirtual.parse.NoticiasParse;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.LoaderManager;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;

public class CasosOperativosFragment extends Fragment {

    private LoaderManager mLoaderManager;
    private ViewPager mViewPager;
    private CasosPagerAdapter mCasosPagerAdapter;
    /**
     * Shared with the pager adapter; its size sets where movePage wraps back to the first page.
     */
    private ArrayList<NoticiasModel> mNoticiasModel = new ArrayList<NoticiasModel>();
    private Handler mHandler;
    private Runnable mRunnable;
    private NoticiasData mNoticiasData = null;

    public static CasosOperativosFragment newInstance() {
        CasosOperativosFragment fragment = new CasosOperativosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pager_casos_operativos, container, false);

        mLoaderManager = new LoaderManager(getActivity());
        mLoaderManager.addLoaderView((ViewGroup) rootView.findViewById(R.id.rootView), LoaderManager.TYPE_LOADER_TP);
        mLoaderManager.setLoaderVisible();

        mViewPager = (ViewPager)rootView.findViewById(R.id.casosViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A selection made by a swipe or by the timer drops the pending advance and posts
                // a fresh one, so the interval counts from the last change.
                if (mHandler != null && mRunnable != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                movePage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        noticiasData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the advance that onStop removed.
        if (mHandler != null && mRunnable != null) {
            // When the data came from the file, movePage already posted during onCreateView, so
            // removing first leaves a single pending advance. Before any data arrives both fields
            // are null and nothing is posted.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 14000);
        }
    }

    @Override
    public void onStop() {
        if (mNoticiasData != null) {
            mNoticiasData.cancel(true);
        }
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onStop();
    }

    private void noticiasData() {

        // The network is used only when the tab's stored flag is empty and a connection exists.
        // Otherwise the cases file is read synchronously. If that file is missing, the loader
        // stays shown and no timer starts.
        if (LocalData.getData(getActivity(), LocalData.TAG_NOTICIAS_CASOS).equals("") && Utils.isConnectingToInternet(getActivity())) {
            mNoticiasData = new NoticiasData();
            mNoticiasData.setOnRequestListener(new NoticiasData.OnRequestNoticiasListener() {
                @Override
                public void requestFinish(String response) {
                    if (!mNoticiasData.isCancelled()) {
                        noticiasDataFinish(response);
                        // Set once a response was saved, so later visits read the file instead.
                        if (response != null)
                            LocalData.setData(getActivity(), LocalData.TAG_NOTICIAS_CASOS, "saved");
                    }
                }

                @Override
                public void progressUpdate(int progress) {

                }
            });
            mNoticiasData.execute(Constants.SERVICE_CASOS_OPERATIVOS);
            mLoaderManager.setLoaderVisible();
        } else if (Utils.fileExist(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_CASOS_OPERATIVOS))) {
            noticiasDataFinish(Utils.readFile(String.format(Constants.FILE_NOTICIAS, Constants.SERVICE_CASOS_OPERATIVOS)));
        }
    }

    private void noticiasDataFinish(String response) {

        // A null response or a null parse result hides the loader without setting an adapter, so
        // movePage is not reached and no timer is set.
        if (response == null) {
            mLoaderManager.setLoaderGone();
        } else {
            mNoticiasModel = NoticiasParse.noticias(response);
            if (mNoticiasModel == null) {
                mLoaderManager.setLoaderGone();
            } else {
                mCasosPagerAdapter = new CasosPagerAdapter(getActivity(), mNoticiasModel);
                mViewPager.setAdapter(mCasosPagerAdapter);
                mLoaderManager.setLoaderGone();
                movePage();
            }
        }
    }

    // Advances the pager every 14 seconds, wrapping back to the first page
    private void movePage() {
        // Each call replaces both fields, so later removeCallbacks calls target only the most
        // recently posted runnable.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Goes to the next index, or back to 0 from the last one. With 3 items, page 1
                // goes to 2 and page 2 goes to 0. With a single item it stays at 0, no selection
                // fires, and only the movePage below schedules the next advance.
                int position = (mViewPager.getCurrentItem() < mNoticiasModel.size() - 1) ? mViewPager.getCurrentItem() + 1 : 0;
                mViewPager.setCurrentItem(position, true);
                // A page change has already scheduled the next advance in onPageSelected.
                mHandler.removeCallbacks(mRunnable);
                movePage();
            }
        };
        mHandler.postDelayed(mRunnable, 14000);
    }

}
