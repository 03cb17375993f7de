/*
 * Gives a text view an oval background made from one GradientDrawable that the view keeps.
 * setShapeColor recolours that same drawable in place, and invalidate requests the redraw.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView drawn on a filled oval whose colour is set with setShapeColor.
 */
public class TextViewWithShapeBackground extends AppCompatTextView {

    private final GradientDrawable shape = new GradientDrawable();

    public TextViewWithShapeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
    }

    public void setShapeColor(int color) {
        shape.setColor(color);
        invalidate();
    }
}
