/*
 * Opens the URL from the "URL" extra in a Trusted Web Activity, and closes at once when no URL was
 * given.
 */
package com.jalvono.axpert.View;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.jalvono.axpert.R;
import com.google.androidbrowserhelper.trusted.TwaLauncher;

public class TWA_Activity extends AppCompatActivity {

    String url;
    private boolean serviceBound = false;
    Uri uriToLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twa);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("URL")) {
                // url stays null when there are no extras or the key is absent, and the posted
                // runnable checks for that.
                url = bundle.getString("URL");
            }
        }

        Handler handler = new Handler();
        // The launch is posted to this thread's message queue, so it runs after onCreate has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without the "URL" extra there is nothing to open, so the screen closes.
                if (url == null) {
                    finish();
                    return;
                }
                uriToLaunch = Uri.parse(url);

                final TrustedWebActivityIntentBuilder intentBuilder =
                        new TrustedWebActivityIntentBuilder(uriToLaunch)
                                .setToolbarColor(getResources().getColor(R.color.colorPrimary));

                // This activity is not finished after the launch, so it stays beneath the web
                // content.
                new TwaLauncher(TWA_Activity.this).launch(intentBuilder.getUri());
            }
        });
    }
}
