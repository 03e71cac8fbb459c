/*
 * Shows a fixed layout and wires only the back button; this code sets no text on the licence view
 * or the titles.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priredex.android.R;

/**
 * About screen: the app's title and the licences of the libraries it uses.
 */
public class AboutAppActivity extends AbstractPriredexLoadingActivity {

    private static final String TAG = "AboutAppAct";

    @BindView(R.id.about_app_licensesTextView)
    protected TextView licensesTextView;

    @BindView(R.id.btnBack)
    protected ImageButton btnBack;

    @BindView(R.id.about_app_title4)
    protected TextView title4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before ButterKnife.bind, which looks up the bound views in the content view.
        setContentView(R.layout.activity_about_app);

        try {
            // If binding fails, the error is logged and the on-screen back button has no handler;
            // the system back key still works.
            ButterKnife.bind(this);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the on-screen back button through the same path as the system back
                    // key.
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while initializing components! Message: " + e.getMessage(), e);
        }
    }
}
