package com.quavatec.android.client.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ScienerSdkBrowser extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout mainLayout = new LinearLayout(this);
        setContentView(mainLayout);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        final WebView mWebView = new WebView(this);
        mainLayout.addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        Intent loginIntent = getIntent();
        Bundle params = loginIntent.getExtras();
        String client_id = params.getString("client_id");
        String redirect_uri = params.getString("redirect_uri");
        StringBuilder url = new StringBuilder("http://oauth.vendor.example/oauth2/authorize");
        url.append("?client_id=" + client_id);
        url.append("&response_type=token");
        url.append("&redirect_uri=" + redirect_uri);
        mWebView.loadUrl(url.toString());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("access_token")) {
                    String jsonValues = parseData(url);
                    Intent intent = new Intent();
                    intent.putExtra("jsonValues", jsonValues);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }
    //获取对应字段的值
    private String getValue(String key_value, String key) {
        int start = key_value.indexOf(key);
        int len = key.length();
        int posd = start + len + 1;
        int end = key_value.indexOf('&', posd);
        if (end == -1) {
            end = key_value.length();
        }
        return key_value.substring(posd, end);
    }
    //授权页面返回的信息
    private String parseData(String url) {
        String access_token = getValue(url, "access_token");
        //当前授权用户的openid
        String openid = getValue(url, "openid");
        String expires_in = getValue(url, "expires_in");
        //token所属用户指定的权限。
        String scope = getValue(url, "scope");
        String refresh_token = getValue(url, "refresh_token");

        StringBuilder json = new StringBuilder("{");
        json.append(appendValue("access_token", access_token));
        json.append(appendValue("openid", openid));
        json.append(appendValue("expires_in", expires_in));
        json.append(appendValue("scope", scope));
        json.append(appendValue("refresh_token", refresh_token));
        int len = json.length();
        json.replace(len - 1, len, "}");
        return json.toString();
    }

    private String appendValue(String key, String value) {
        StringBuilder ret = new StringBuilder("\"");
        ret.append(key).append("\":\"").append(value).append("\",");
        return ret.toString();
    }

}
