/*
 * Browser fallback for token login: opens the authorize page in a WebView and watches each URL the
 * page navigates to. When a URL carries access_token, the activity turns its parameters into a
 * JSON string and returns that as the result. getValue extracts one parameter, appendValue formats
 * one JSON pair, and parseData joins five of them.
 */
package com.quavatec.android.client.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ScienerSdkBrowser extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        layout.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String client_id = bundle.getString("client_id");
        String redirect_uri = bundle.getString("redirect_uri");
        // client_id and redirect_uri are appended as given, without URL encoding.
        StringBuilder url = new StringBuilder(
                "https://api.doorlock.example/oauth2/authorize");
        url.append("?client_id=" + client_id);
        url.append("&response_type=token");
        url.append("&redirect_uri=" + redirect_uri);
        webView.loadUrl(url.toString());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing access_token ends the activity with RESULT_OK and the JSON
                // under the extra "jsonValues". Every other URL loads in this same WebView, and
                // returning true keeps it there.
                if (url.contains("access_token")) {
                    String jsonValues = ScienerSdkBrowser.this.parseData(url);
                    Intent data = new Intent();
                    data.putExtra("jsonValues", jsonValues);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });
    }


    private String getValue(String data, String key) {

        // Uses the first occurrence of the key text anywhere in the URL, and a missing key gives
        // "". start skips the key plus one character, the '='. Example: in
        // "x#access_token=ab&scope=s", key "scope" starts after "scope=", finds no later '&', and
        // returns "s".
        int index_key = data.indexOf(key);
        if (index_key == -1) {
            return "";
        }
        int len_key = key.length();
        int start = index_key + len_key + 1;


        int index_end = data.indexOf('&', start);

        if (index_end == -1) {
            index_end = data.length();
        }

        return data.substring(start, index_end);

    }

    private String parseData(String data) {
        String access_token = getValue(data, "access_token");
        String openid = getValue(data, "openid");
        String expires_in = getValue(data, "expires_in");
        String scope = getValue(data, "scope");
        String refresh_token = getValue(data, "refresh_token");
        StringBuilder jsonValues = new StringBuilder("{");
        jsonValues.append(appendValue("access_token", access_token));
        jsonValues.append(appendValue("openid", openid));
        jsonValues.append(appendValue("expires_in", expires_in));
        jsonValues.append(appendValue("scope", scope));
        jsonValues.append(appendValue("refresh_token", refresh_token));
        int len = jsonValues.length();
        // Each pair ends in a comma, so the last comma becomes the closing brace. All five keys
        // are always present, with "" for any missing from the URL.
        jsonValues.replace(len - 1, len, "}");
        return jsonValues.toString();
    }

    private String appendValue(String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append(key).append("\":\"").append(value).append("\",");
        return sb.toString();
    }
}
