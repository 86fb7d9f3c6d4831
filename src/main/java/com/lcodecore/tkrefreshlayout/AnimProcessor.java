/*
 * Drives the movement of the refresh layout's header, footer and content. While the finger drags,
 * the layout calls scrollHeadByMove or scrollBottomByMove; on release, handlePullDownRelease or
 * handlePullUpRelease starts a value animation. Each animation frame writes a header or footer
 * height, the content translation and the extra head's translation, then reports progress back
 * through the CoContext. Animations that open to the refresh or load height end by setting the
 * layout's refreshing or loading state and calling its callback. Over-scroll bounces run out and
 * back as two chained animations, guarded by the CoContext's top and bottom locks.
 */
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Sets header and footer heights and content translation for pulls, releases, flings and
 * over-scroll bounces; the boolean fields record which animation is running.
 */
public class AnimProcessor {
    // header animating to its refresh height
    private boolean headToRefresh = false;
    // header animating back to zero height
    private boolean headBack = false;
    // footer animating to its load height
    private boolean bottomToLoad = false;
    // footer animating back to zero height
    private boolean bottomBack = false;
    // header hidden by a fling
    private boolean headHide = false;
    // footer hidden by a fling
    private boolean bottomHide = false;
    // header over-scroll bounce running
    private boolean overScrollTop = false;
    // footer over-scroll bounce running
    private boolean overScrollBottom = false;


    /**
     * The owning layout's accessor: every view, size and callback used here goes through it.
     */
    private TwinklingRefreshLayout.CoContext cp;
    private DecelerateInterpolator interpolator;

    public AnimProcessor(TwinklingRefreshLayout.CoContext cp) {
        this.cp = cp;
        // Factor 8 flattens the curve quickly: input 0.25 already maps to 1 - 0.75^16, about 0.99.
        interpolator = new DecelerateInterpolator(8);
    }

    public void init() {
    }

    /**
     * Damps the raw drag. With a drag of 400 and a max head height of 400 the fraction is 0.5, which the
     * factor-8 curve maps to about 1, so the header grows to about 200. Height takes the absolute
     * value; translation keeps the sign.
     */
    public void scrollHeadByMove(float offsetY) {
        //使用了插值器
        offsetY = interpolator.getInterpolation(offsetY / cp.getMaxHeadHeight() / 2) * offsetY / 2;

        final View headerView = cp.getHeader();
        if (headerView.getVisibility() != View.VISIBLE) {
            // Restores a header left GONE, for example by an over-scroll bounce that hides the top
            // header.
            headerView.setVisibility(View.VISIBLE);
        }
        if (cp.isPureScrollMode()) {
            // Pure scroll mode hides it again at once, so only the content moves.
            headerView.setVisibility(View.GONE);
        }
        headerView.getLayoutParams().height = (int) Math.abs(offsetY);
        headerView.requestLayout();
        // With float refresh on, only the header grows; content and extra head keep their
        // translation.
        if (!cp.isFloatRefresh()) {
            cp.getContent().setTranslationY(offsetY);
            moveExtraHead((int) offsetY);
        }
        // Reports the damped offset, which CoContext turns into a fraction of the head height.
        cp.onPullingDown(offsetY);
    }

    /**
     * Same damping as the header but measured against the maximum bottom height: a 240 drag with a
     * maximum of 240 gives about 120.
     */
    public void scrollBottomByMove(float offsetY) {
        //使用了插值器
        offsetY = interpolator.getInterpolation(offsetY / cp.getMaxBottomHeight() / 2) * offsetY / 2;

        final View footerView = cp.getFooter();
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (cp.isPureScrollMode()) {
            footerView.setVisibility(View.GONE);
        }
        footerView.getLayoutParams().height = (int) Math.abs(offsetY);
        footerView.requestLayout();
        // Unlike the header, the footer always shifts the content, upward by the damped offset.
        cp.getContent().setTranslationY(-offsetY);
        // Reports the negated offset, so an upward pull of 120 is passed on as -120.
        cp.onPullingUp(-offsetY);
    }


    /**
     * On release, a header height of at least the head height less the touch slop refreshes; anything
     * shorter, or any release in pure scroll mode, springs back to 0.
     */
    public void handlePullDownRelease() {

        // 松开的时候刷新或者回弹
        if (!cp.isPureScrollMode() && getHeaderHeight() >= cp.getHeadHeight() - cp.getTouchSlop()) {
            animHeadToRefresh();
        } else {
            animHeadBack();
        }
    }

    /**
     * Compares the footer with the maximum bottom height less the slop, where the header side
     * compares with the plain head height.
     */
    public void handlePullUpRelease() {
        if (!cp.isPureScrollMode() && getFooterHeight() >= cp.getMaxBottomHeight() - cp.getTouchSlop()) {
            animBottomToLoad();
        } else {
            animBottomBack();
        }
    }

