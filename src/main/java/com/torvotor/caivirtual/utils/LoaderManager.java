/*
 * Manages a full-screen loading overlay inflated into a caller's container, with 400 ms fades in
 * and out. addLoaderView must run first: it inflates one of two layouts, adds it to the container,
 * hides it and stretches it to MATCH_PARENT. setLoaderVisible and setLoaderGone both act on that
 * single shared viewLoader and would hit a null view if called before it.
 */
package com.torvotor.caivirtual.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.torvotor.caivirtual.R;

public class LoaderManager {

	public static final int TYPE_LOADER = 0;
	public static final int TYPE_LOADER_TP = 1;
	private Activity activity;
	private View viewLoader;
	/**
	 * One duration, in milliseconds, is used for both the fade-in and the fade-out.
	 */
	private int TIME_ANIMATION = 400;

	public LoaderManager(Activity activity) {
		this.activity = activity;

	}

	/**
	 * type must be TYPE_LOADER or TYPE_LOADER_TP. Other values inflate nothing and leave
	 * viewLoader as it was.
	 */
	public void addLoaderView(ViewGroup rootView, int type) {

		switch (type) {
		case TYPE_LOADER:
			// Inflated with no parent, the view gets default layout params from addView, which
			// makes getLayoutParams() non-null below.
			viewLoader = activity.getLayoutInflater().inflate(
					R.layout.item_loader, null);
			break;
		case TYPE_LOADER_TP:
			viewLoader = activity.getLayoutInflater().inflate(
					R.layout.item_loader_tp, null);
			break;
		}

		rootView.addView(viewLoader);

		// The overlay starts hidden, so adding it does not cover the screen until setLoaderVisible
		// is called.
		viewLoader.setVisibility(View.GONE);
		viewLoader.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		viewLoader.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public void setLoaderVisible() {

		// A GONE view is not drawn, so its fade would never start: it is made visible first, and
		// the fade runs from alpha 0 instead of flashing at full opacity.
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				viewLoader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		mAlphaAnimation.setDuration(TIME_ANIMATION);
		viewLoader.setVisibility(View.VISIBLE);
		viewLoader.startAnimation(mAlphaAnimation);
	}

	public void setLoaderGone() {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread. The fade then starts about 10 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
				mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// The view becomes GONE only after the fade-out ends, so it stays in
						// layout and blocks touches until then.
						viewLoader.setVisibility(View.GONE);
					}
				});
				mAlphaAnimation.setDuration(TIME_ANIMATION);
				viewLoader.startAnimation(mAlphaAnimation);
			}
		}, 10);
	}
}
