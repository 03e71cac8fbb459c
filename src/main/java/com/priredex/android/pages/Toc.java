/*
 * Replaces the inherited info text with a web view that loads one fixed page with JavaScript off.
 * A loading animation stays visible until the page reports that it has finished, and any error
 * while setting this up is only logged.
 */
package com.priredex.android.pages;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priredex.android.R;

import pl.droidsonroids.gif.GifImageView;

public class Toc extends InfoTextActivity {

    /**
     * Shown while the page loads and hidden in onPageFinished.
     */
    private GifImageView loadingView;

    /**
     * Replaces the info text with a web view and shows a loading animation until the page is loaded.
     */
    @Override
    protected void onViewsBound() {

        try {
            ViewStub stub = (ViewStub) findViewById(R.id.web_stub_import);
            // A ViewStub can be inflated only once, because inflating replaces the stub in the
            // layout.
            View inflated = stub.inflate();
            webView = (WebView) inflated.findViewById(R.id.webView1);

            webView.getSettings().setJavaScriptEnabled(false);
            webView.setVisibility(View.VISIBLE);

            // INVISIBLE keeps the text's space in the layout while the web view is shown in its
            // place.
            infoText.setVisibility(View.INVISIBLE);

            loadingView = (GifImageView) findViewById(R.id.loadingView);
            loadingView.setVisibility(View.VISIBLE);

            // onPageFinished runs on each finished page load and hides the loading animation.
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // Hide your progress bar here...
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });

            webView.loadUrl("https://webapp.example/testgweb/");

        } catch (Exception e) {
            Log.w("InfoTextActivity", "Error while inflating webview; " + e.getMessage(), e);
        }
    }
}