    /**
     * Heights are read from the layout params, so a release animation starts from wherever the
     * drag or a running animation left them.
     */
    private int getHeaderHeight() {
        return cp.getHeader().getLayoutParams().height;
    }

    private int getFooterHeight() {
        return cp.getFooter().getLayoutParams().height;
    }

    /**
     * Shared by the head animations and the fling; every frame writes the animated value into header
     * height and content translation.
     */
    private ValueAnimator.AnimatorUpdateListener headListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final View headerView = cp.getHeader();
            // ofInt animators produce Integer values, which this cast unboxes.
            final int value = (int) valueAnimator.getAnimatedValue();
            headerView.getLayoutParams().height = value;
            headerView.requestLayout();



            if (!cp.isFloatRefresh()) {
                cp.getContent().setTranslationY(value);
                moveExtraHead(value);
            }

            // Reported as a release on every frame of every head animation, the fling hide
            // included.
            cp.onPullDownReleasing(value);
        }
    };

    private ValueAnimator.AnimatorUpdateListener bottomListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final View footerView = cp.getFooter();
            final int value = (int) valueAnimator.getAnimatedValue();
            footerView.getLayoutParams().height = value;
            footerView.requestLayout();
            // Unlike headListener, ignores float refresh and never moves the extra head.
            cp.getContent().setTranslationY(-value);
            cp.onPullUpReleasing(value);
        }
    };


    /**
     * Opens from the current header height to the head height, one millisecond per unit of
     * distance, so 300 to 160 takes 140 ms. Refreshing is set and onRefresh called only when the
     * animation ends, so the listener runs once the header is fully open.
     */
    public void animHeadToRefresh() {
        headToRefresh = true;
        animLayout(getHeaderHeight(), cp.getHeadHeight(),
                headListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        headToRefresh = false;
                        cp.setRefreshing(true);
                        cp.onRefresh();

                    }
                });
    }

    /**
     * Closes the header from its current height to 0; the end only clears the flag.
     */
    public void animHeadBack() {
        headBack = true;
        animLayout(getHeaderHeight(), 0,
                headListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        headBack = false;
                    }
                });
    }

    /**
     * Opens the footer to the maximum bottom height, then sets loading-more and calls onLoadMore.
     */
    public void animBottomToLoad() {
        bottomToLoad = true;
        animLayout(getFooterHeight(), cp.getMaxBottomHeight(),
                bottomListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomToLoad = false;
                        cp.setLoadingMore(true);
                        cp.onLoadMore();
                    }
                });
    }

    public void animBottomBack() {
        bottomBack = true;
        animLayout(getFooterHeight(), 0,
                bottomListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomBack = false;

                    }
                });
    }

    /**
     * Slow flings, including zero velocity, are raised to 8000, so the division is always defined.
     * Duration is height*1000/velocity*5: 200 at 8000 gives 125 ms.
     */
    public void animHeadHideByVy(int velocityY) {
        headHide = true;

        // onHeadHideStart comes before the animation starts and onHeadHideEnd after it ends.
        cp.onHeadHideStart();
        velocityY = Math.abs(velocityY);
        // Direction is dropped; fast flings keep their speed, so 10000 with a height of 200 gives
        // 100 ms.
        if (velocityY < 5000) {
            velocityY = 8000;
        }
        int duration = Math.abs(getHeaderHeight() * 1000 / velocityY) * 5;

        animLayout(getHeaderHeight(), 0, duration,
                headListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                       headHide = false;

                        cp.onHeadHideEnd();
                    }
                });
    }

    /**
     * Same velocity handling as the header: direction dropped, anything under 5000 raised to 8000.
     */
    public void animBottomHideByVy(int velocityY) {
        bottomHide = true;
        cp.onBottomHideStart();
        velocityY = Math.abs(velocityY);
        if (velocityY < 5000) {
            velocityY = 8000;
        }
        // Multiplies before dividing, so rounding differs from the header: 150 at 8000 gives 93 ms
        // here and 90 there.
        int duration = getFooterHeight() * 5 * 1000 / velocityY;

        animLayout(getFooterHeight(), 0, duration,
                bottomListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomHide = false;
                        cp.onBottomHideEnd();
                    }
                });
    }

    private ValueAnimator.AnimatorUpdateListener overScrollTopListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int value = (int) valueAnimator.getAnimatedValue();
            // With the top header not shown it is hidden, while the content still moves by the
            // bounce value.
            if (cp.isOverScrollTopShow()) {
                final View headerView = cp.getHeader();
                headerView.getLayoutParams().height = value;
                headerView.requestLayout();
            }  else {
                cp.getHeader().setVisibility(View.GONE);
            }
            cp.getContent().setTranslationY(value);
            moveExtraHead(value);
            // Reported as a pull-down release, so the header view sees the bounce as a release.
            cp.onPullDownReleasing((float) value);
        }
    };

    private ValueAnimator.AnimatorUpdateListener overScrollBottomListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            int value = (int) valueAnimator.getAnimatedValue();
            // The footer shows only while load-more is enabled; otherwise it is hidden and the
            // content still moves up.
            if (cp.isOverScrollBottomShow()) {
                final View footerView = cp.getFooter();
                footerView.getLayoutParams().height = value;
                footerView.requestLayout();

            } else {
                cp.getFooter().setVisibility(View.GONE);
            }
            cp.getContent().setTranslationY(-value);
            cp.onPullUpReleasing(value);
        }
    };

    /**
     * Bounce distance is |offsetY| / limit / 2, truncated and capped at getOverScrollHeight(). Up to 50 takes 115
     * ms out; above that 100 + 0.3 per unit. For example, offsetY 8000 with limit 20 gives 200,
     * 160 ms out and 320 ms back.
     */
    public void animOverScrollTop(float offsetY, int limit) {

        // A bounce still running holds the lock, so a new request is ignored; the lock is freed
        // only when the return animation ends.
        if (cp.isOverScrollTopLocked()) {
            return;
        }
        cp.lockOverScrollTop();
        overScrollTop = true;
        cp.onOverScrollTopStart();
        // With limit 0 the float division gives infinity, which the int cast turns into
        // Integer.MAX_VALUE and the cap lowers to the over-scroll height; 0 over 0 gives NaN,
        // which casts to 0.
        offsetY = Math.abs(offsetY / limit / 2);
        int damping = (int) (offsetY);
        damping = damping > cp.getOverScrollHeight() ? cp.getOverScrollHeight() : damping;

        int time;
        // The branches meet at 50, where 100 + 50 * 0.3 is also 115.
        if (damping <= 50) {
            time = 115;
        } else {
            time = (int) (100 + damping * 0.3);
        }

        // Copied to finals for the listener, which starts the return trip at twice the outward
        // time.
        final int finalDamping = damping;
        final int finalTime = time;
        animLayout(0, damping, time,
                overScrollTopListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animLayout(finalDamping, 0, finalTime * 2,
                                overScrollTopListener, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        overScrollTop = false;

                                        cp.releaseOverScrollTop();
                                    }
                                });
                    }
                });
    }

    public void animOverScrollBottom(float offsetY, int limit) {
        if (cp.isOverScrollBottomLocked()) {
            return;
        }
        // Called once the lock check passes, even when auto load then starts loading instead of
        // bouncing.
        cp.onOverScrollBottomStart();

        float ratio = Math.abs(offsetY / limit / 2);
        int damping = (int) ratio;
        damping = damping > cp.getOverScrollHeight() ? cp.getOverScrollHeight() : damping;

        int time;
        if (damping <= 50) {
            time = 115;
        } else {
            time = (int) (100 + damping * 0.3);
        }
        // With auto load off the footer bounces like the header; with it on, no animation runs and
        // loading starts directly, without taking the lock.
        if (!cp.autoLoadMore()) {
            cp.lockOverScrollBottom();
            overScrollBottom = true;
            final int finalDamping = damping;
            final int finalTime = time;
            animLayout(0, damping, time,
                    overScrollBottomListener, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animLayout(finalDamping, 0, finalTime * 2,
                                    overScrollBottomListener, new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            overScrollBottom = false;
                                            cp.releaseOverScrollBottom();
                                        }
                                    });

                        }
                    });
        } else {
            cp.startLoadMore();
        }


    }

    private void moveExtraHead(int height) {
        // The extra head follows the content translation unless the CoContext reports it locked.
        if (!cp.isExtraHeadLocked()) {

            cp.getExtraHead().setTranslationY(height);

        }
    }


    /**
     * 使用动画过度动画
     */
    public void animLayout(int from, int to, long duration,
                                       ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {

        // Each call starts a fresh decelerating ValueAnimator, so a new animation never cancels
        // one already running.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.addListener(listener);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Equal from and to give a 0 ms animation, which still fires onAnimationEnd, so a header
     * already at head height still starts the refresh.
     */
    public void animLayout(int from, int to,
                               ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.addListener(listener);
        // One millisecond per unit of distance: 300 to 0 takes 300 ms.
        valueAnimator.setDuration((int) (1f * Math.abs(from - to)));
        valueAnimator.start();
    }


}
