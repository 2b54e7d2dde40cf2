/*
 * Shows a web page named in the intent extras inside a WebView, with a header label and
 * pull-to-refresh. Each load hides the refresh container and runs a shimmer placeholder. The
 * WebViewClient's onPageFinished swaps them back and ends the refresh indicator, so every
 * reloadWebView call relies on that callback to reveal the page. Link taps are loaded inside the
 * same WebView.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {
    private final int iCloseMenu = R.id.llCloseMenu;
    private WebView webView;
    private SwipeRefreshLayout swipeContainer;
    private ShimmerFrameLayout shimmerFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_web_view);
        webView = findViewById(com.shamiya.driver.R.id.webViewInvoice);
        swipeContainer = findViewById(R.id.swipeContainer);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // The shimmer does not start itself; reloadWebView starts it, and it then loops in 1000 ms
        // cycles with no delay until it is hidden.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        final TextView tvLabel = findViewById(R.id.tvLabel);
        Bundle bundle = getIntent().getExtras();
        // Both strings stay empty when no extras exist; with extras present, a missing key yields
        // null from getString.
        String header = "";
        String url = "";
        if (bundle != null) {
            header = bundle.getString("header_webview");
            url = bundle.getString("url_webview");

        }
        // The final copy is captured by the refresh listener, so a refresh always reloads the
        // starting URL, not a page reached by following links.
        final String finalUrl = url;
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tvLabel.setText(header);
        reloadWebView(finalUrl);
        Utils.setOnClickListener(this, findViewById(iCloseMenu));
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWebView(finalUrl);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iCloseMenu) {
            performBackAction();
        }

    }

    private void performBackAction() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    private void reloadWebView(String url) {
        // The container is hidden and the shimmer shown; onPageFinished reverses both once the
        // load completes.
        swipeContainer.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
        webView.loadUrl(url);
    }

    /**
     * Back exits the screen with RESULT_OK rather than stepping back through the WebView's page
     * history.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The requested URL is loaded in this same view, and returning true tells the WebView
            // this client has handled the navigation; the String overload below does the same.
            if (Build.VERSION.SDK_INT >= 21) {
                view.loadUrl(request.getUrl().toString());
                Log.e("URL", request.getUrl().toString());
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.e("URL", "" + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after every page load, including followed links and refreshes: it hides
            // the shimmer, shows the container and stops the pull-to-refresh spinner.
            shimmerFrameLayout.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
