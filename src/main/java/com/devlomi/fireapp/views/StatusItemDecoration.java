/*
 * Reserves and paints a header strip above at most two rows of a RecyclerView. updateHeaders
 * stores the two adapter positions and their titles. getItemOffsets asks getTitle whether a row
 * has a title and, if it does, pushes the row down by headerHeight. onDraw asks getTitle the same
 * question for every attached child and paints a background and the title into that gap. Because
 * both passes go through getTitle, the reserved space and the painted strip agree as long as the
 * stored values don't change between layout and draw.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.paki.fireapp.R;

/**
 * Draws the section headers of the status list: headerTitle above the row at firstUnseenIndex and
 * viewedTitle above the row at lastSeenIndex. An index of -1 draws no header.
 */
public class StatusItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerHeight;
    private final int textPadding;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private int firstUnseenIndex = -1;
    private int lastSeenIndex = -1;
    private String headerTitle;
    private String viewedTitle;

    public StatusItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // dp values are converted to pixels and truncated. At density 2.0 the header is 64 px tall
        // and the text inset is 32 px.
        headerHeight = (int) (32 * density);
        textPadding = (int) (16 * density);
        // scaledDensity makes the text size follow the user's font scale as well as the screen
        // density.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(context, R.color.status_header_text));
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.status_header_background));
    }

    /**
     * Only stores the values. Rows already laid out keep their old offsets until the list lays out
     * and redraws again. Passing -1 turns a header off, because getTitle returns null for
     * NO_POSITION before comparing with either index.
     */
    public void updateHeaders(int firstUnseenIndex, int lastSeenIndex, String headerTitle, String viewedTitle) {
        this.firstUnseenIndex = firstUnseenIndex;
        this.lastSeenIndex = lastSeenIndex;
        this.headerTitle = headerTitle;
        this.viewedTitle = viewedTitle;
    }

    private String getTitle(int position) {
        if (position == RecyclerView.NO_POSITION) return null;
        // This check comes first, so if both indices name the same row, that row gets headerTitle.
        if (position == firstUnseenIndex) return headerTitle;
        if (position == lastSeenIndex) return viewedTitle;
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top edge gets space. A row whose adapter position is unknown, such as one being
        // removed, gets no offset.
        outRect.set(0, getTitle(parent.getChildAdapterPosition(view)) != null ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String title = getTitle(parent.getChildAdapterPosition(child));
            if (title == null) continue;
            // The strip fills the gap above the child, from the child's top minus headerHeight
            // down to the child's top, and spans the list width inside its padding.
            int top = child.getTop() - headerHeight;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), child.getTop(), backgroundPaint);
            // ascent is negative, so this centres the text in the strip. Example: with a 64 px
            // header, ascent -26 and descent 7, the baseline is top + (64 - 7 + 26) / 2 = top +
            // 41.5. The glyphs then run from 15.5 to 48.5, which is centred on 32.
            float baseline = top + (headerHeight - textPaint.descent() - textPaint.ascent()) / 2;
            c.drawText(title, parent.getPaddingLeft() + textPadding, baseline, textPaint);
        }
    }
}
