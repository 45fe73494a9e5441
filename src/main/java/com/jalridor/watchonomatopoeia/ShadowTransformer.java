package com.jalridor.watchonomatopoeia;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page effect of the main pager: a page moving off the centre shrinks and its shadow drops; the
 * centred page is shown at full size and full elevation.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_ELEVATION = 8f;

    public ShadowTransformer(ViewPager viewPager, MyFragmentAdapter adapter) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // 0 for the centred page, 1 for a page one whole width (or more) away.
        float offset = Math.min(1f, Math.abs(position));
        // Worked example: position -0.5 gives offset 0.5, scale 0.9 and elevation 4; at 1 or
        // beyond, scale 0.8 and elevation 0.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Elevation falls in step with scale.
        page.setElevation(MAX_ELEVATION * (1f - offset));
    }
}
