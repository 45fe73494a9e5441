package com.jalridor.watchonomatopoeia.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view whose drawing surface can be fixed to a given size, so a clip fills the view.
 */
public class FixedTextureVideoView extends VideoView {

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This sizes the surface buffer, not the view; the surface scales that buffer to the view's
     * bounds.
     */
    public void setFixedSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
