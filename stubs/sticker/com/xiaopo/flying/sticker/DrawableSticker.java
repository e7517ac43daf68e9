package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/** Stand-in for the sticker library (see Sticker): a drawable at its own size. */
public class DrawableSticker extends Sticker {

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }
}
