/*
 * Shows one news item in a WebView and gives the page's scripts limited access to the logged-in
 * user. initData reads the page URL and the platform id from the launching intent, sets the header
 * title from PlatFormDao, and loads the page. It also records the host of that first URL. A
 * WebViewClient stores the URL of each page as it starts loading. The script bridge named "Ecloud"
 * answers only while that latest page has the same host as the first URL.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.store.PlatFormDao;

/**
 * 资讯详情页
 */
public class NewsViewActivity extends BaseActivity {

    public static final String TAG = "NewsViewActivity";

    private WebView wvNews;
    private String topTitle;
    private PlatFormDao platformDAO;
    private ProgressBar progressBar;
    /**
     * Host of the "url" extra, set once in initData. It is null when the extra is missing, and
     * then isTrustedPage is false for every page.
     */
    private String trustedHost;
    /**
     * Written by onPageStarted on the UI thread and read by the bridge methods, which WebView
     * calls on its own background thread, so the field is volatile.
     */
    private volatile String pageUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_news_view);
        initHeader();
        
        initView();
        initData();
    }

    private void initView() {
    	progressBar = (ProgressBar)this.findViewById(R.id.news_loading_bar);
        wvNews = (WebView) findViewById(R.id.wvNews);
        // Scripts must be enabled for the page to reach the Ecloud bridge registered in initData.
        wvNews.getSettings().setJavaScriptEnabled(true);
        hiddenFunctionButton();
        platformDAO = PlatFormDao.getInstance();
    }

    private void initData() {
        Intent intent = this.getIntent();
        int pid = intent.getIntExtra("pid", 0);
        // pid falls back to 0 when the intent has no "pid" extra.
        topTitle = platformDAO.getTitleByID(pid);
        setTopTitle(topTitle);
        
        String url = intent.getStringExtra("url");
        trustedHost = url == null ? null : Uri.parse(url).getHost();
        wvNews.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for each page load, including later navigations and redirects. This keeps
				// isTrustedPage tied to the page now showing rather than the first one.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			  	// The loading bar is hidden after a page finishes and is never shown again by this
			  	// class.
			  	progressBar.setVisibility(View.GONE);
			}
			 
		});
		wvNews.loadUrl(url);
		// Page scripts reach this object under the name "Ecloud". Each method checks isTrustedPage
		// first and does nothing for a page on another host.
		wvNews.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getUserInfo() {
				if (!isTrustedPage()) {
					return null;
				}
				String usercode = ECloudApp.i().getLoginInfo().getUsercode();
				int userid = ECloudApp.i().getLoginInfo().getUserid();
				// For example, usercode "abc" and userid 42 give the string "abc:42".
				String jsArg = usercode +":" + userid;
				//传给JS用户信息
				Log.i(TAG,"传输JS数据");
				return jsArg;
			}
			
			// 阅读全文
			@JavascriptInterface
			public void readAllContext(String url) {
				if (!isTrustedPage()) {
					return;
				}
				String usercode = ECloudApp.i().getLoginInfo().getUsercode();
				int userid = ECloudApp.i().getLoginInfo().getUserid();
				// The query string is appended with "?" as given. For example, url "p" with userid
				// 42 and usercode "abc" becomes "p?userid=42&usercode=abc".
				String urlStr = url + "?userid="+userid+"&usercode=" +usercode;
				Log.i(TAG, "阅读全文url : "+ url);
				Intent intent = new Intent(NewsViewActivity.this,ReadAllContextActivity.class);
				intent.putExtra("url", urlStr);
				// topTitle was already filled in initData before the bridge was registered, so the
				// new screen gets the same header.
				intent.putExtra("title", topTitle);
				startActivity(intent);
			}
		}, "Ecloud");
    }

    /**
     * Reads pageUrl once into a local so the null check and the host comparison use the same
     * value. The result is true only when the latest started page has the same host as the first
     * URL.
     */
    private boolean isTrustedPage() {
        String current = pageUrl;
        return current != null && trustedHost != null
                && trustedHost.equals(Uri.parse(current).getHost());
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
