package com.lannenia.valdelia.vendor.twitter;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The sign-in page: a web view that opens the address it is given and follows its links itself.
 */
public class OAuthWebView extends WebView {

	public OAuthWebView(Context context, String url) {
		super(context);
		// With a WebViewClient set, links open in this view rather than in a browser.
		setWebViewClient(new WebViewClient());
		loadUrl(url);
	}

	/**
	 * Stops the page and lets it go; the view is of no use afterwards.
	 */
	public void release() {
		// Loading is stopped before destroy. No call on the view may follow destroy.
		stopLoading();
		destroy();
	}
}
