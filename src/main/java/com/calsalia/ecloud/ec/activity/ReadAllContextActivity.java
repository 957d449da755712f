/*
 * Shows a web page full-screen. The caller passes a title and a URL as Intent extras: the title
 * goes into the header from BaseActivity, and the URL is loaded into a WebView with JavaScript
 * turned on. onCreate runs initHeader first, then the view setup, then the data loading. The
 * loading bar stays visible until the page reports that it has finished.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

public class ReadAllContextActivity extends BaseActivity {
    private static final String TAG = "NewsViewActivity";


    private ProgressBar progressBar;

    private WebView wvNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_all_context);
        initHeader();
        initView();
        initData();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.news_loading_bar);
        wvNews = (WebView) findViewById(R.id.wvNews);
        wvNews.getSettings().setJavaScriptEnabled(true);
        hiddenFunctionButton();
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTopTitle(title);

        String url = intent.getStringExtra("url");

        // The client is attached before loadUrl so that onPageFinished is in place for the first
        // load. It also fires for later pages reached through links, and hiding an already hidden
        // bar changes nothing.
        wvNews.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        wvNews.loadUrl(url);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

}
