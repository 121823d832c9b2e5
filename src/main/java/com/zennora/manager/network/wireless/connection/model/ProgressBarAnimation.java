/*
 * An Animation that applies no transformation of its own; on each frame it sets the gauge's
 * progress instead, so the framework drives timing and interpolation while the view redraws.
 */
package com.zennora.manager.network.wireless.connection.model;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves an ArcProgress from one value to another over the animation's duration.
 */
public class ProgressBarAnimation extends Animation {
    private final ArcProgress progressBar;
    private final float from;
    private final float to;

    public ProgressBarAnimation(ArcProgress progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime runs from 0 to 1; going from 0 to 80, a time of 0.5 gives 40, and the
        // int cast drops any fraction.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
