/*
 * Builds a swipe-to-reveal row by moving only the main child's translationX between 0 (closed) and
 * minus the secondary child's width (open). onInterceptTouchEvent waits for a mostly horizontal
 * move beyond the touch slop, then takes the gesture from the parent. onTouchEvent follows the
 * finger within that range and, on release, settles open or closed. The opened flag is the state
 * of record: onLayout reapplies it, and setOpened tells the listener only on a real change.
 */
package com.jalvono.axpert.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row of two children: the first (secondary) stays behind at the end, the second (main) covers
 * it and slides aside on a horizontal swipe to reveal it. A swipe that ends past half of the
 * secondary view's width opens the row, otherwise it closes.
 */
public class SwipeRevealLayout extends FrameLayout {

    interface OnStateChangeListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    /**
     * Distance in pixels a finger must move before it counts as a drag, taken from the device
     * configuration.
     */
    private final int touchSlop;
    private View mainView;
    private View secondaryView;
    private boolean opened;
    private boolean dragging;
    /**
     * Touch-down position and the main view's translation at that moment. Each drag is measured
     * from them, so dragging an open row starts from its open offset.
     */
    private float downX, downY, startTranslation;
    private OnStateChangeListener stateChangeListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the secondary view must be declared first and the main
        // view second.
        secondaryView = getChildAt(0);
        mainView = getChildAt(1);
    }

    /**
     * The row is as tall as the main view; the secondary view is made that tall too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mainView, widthMeasureSpec, heightMeasureSpec);
        int height = mainView.getMeasuredHeight();
        // EXACTLY at the main view's height stretches or shrinks the secondary view to match.
        measureChild(secondaryView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(mainView.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps an open row at the current secondary width after each relayout.
        mainView.setTranslationX(opened ? -secondaryView.getWidth() : 0);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        setOpened(true);
    }

    public void close() {
        setOpened(false);
    }

    void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    private void setOpened(boolean open) {
        mainView.setTranslationX(open ? -secondaryView.getWidth() : 0);
        // The translation is set even without a change, so open() on an open row snaps it back
        // after a partial drag. The listener fires only on an actual change.
        if (opened != open) {
            opened = open;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(this, open);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = mainView.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Needs more horizontal than vertical movement, so vertical scrolls stay with the
                // parent list.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With a 200 px secondary view, a closed row dragged 150 px left gives -150. A 300 px drag
        // clamps to -200, and a rightward drag from closed clamps to 0.
        float translation = Math.max(-secondaryView.getWidth(), Math.min(0, startTranslation + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mainView.setTranslationX(translation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With 200 px, a release at -150 opens the row (below -100) and a release at -80
                // closes it.
                setOpened(translation < -secondaryView.getWidth() / 2f);
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
