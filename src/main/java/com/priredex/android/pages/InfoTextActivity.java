package com.priredex.android.pages;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.priredex.android.R;

/**
 * Screen with an info text. Subclasses change it in onViewsBound, e.g. Toc replaces it with a web
 * page loaded into webView.
 */
public class InfoTextActivity extends AbstractPriredexLoadingActivity {

    /**
     * Set by subclasses that inflate the layout's web view stub.
     */
    protected WebView webView;

    protected TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_text);

        infoText = (TextView) findViewById(R.id.infoText);

        // Called last, after the layout and infoText are set up, so overrides can use infoText and
        // find the web view stub.
        onViewsBound();
    }

    /**
     * Called once the views are set up; the plain screen keeps the info text as laid out.
     */
    protected void onViewsBound() {
    }
}
