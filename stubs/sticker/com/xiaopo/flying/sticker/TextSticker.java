package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Stand-in for the sticker library (see Sticker): a text drawn over a background drawable, whose
 * size is the sticker's size. resizeText picks the largest text size between the minimum and the
 * maximum at which the text fits into that size.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize, minTextSize;

    public TextSticker(Context context) {
        this.context = context;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setMaxTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
    }

    /** In scaled pixels, as TextView.setTextSize(float). */
    public void setMinTextSize(float size) {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    public void resizeText() {
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size - 1 >= minTextSize && layout().getHeight() > getHeight()) {
            paint.setTextSize(--size);
        }
    }

    private StaticLayout layout() {
        return new StaticLayout(text, paint, getWidth(), alignment, 1f, 0f, false);
    }

    @Override
    void draw(Canvas canvas) {
        super.draw(canvas);
        StaticLayout layout = layout();
        canvas.save();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
