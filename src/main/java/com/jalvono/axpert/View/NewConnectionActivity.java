/*
 * Shows a first-run screen with a three-picture slider and a button that starts
 * ConnectToAppActivity. The screen never calls finish, so it stays on the back stack beneath the
 * connection screen.
 */
package com.jalvono.axpert.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvono.axpert.R;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class NewConnectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_connection);
        Button btn_add_connection = findViewById(R.id.btn_add_new_connection);

        ImageSlider imageSlider = findViewById(R.id.image_slider);

        // The slides show in the order they are added to this list.
        List<SlideModel> slideModels = new ArrayList<>();

        slideModels.add(new SlideModel(R.drawable.on,null));
        slideModels.add(new SlideModel(R.drawable.tw,null));
        slideModels.add(new SlideModel(R.drawable.tt,null));

        // ScaleTypes.FIT is applied to every slide in the list, not set per image.
        imageSlider.setImageList(slideModels, ScaleTypes.FIT);

        btn_add_connection.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // No extras are passed, and this activity is not finished, so Back from
                        // the connection screen returns here.
                        Intent intent = new Intent(NewConnectionActivity.this, ConnectToAppActivity.class);
                        startActivity(intent);
                    }
                });
    }
}
