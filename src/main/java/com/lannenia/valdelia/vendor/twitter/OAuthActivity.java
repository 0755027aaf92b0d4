/*
 * Shows an OAuthWebView as the whole screen, built from the URL in the launching intent's extra,
 * and releases that view when the activity is destroyed.
 */
package com.lannenia.valdelia.vendor.twitter;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

public class OAuthActivity extends FragmentActivity {
	OAuthWebView authView;

	public OAuthActivity() {
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Must come before setContentView, which would otherwise fail.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String url = getIntent().getStringExtra(OAuthConstants.EXTRA_URL);
        authView = new OAuthWebView(this, url);
        setContentView(authView);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// authView is set in onCreate.
		authView.release();
	}
}
