/*
 * Shows a down-arrow image at the right end of a TextView and adds dpToPx(24) of right padding.
 * The image is scaled to dpToPx(12) wide and two thirds of that high with integer division, e.g.
 * 36 px wide gives 24 px high.
 */
package com.app.vfeed.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.app.vfeed.R;

public class SetArrow {
    public SetArrow(TextView action) {
        Drawable img1 = ContextCompat.getDrawable(action.getContext(), R.drawable.ic_button_down_arrow_white);
        // The drawable must load as a BitmapDrawable, or this cast throws.
        Bitmap bitmap = ((BitmapDrawable) img1).getBitmap();
        int size1 = new PxToDp().dpToPx(action.getContext(), 12);
        int size2 = size1 * 2 / 3;
        img1 = new BitmapDrawable(action.getContext().getResources(), Bitmap.createScaledBitmap(bitmap, size1, size2, true));
        action.setPadding(0, 0, new PxToDp().dpToPx(action.getContext(), 24), 0);
        action.setCompoundDrawablesWithIntrinsicBounds(null, null, img1, null);
    }
}
