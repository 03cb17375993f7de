package com.devlomi.fireapp.utils;

import android.content.Context;

public class DimensionUtils {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
