package com.lannenia.valdelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Help screen: shows the "how to play" page whose address comes in the "url" extra (the server's
 * help URL, or MainActivity's default).
 */
public class AyudaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView; here it even precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        // Links inside the help page open here rather than in a browser.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(getIntent().getStringExtra("url"));
        setContentView(page);
    }
}
