/*
 * Builds the whole screen in code: a single WebView fills the activity and loads the address held
 * in the LINK_POLICY string resource.
 */
package com.allelix.translator.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.allelix.translator.R;

/**
 * Shows the privacy policy page in a WebView.
 */
public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, links followed in the page would leave for an outside browser;
        // this one keeps them in the view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getString(R.string.LINK_POLICY));
    }
}
