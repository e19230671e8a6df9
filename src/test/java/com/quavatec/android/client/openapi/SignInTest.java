/*
 * Checks how Sciener's SSO sign-in chooses its target and what the web fallback returns. When the
 * vendor package is installed with the host's signature, authorizeClientSso starts the vendor
 * SplashActivity with the client id, secret and scope as extras. With a different signature, or
 * with no vendor package, it starts ScienerSdkBrowser, which loads the authorize URL and turns the
 * redirect fragment into a JSON result. The single test changes the shadow package manager step by
 * step, so its steps rely on running in this order.
 */
package com.quavatec.android.client.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavatec.android.client.ui.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInUsesTheVendorAppWhenInstalledAndSignedAsTheHostElseTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports a package name other than the vendor's, so the call compares the host's
        // signature with the vendor package's.
        Context hostApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.host";
            }
        };
        PackageInfo hostInfo = new PackageInfo();
        hostInfo.packageName = "com.example.host";
        hostInfo.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(app.getPackageManager()).installPackage(hostInfo);
        // This is Robolectric's internal mutable entry for the vendor package, so reassigning its
        // signatures changes what later lookups see without reinstalling.
        PackageInfo vendorInfo = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo("com.quavatec.android.client");
        // Sharing the host's array makes the two signatures equal, which selects the vendor app.
        vendorInfo.signatures = hostInfo.signatures;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Sciener sciener = Sciener.createInstance("cid", "secret", "user", "https://h.example/cb", hostApp);

        assertEquals(1, sciener.authorizeClientSso(host));
        ShadowActivity.IntentForResult sso = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.quavatec.android.client.ui.SplashActivity", sso.intent.getComponent().getClassName());
        assertTrue(sso.intent.getBooleanExtra("is_SSO", false));
        assertEquals("secret", sso.intent.getStringExtra("client_secret"));
        assertEquals("user", sso.intent.getStringExtra("scope"));
        assertEquals("cid", sso.intent.getStringExtra("client_id"));
        // Started with the SSO extras, the vendor splash finishes at once with RESULT_CANCELED in
        // this environment.
        SplashActivity vendor = Robolectric.buildActivity(SplashActivity.class, sso.intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vendor).getResultCode());
        assertTrue(vendor.isFinishing());

        // A different signature must send the flow to the browser, and the secret must not be
        // passed there.
        vendorInfo.signatures = new Signature[] {new Signature("0c0d")};
        sciener.authorizeClientSso(host);
        Intent other = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ScienerSdkBrowser.class.getName(), other.getComponent().getClassName());
        assertFalse(other.hasExtra("client_secret"));
        shadowOf(app.getPackageManager()).removePackage("com.quavatec.android.client");
        sciener.authorizeClientSso(host);
        Intent web = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ScienerSdkBrowser.class.getName(), web.getComponent().getClassName());
        ScienerSdkBrowser browser = Robolectric.buildActivity(ScienerSdkBrowser.class, web).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        // The WebView is the first child of the first child of the content view, so a layout
        // change breaks this lookup.
        WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The authorize URL carries only the client id, response_type=token and the redirect URI.
        assertEquals("https://api.doorlock.example/oauth2/authorize?client_id=cid&response_type=token"
                + "&redirect_uri=https://h.example/cb", shadowOf(page).getLastLoadedUrl());

        // A URL that is not the redirect is loaded in the same WebView, and the activity keeps
        // running.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://h.example/login2"));
        assertEquals("https://h.example/login2", shadowOf(page).getLastLoadedUrl());
        assertFalse(browser.isFinishing());

        // The redirect URI with a fragment ends the activity with RESULT_OK. The result holds a
        // JSON of each fragment parameter as a string.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://h.example/cb#access_token=T1&openid=42&expires_in=7200&scope=user&refresh_token=R1");
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertTrue(browser.isFinishing());
        JSONObject json = new JSONObject(shadowOf(browser).getResultIntent().getStringExtra("jsonValues"));
        assertEquals("T1", json.getString("access_token"));
        assertEquals("42", json.getString("openid"));
        assertEquals("7200", json.getString("expires_in"));
        assertEquals("user", json.getString("scope"));
        assertEquals("R1", json.getString("refresh_token"));

        // A second redirect without refresh_token replaces the result, and the missing parameter
        // comes back as an empty string.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://h.example/cb#access_token=T2&openid=42&expires_in=7200&scope=user");
        json = new JSONObject(shadowOf(browser).getResultIntent().getStringExtra("jsonValues"));
        assertEquals("T2", json.getString("access_token"));
        assertEquals("", json.getString("refresh_token"));
    }
}
