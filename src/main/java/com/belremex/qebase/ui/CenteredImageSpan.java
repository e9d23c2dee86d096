/*
 * Draws a drawable inline in text at the span's x, shifted down so it sits halfway between the
 * line's top and bottom, with the canvas translation undone afterwards so the text drawn after it
 * is not moved.
 */
package com.belremex.qebase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text, centred on the line's height.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Drawable drawable) {
        super(drawable);
        // Bounds are set to the intrinsic size here because draw centres the image using the
        // bounds' height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Example: top 0, bottom 40 and an image 24 high give an offset of (40 - 0 - 24) / 2 = 8,
        // leaving 8 above and 8 below; dividing by 2f keeps a half pixel instead of truncating it.
        canvas.translate(x, top + (bottom - top - drawable.getBounds().height()) / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
