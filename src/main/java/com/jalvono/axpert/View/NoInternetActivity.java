/*
 * Offers a retry when there is no network: refreshConnection, whose View parameter suits a layout
 * click handler, either moves on to ConnectionListActivity or shows a short toast.
 */
package com.jalvono.axpert.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.Util;

public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }

    public void refreshConnection(View view) {
        if (Util.isInternetAvailable(NoInternetActivity.this)) {
            Intent intent = new Intent(this, ConnectionListActivity.class);
            startActivity(intent);
            // Finishing here keeps Back from the connection list from returning to the no-internet
            // screen.
            finish();
        } else {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
        }
    }
}
