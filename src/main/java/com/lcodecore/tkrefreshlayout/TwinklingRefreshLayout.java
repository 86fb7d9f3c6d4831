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
 * opens the header; the animation processor (the top-level a_2) moves header and content and asks
 * back through the inner a_2.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private View mChildView;
    private FrameLayout mHeadLayout, mBottomLayout, mExtraHeadLayout;
    private IHeaderView mHeadView;
    private RefreshListenerAdapter refreshListener;
    private final int mHeadHeight, mMaxHeadHeight, mBottomHeight, mMaxBottomHeight, mOverScrollHeight, mTouchSlop;
    private boolean enableRefresh = true, enableLoadmore = true, isRefreshing, isLoadingMore;
    private float mTouchY;
    private final a_2 cp = new a_2();
    private final com.lcodecore.tkrefreshlayout.a_2 animProcessor = new com.lcodecore.tkrefreshlayout.a_2(cp);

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
        mChildView = getChildAt(0);
        mExtraHeadLayout = new FrameLayout(getContext());
        addView(mExtraHeadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mHeadLayout = new FrameLayout(getContext());
        addView(mHeadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        mBottomLayout = new FrameLayout(getContext());
        addView(mBottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        animProcessor.a();
    }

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
    public void a() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing) animProcessor.d();
            }
        });
    }

    /**
     * Finishes a refresh: the header shows its result, then closes.
     */
    public void b() {
        if (mHeadView == null) return;
        mHeadView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                isRefreshing = false;
                animProcessor.e();
            }
        });
    }

    private boolean canPull() {
        return enableRefresh && !isRefreshing && !mChildView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - mTouchY > mTouchSlop && canPull();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    animProcessor.a(Math.max(0, Math.min(ev.getY() - mTouchY, mMaxHeadHeight * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (canPull()) animProcessor.b();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * What the animation processor reads and calls back. Loading more, flings and over-scroll
     * bounces are not used by this app: their members only keep their state.
     */
    public class a_2 {
        private boolean overScrollTop, overScrollBottom;

        public int c() { return mMaxHeadHeight; }

        public int d() { return mHeadHeight; }

        public int e() { return mMaxBottomHeight; }

        public int f() { return mOverScrollHeight; }

        public int l() { return mTouchSlop; }

        public View h() { return mChildView; }

        public View i() { return mHeadLayout; }

        public View j() { return mBottomLayout; }

        public View v() { return mExtraHeadLayout; }

        public void a(float offsetY) {
            if (mHeadView != null) mHeadView.onPullingDown(offsetY / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        }

        public void c(float offsetY) {
            if (mHeadView != null) mHeadView.onPullReleasing(offsetY / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        }

        public void b(float offsetY) {
        }

        public void d(float offsetY) {
        }

        public void a(boolean refreshing) { isRefreshing = refreshing; }

        public void b(boolean loadingMore) { isLoadingMore = loadingMore; }

        public void L() {
            if (mHeadView != null) mHeadView.startAnim(mMaxHeadHeight, mHeadHeight);
            if (refreshListener != null) refreshListener.onRefresh(TwinklingRefreshLayout.this);
        }

        public void M() {
        }

        public boolean G() { return false; }

        public boolean I() { return false; }

        public boolean J() { return true; }

        public boolean K() { return enableLoadmore; }

        public boolean u() { return false; }

        public boolean H() { return false; }

        public void O() {
        }

        public void s() {
        }

        public void P() {
        }

        public void t() {
        }

        public boolean o() { return overScrollTop; }

        public void m() { overScrollTop = true; }

        public void Q() {
        }

        public void n() { overScrollTop = false; }

        public boolean r() { return overScrollBottom; }

        public void R() {
        }

        public void p() { overScrollBottom = true; }

        public void q() { overScrollBottom = false; }

        public void x() {
        }
    }
}
