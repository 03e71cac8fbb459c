/*
 * Activity base that shows or hides a loading overlay and hides or shows the soft keyboard.
 * loadingLayout is filled by AbstractPriredexLoadingActivity_ViewBinding; while it is null, the
 * loading calls do nothing. The loading calls post their change through runOnUiThread, so any
 * thread may call them. The keyboard helpers log failures instead of throwing, except
 * showKeyboard.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;

import com.priredex.android.R;

/**
 * Activity with loading view
 */
public class AbstractPriredexLoadingActivity extends FragmentActivity {

    /**
     * Optional: the binding uses findViewById, so this stays null when the layout has no such
     * view.
     */
    @BindView(R.id.loadingLayout)
    protected View loadingLayout;

    public void showLoading(){
        if(loadingLayout!=null){
            // runOnUiThread runs the change at once on the UI thread and posts it otherwise, since
            // views may only be changed on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideLoading(){
        if(loadingLayout!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    
    public static void hideKeyboard(Activity activity){
		try{
			// Without a focused view there is no window token to hide the keyboard from, so the
			// method returns early.
			if(activity == null || activity.getCurrentFocus()==null){
		    	Log.w("AbsTefLoadingAct", "Keyboard not hidden! No activity or focus! ACT: " + activity);
		    	return;
			}
			Log.v("AbsTefLoadingAct","Hiding keyboard...");
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(inputManager != null){
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}catch (Exception e) {
			Log.e("AbsTefLoadingAct","Error while hiding keyboard! Message: " + e.getMessage(), e);
		}
    }
    /**
     * Runs before a fragment transaction: hides the keyboard and clears the focus, so an input
     * field of the leaving fragment does not keep the keyboard open over the new one.
     */
    public static void prepareFragmentChange(Activity activity){
		hideKeyboard(activity);
		try{
			if(activity != null && activity.getCurrentFocus() != null){
				activity.getCurrentFocus().clearFocus();
			}
		}catch (Exception e) {
			Log.e("AbsTefLoadingAct","Error while preparing fragment change! Message: " + e.getMessage(), e);
		}
    }
    /**
     * Unlike the static variant, this uses the given view's token and checks nothing up front: a
     * null activity or view ends in the catch and is only logged.
     */
    public void hideKeyboard(Activity activity, View currentFocus){
		try{
			Log.v("AbsTefLoadingAct","Hiding keyboard...");
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(inputManager != null){
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}catch (Exception e) {
			Log.e("AbsTefLoadingAct","Error while hiding keyboard! Message: " + e.getMessage(), e);
		}
    }
    
    /**
     * Not guarded: a null editText or service throws to the caller. The soft input mode is also
     * set to visible so the keyboard is shown when the window gets focus.
     */
    protected void showKeyboard(EditText editText){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
