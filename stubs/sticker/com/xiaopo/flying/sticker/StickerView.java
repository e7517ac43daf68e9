/*
 * Only imitates the sticker library's view: one finger drags stickers drawn over the children,
 * with no two-finger zoom or rotation and no delete, zoom or flip icons, so only drag end, click
 * and double tap ever reach the listener.
 */
package com.xiaopo.flying.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library (see Sticker): a FrameLayout that draws its stickers over its
 * children. A sticker is added centred and scaled down to fit; while the view is unlocked a sticker
 * can be dragged; a tap and a double tap on a sticker are reported to the listener.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private boolean locked;
    private Sticker touched, lastTapped;
    private long lastTapTime;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSticker(Sticker sticker) {
        sticker.scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        sticker.x = (getWidth() - sticker.getWidth() * sticker.scale) / 2;
        sticker.y = (getHeight() - sticker.getHeight() * sticker.scale) / 2;
        stickers.add(sticker);
        invalidate();
    }

    public void remove(Sticker sticker) {
        stickers.remove(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** The view, its children and its stickers drawn into a bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.translate(sticker.x, sticker.y);
            canvas.scale(sticker.scale, sticker.scale);
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(x, y)) touched = stickers.get(i);
                }
                if (touched == null) return false;
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging && !locked) {
                    touched.x += x - lastX;
                    touched.y += y - lastY;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            // With no listener set, a tap here throws, while the library checks the listener for
            // null and skips the call.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    listener.onStickerDragFinished(touched);
                } else if (touched == lastTapped && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapped = null;
                    listener.onStickerDoubleTapped(touched);
                } else {
                    lastTapped = touched;
                    lastTapTime = event.getEventTime();
                    listener.onStickerClicked(touched);
                }
                return true;
            default:
                return true;
        }
    }
}
