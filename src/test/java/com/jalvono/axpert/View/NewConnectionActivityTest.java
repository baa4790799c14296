/*
 * Builds NewConnectionActivity and checks that its image slider holds three ImageView children,
 * drawn from on, tw and tt in that order. It then checks that the add-connection button starts
 * ConnectToAppActivity.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.denzcoskun.imageslider.ImageSlider;
import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewConnectionActivityTest extends AppTest {

    @Test
    public void showsThreeSlidesAndItsButtonOpensConnectToApp() {
        NewConnectionActivity activity = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
        ImageSlider slider = activity.findViewById(R.id.image_slider);
        int[] slides = {R.drawable.on, R.drawable.tw, R.drawable.tt};
        assertEquals(slides.length, slider.getChildCount());
        for (int i = 0; i < slides.length; i++) {
            // Robolectric's drawable shadow records the resource each drawable came from; child
            // order must match the array.
            assertEquals(slides[i], shadowOf(((ImageView) slider.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        activity.findViewById(R.id.btn_add_new_connection).performClick();
        assertEquals(ConnectToAppActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
