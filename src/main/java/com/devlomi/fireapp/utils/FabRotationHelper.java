package com.devlomi.fireapp.utils;

import android.support.annotation.DrawableRes;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * Makes the main button's turn on a page change; the icon is swapped half-way through the turn.
 */
public class FabRotationHelper {

    private static final long DURATION_MS = 300;

    public interface Listener {
        void setFabIcon(@DrawableRes int iconResource);
    }

    private final Listener listener;

    public FabRotationHelper(Listener listener) {
        this.listener = listener;
    }

    public Animation createRotateAnimation(@DrawableRes final int toIcon) {
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
            private boolean iconSet;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (!iconSet && interpolatedTime >= 0.5f) {
                    iconSet = true;
                    listener.setFabIcon(toIcon);
                }
            }
        };
        animation.setDuration(DURATION_MS);
        return animation;
    }
}
