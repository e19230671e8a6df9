/*
 * Stand-in for the vendor app's launcher and sign-in screen, which is not rebuilt here. It shows
 * the app name; asked for a sign-in (is_SSO), it signs nobody in and finishes with RESULT_CANCELED.
 */
package com.quavatec.android.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quavatec.android.client.R;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        setContentView(name);
        if (getIntent().getBooleanExtra("is_SSO", false)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
