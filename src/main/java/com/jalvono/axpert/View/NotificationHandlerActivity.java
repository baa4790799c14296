/*
 * Immediately forwards to ConnectionListActivity with FROM_ACTIVITY set to "Tweb" and finishes, so
 * it never shows a screen of its own.
 */
package com.jalvono.axpert.View;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationHandlerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ConnectionListActivity.class);
        intent.putExtra("FROM_ACTIVITY","Tweb");
        startActivity(intent);
        finish();
    }
}
