/*
 * Shows a URL in an in-app WebView under a title bar. start packs the url and title into intent
 * extras, and onCreate reads them back. isAlive builds the WebView, adds it to webRoot, enables
 * JavaScript, zoom and the app cache, and loads the url. The two inner clients drive one progress
 * bar: shown when a page starts, filled by progress callbacks, hidden when it finishes. onDestroy
 * detaches and destroys the WebView.
 */
package com.minovex.business.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import com.minovex.binding.WebPageBindingBase;
import com.minovex.common.base.BaseActivity;
import com.tapgames.coloringtap.R;

public class WebViewActivity extends BaseActivity {

    private String url;
    private String title;
    private WebView webView;
    private WebPageBindingBase binding;

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        // The keys "url" and "title" must match the ones onCreate reads.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_webview);

        binding.backButton.setOnClickListener(this::listenUiVisibility);

        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        }

        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title))
            binding.titleText.setText(title);


        isAlive();

    }

    private void listenUiVisibility(View v) {
        onBackPressed();
    }

    private void isAlive() {
        // Built in code and kept in a field so onDestroy can detach it from webRoot and destroy
        // it.
        webView = new WebView(this);
        binding.webRoot.addView(webView);
        // The clients are inner classes so they can reach binding's progress bar.
        webView.setWebViewClient(new WebPageClient() );
        webView.setWebChromeClient(new WebProgressClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from the view hierarchy before destroy is called, the order the
        // platform expects.
        binding.webRoot.removeAllViews();
        webView.destroy();
        webView = null;
    }

    public class WebPageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start makes the bar visible again, including redirects and links followed
            // inside the view.
            binding.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    public class WebProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and is written straight into the bar.
            binding.progressBar.setProgress(newProgress);
        }
    }

}
