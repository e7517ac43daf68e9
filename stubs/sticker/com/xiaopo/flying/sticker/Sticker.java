package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the sticker library com.xiaopo.flying:sticker, which no registry serves; written
 * from its callers in this app. A sticker is a drawable, at its own size, that a StickerView draws
 * over its children at (x, y), scaled by scale.
 */
public abstract class Sticker {
    Drawable drawable;
    float x, y, scale = 1f;

    int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /** Draws the sticker with its top left corner at (0, 0), unscaled. */
    void draw(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        return px >= x && py >= y && px <= x + getWidth() * scale && py <= y + getHeight() * scale;
    }
}
