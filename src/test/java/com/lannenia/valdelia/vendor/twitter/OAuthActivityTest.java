/*
 * Checks that OAuthActivity loads the address passed in its intent extra into its authView
 * WebView. It also checks that the WebView survives the activity leaving and returning to the
 * foreground. Robolectric's ShadowWebView only records calls, so no page is fetched.
 */
package com.lannenia.valdelia.vendor.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OAuthActivityTest {

    @Test
    public void opensTheGivenAddressAndKeepsItsPageAcrossAStop() {
        String address = "https://localhost/oauth/authorize?oauth_token=t";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class).putExtra(OAuthConstants.EXTRA_URL, address);
        // setup() runs create, start and resume, so the load requested during creation has already
        // been recorded.
        ActivityController<OAuthActivity> screen = Robolectric.buildActivity(OAuthActivity.class, intent).setup();
        ShadowWebView page = Shadows.shadowOf(screen.get().authView);
        assertEquals(address, page.getLastLoadedUrl());

        // The player leaves for another app and comes back to the same page.
        screen.pause().stop().restart().start().resume();
        // A destroyed WebView would lose the half-finished authorization page on return.
        assertFalse(page.wasDestroyCalled());
    }
}
