/*
 * Wraps its first child in a pull-to-refresh frame. After inflation it adds an extra head frame, a
 * zero-height header frame at the top and a zero-height footer frame at the bottom. Interception
 * passes a downward drag to onTouchEvent only when refresh is enabled, no refresh is running and
 * the content is at its top; each move then feeds the AnimProcessor, and the release decides
 * between refreshing and springing back. The inner CoContext gives the processor sizes, views and
 * state, and forwards its callbacks to the header view and refresh listener.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container around its one content child. A downward drag at the content's top
 * opens the header; the AnimProcessor moves header and content and asks back through CoContext.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private View mChildView;
    private FrameLayout mHeadLayout, mBottomLayout, mExtraHeadLayout;
    private IHeaderView mHeadView;
    private RefreshListenerAdapter refreshListener;
    /**
     * Pixel sizes from dp at construction: on a density-2 screen the head is 160 px and the
     * maximum head 320 px.
     */
    private final int mHeadHeight, mMaxHeadHeight, mBottomHeight, mMaxBottomHeight, mOverScrollHeight, mTouchSlop;
    private boolean enableRefresh = true, enableLoadmore = true, isRefreshing, isLoadingMore;
    private float mTouchY;
    /**
     * Declared before animProcessor because field initializers run in order and the processor
     * keeps this reference.
     */
    private final CoContext cp = new CoContext();
    private final AnimProcessor animProcessor = new AnimProcessor(cp);

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = (int) (80 * density);
        mMaxHeadHeight = (int) (160 * density);
        mBottomHeight = (int) (60 * density);
        mMaxBottomHeight = (int) (120 * density);
        mOverScrollHeight = (int) (80 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken as child 0; the frames added next come after it, so FrameLayout draws them above
        // the content.
        mChildView = getChildAt(0);
        mExtraHeadLayout = new FrameLayout(getContext());
        addView(mExtraHeadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mHeadLayout = new FrameLayout(getContext());
        addView(mHeadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        mBottomLayout = new FrameLayout(getContext());
        addView(mBottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        animProcessor.init();
    }

    /**
     * Needs onFinishInflate to have run, since mHeadLayout is created there; a null header is
     * ignored and the old one kept.
     */
    public void setHeaderView(IHeaderView headerView) {
        if (headerView == null) return;
        mHeadLayout.removeAllViewsInLayout();
        mHeadLayout.addView(headerView.getView());
        mHeadView = headerView;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /**
     * Starts a refresh: the header opens to its height, then onRefresh is called.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                // The isRefreshing check runs when the posted task runs, and isRefreshing turns
                // true only once the opening animation ends.
                if (!isRefreshing) animProcessor.animHeadToRefresh();
            }
        });
    }

    /**
     * Finishes a refresh: the header shows its result, then closes.
     */
    public void finishRefreshing() {
        // Needs a header view: with none set it returns at once and isRefreshing keeps its value.
        if (mHeadView == null) return;
        mHeadView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                // Cleared before the close animation starts, so a new pull can begin while the
                // header is still closing.
                isRefreshing = false;
                animProcessor.animHeadBack();
            }
        });
    }

    private boolean canPull() {
        // canScrollVertically(-1) is true while the content can still scroll up, that is, while it
        // is not at its top.
        return enableRefresh && !isRefreshing && !mChildView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down event is only recorded and never intercepted, so the child keeps the
            // gesture until a pull is detected.
            mTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Intercepts once the finger is more than the touch slop below the start: start 100
            // with slop 16 intercepts at 117; upward moves never do.
            return ev.getY() - mTouchY > mTouchSlop && canPull();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                // Returning true keeps the rest of the gesture coming here when no child took the
                // down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    // The drag is clamped to between 0 and twice the maximum head height before
                    // the processor damps it.
                    animProcessor.scrollHeadByMove(Math.max(0, Math.min(ev.getY() - mTouchY, mMaxHeadHeight * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // canPull is checked again, so a release during a running refresh is ignored.
                if (canPull()) animProcessor.handlePullDownRelease();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * What the animation processor reads and calls back. Loading more, flings and over-scroll
     * bounces are not used by this app: their members only keep their state.
     */
    public class CoContext {
        /**
         * Each lock keeps a second bounce on its side from starting while one runs.
         */
        private boolean overScrollTopLocked, overScrollBottomLocked;

        public int getMaxHeadHeight() { return mMaxHeadHeight; }

        public int getHeadHeight() { return mHeadHeight; }

        public int getMaxBottomHeight() { return mMaxBottomHeight; }

        public int getOverScrollHeight() { return mOverScrollHeight; }

        public int getTouchSlop() { return mTouchSlop; }

        public View getContent() { return mChildView; }

        public View getHeader() { return mHeadLayout; }

        public View getFooter() { return mBottomLayout; }

        public View getExtraHead() { return mExtraHeadLayout; }

        public void onPullingDown(float offsetY) {
            // Passes a fraction of the head height: 120 px over a 160 px head is 0.75.
            if (mHeadView != null) mHeadView.onPullingDown(offsetY / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        }

        public void onPullDownReleasing(float offsetY) {
            if (mHeadView != null) mHeadView.onPullReleasing(offsetY / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        }

        public void onPullingUp(float offsetY) {
        }

        public void onPullUpReleasing(float offsetY) {
        }

        public void setRefreshing(boolean refreshing) { isRefreshing = refreshing; }

        public void setLoadingMore(boolean loadingMore) { isLoadingMore = loadingMore; }

        public void onRefresh() {
            // The header's animation starts before the refresh listener is told.
            if (mHeadView != null) mHeadView.startAnim(mMaxHeadHeight, mHeadHeight);
            if (refreshListener != null) refreshListener.onRefresh(TwinklingRefreshLayout.this);
        }

        public void onLoadMore() {
        }

        public boolean isFloatRefresh() { return false; }

        public boolean isPureScrollMode() { return false; }

        public boolean isOverScrollTopShow() { return true; }

        public boolean isOverScrollBottomShow() { return enableLoadmore; }

        public boolean isExtraHeadLocked() { return false; }

        public boolean autoLoadMore() { return false; }

        public void onHeadHideStart() {
        }

        public void onHeadHideEnd() {
        }

        public void onBottomHideStart() {
        }

        public void onBottomHideEnd() {
        }

        public boolean isOverScrollTopLocked() { return overScrollTopLocked; }

        public void lockOverScrollTop() { overScrollTopLocked = true; }

        public void onOverScrollTopStart() {
        }

        public void releaseOverScrollTop() { overScrollTopLocked = false; }

        public boolean isOverScrollBottomLocked() { return overScrollBottomLocked; }

        public void onOverScrollBottomStart() {
        }

        public void lockOverScrollBottom() { overScrollBottomLocked = true; }

        public void releaseOverScrollBottom() { overScrollBottomLocked = false; }

        public void startLoadMore() {
        }
    }
}
