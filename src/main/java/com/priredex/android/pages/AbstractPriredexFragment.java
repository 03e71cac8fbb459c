/*
 * Base fragment that keeps its root view in fragmentView and forwards loading-indicator calls to
 * the hosting activity. The calls only reach the activity when it is an
 * AbstractPriredexLoadingActivity; with no host they do nothing, and failures are logged under the
 * tag from getLogTag.
 */
package com.priredex.android.pages;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public abstract class AbstractPriredexFragment extends Fragment {

	/**
	 * Root view of the fragment. AbstractPriredexFirebaseListFragment looks up its list views in
	 * it, so it must be set before initViews runs.
	 */
	protected View fragmentView;


	public void showLoading(){
		AbstractPriredexLoadingActivity abstractPriredexLoadingActivity;
		try{
			// A host that is not an AbstractPriredexLoadingActivity throws ClassCastException, which
			// is caught and logged, so nothing is shown.
			abstractPriredexLoadingActivity = (AbstractPriredexLoadingActivity) getActivity();
			if(abstractPriredexLoadingActivity!=null){
				abstractPriredexLoadingActivity.showLoading();
			}
		}catch (Exception e){
			Log.w(getLogTag(), "Error while showing loading! Message: " + e.getMessage(), e);
		}
	}

	public void hideLoading(){
		AbstractPriredexLoadingActivity abstractPriredexLoadingActivity;
		try{
			abstractPriredexLoadingActivity = (AbstractPriredexLoadingActivity) getActivity();
			if(abstractPriredexLoadingActivity!=null){
				abstractPriredexLoadingActivity.hideLoading();
			}
		}catch (Exception e){
			Log.w(getLogTag(), "Error while hiding loading! Message: " + e.getMessage(), e);
		}
	}

	/**
	 * Static, so calls from this class always use this tag, including from
	 * AbstractPriredexFirebaseListFragment.
	 */
	public static String getLogTag(){
		return "AbsPriredexFrag";
	}
}
