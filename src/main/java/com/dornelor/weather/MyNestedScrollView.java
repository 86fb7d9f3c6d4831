/*
 * Extends NestedScrollView so one outside listener gets every scroll position change, with the new
 * and old horizontal and vertical offsets.
 */
package com.dornelor.weather;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that reports every scroll change to one listener.
 */
public class MyNestedScrollView extends NestedScrollView {

    public interface OnScrollListener {
        void onScrollChange(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener onScrollListener;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new listener replaces the old one; null stops reporting.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the change first, then the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChange(l, t, oldl, oldt);
        }
    }
}
