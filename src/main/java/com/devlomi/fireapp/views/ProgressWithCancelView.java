/*
 * Builds a horizontal progress bar with a cancel icon centred over it, all in code from the
 * constructor. setProgress passes its value straight to the bar, and the view attaches no click
 * handling of its own.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.paki.fireapp.R;

/**
 * Transfer progress (0-100) with a cancel mark over it; the row sets the click listener that cancels.
 */
public class ProgressWithCancelView extends FrameLayout {

    private final ProgressBar progressBar;

    public ProgressWithCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, setProgress takes a percentage, and ProgressBar clamps values outside
        // 0 to 100.
        progressBar.setMax(100);
        // The bar is added first so the cancel icon, added second, draws on top of it.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView cancel = new ImageView(context);
        cancel.setImageResource(R.drawable.ic_cancel_transfer);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
