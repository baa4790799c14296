// Stand-in for the image slider library's ImageSlider (com.denzcoskun.imageslider, not served):
// one ImageView per slide, shown in turn, flipping every few seconds.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.List;

public class ImageSlider extends ViewFlipper {

    private static final int FLIP_INTERVAL_MS = 3000;

    public ImageSlider(Context context) {
        super(context);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageList(List<SlideModel> imageList, ScaleTypes scaleType) {
        removeAllViews();
        for (SlideModel slide : imageList) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType.getScaleType());
            imageView.setImageResource(slide.getImageRes());
            addView(imageView);
        }
        setFlipInterval(FLIP_INTERVAL_MS);
        startFlipping();
    }
}
