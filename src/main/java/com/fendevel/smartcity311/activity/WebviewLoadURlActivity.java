/*
 * Loads one URL into a JavaScript-enabled web view under a title taken from a string resource, and
 * hides the progress bar once a page finishes. imageClick opens ShowPhotoActivity with the image
 * URL. Back walks the web view's history before leaving the activity.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.view.TypefaceTextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows a page (FAQ, terms, privacy, about, a report) in a web view. EXTRA_URL is the page,
 * EXTRA_TITLE the string resource id of the title. With "extra_image_url" a button opens that
 * image too.
 */
public class WebviewLoadURlActivity extends RoboActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_IMAGE_URL = "extra_image_url";

    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;
    @InjectView(R.id.webView)
    private WebView webView;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.btnImage)
    private Button btnImage;

    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_load_url);

        // 0 is the default when no title was passed; the title view then keeps the text the layout
        // gave it.
        int titleId = getIntent().getIntExtra(EXTRA_TITLE, 0);
        if (titleId != 0)
            tfTitle.setText(titleId);

        imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // A null image URL and an empty one both hide the button.
        btnImage.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing here makes the bar visible again, so it stays hidden while later pages
                // inside the view load.
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL nothing loads, onPageFinished never fires, and the progress bar stays as
        // the layout set it.
        if (url != null)
            webView.loadUrl(url);
    }

    public void imageClick(View v) {
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        intent.putExtra("extra.photo.url", imageUrl);
        startActivity(intent);
    }

    public void btnBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the web view. It closes the activity only
        // when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
