// Stand-in for the image slider library's SlideModel (com.denzcoskun.imageslider, not served).
// Titles are not shown by the stand-in slider.
package com.denzcoskun.imageslider.models;

public class SlideModel {

    private final Integer imageRes;

    public SlideModel(Integer imageRes, String title) {
        this.imageRes = imageRes;
    }

    public Integer getImageRes() {
        return imageRes;
    }
}
