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
public class a_2 {
    // header animating to its refresh height
    private boolean c = false;
    // header animating back to zero height
    private boolean d = false;
    // footer animating to its load height
    private boolean e = false;
    // footer animating back to zero height
    private boolean f = false;
    // header hidden by a fling
    private boolean g = false;
    // footer hidden by a fling
    private boolean h = false;
    // header over-scroll bounce running
    private boolean i = false;
    // footer over-scroll bounce running
    private boolean j = false;


    private TwinklingRefreshLayout.a_2 a;
    private DecelerateInterpolator b;

    public a_2(TwinklingRefreshLayout.a_2 refreshLayout) {
        this.a = refreshLayout;
        b = new DecelerateInterpolator(8);
    }

    public void a() {
    }

    /**
     * Damps the raw drag. With a drag of 400 and a.c() of 400 the fraction is 0.5, which the
     * factor-8 curve maps to about 1, so the header grows to about 200. Height takes the absolute
     * value; translation keeps the sign.
     */
    public void a(float offsetY) {
        //使用了插值器
        offsetY = b.getInterpolation(offsetY / a.c() / 2) * offsetY / 2;

        final View headerView = a.i();
        if (headerView.getVisibility() != View.VISIBLE) {
            headerView.setVisibility(View.VISIBLE);
        }
        // When a.I() holds, the header is hidden again but its height still follows the drag.
        if (a.I()) {
            headerView.setVisibility(View.GONE);
        }
        headerView.getLayoutParams().height = (int) Math.abs(offsetY);
        headerView.requestLayout();
        // Content and a.v() move only when a.G() is false.
        if (!a.G()) {
            a.h().setTranslationY(offsetY);
            c((int) offsetY);
        }
        a.a(offsetY);
    }

    public void b(float offsetY) {
        //使用了插值器
        offsetY = b.getInterpolation(offsetY / a.e() / 2) * offsetY / 2;

        final View footerView = a.j();
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        if (a.I()) {
            footerView.setVisibility(View.GONE);
        }
        footerView.getLayoutParams().height = (int) Math.abs(offsetY);
        footerView.requestLayout();
        // Unlike the header, the footer always shifts the content, upward by the damped offset.
        a.h().setTranslationY(-offsetY);
        a.b(-offsetY);
    }


    /**
     * On release, a header height of at least a.d() - a.l() runs d(); anything shorter, or any
     * release while a.I() holds, springs back to 0.
     */
    public void b() {

        // 松开的时候刷新或者回弹
        if (!a.I() && h() >= a.d() - a.l()) {
            d();
        } else {
            e();
        }
    }

    /**
     * Same rule for the footer, measured against a.e().
     */
    public void c() {
        if (!a.I() && i() >= a.e() - a.l()) {
            f();
        } else {
            g();
        }
    }

    private int h() {
        return a.i().getLayoutParams().height;
    }

    private int i() {
        return a.j().getLayoutParams().height;
    }

    /**
     * Shared by d(), e() and the header fling; every frame writes the animated value into header
     * height and content translation.
     */
    private ValueAnimator.AnimatorUpdateListener k = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final View headerView = a.i();
            final int value = (int) valueAnimator.getAnimatedValue();
            headerView.getLayoutParams().height = value;
            headerView.requestLayout();



            if (!a.G()) {
                a.h().setTranslationY(value);
                c(value);
            }

            a.c(value);
        }
    };

    private ValueAnimator.AnimatorUpdateListener l = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final View footerView = a.j();
            final int value = (int) valueAnimator.getAnimatedValue();
            footerView.getLayoutParams().height = value;
            footerView.requestLayout();
            a.h().setTranslationY(-value);
            a.d(value);
        }
    };


    /**
     * a.L() runs only after the animation ends and c has been cleared.
     */
    public void d() {
        c = true;
        a(h(), a.d(),
                k, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        c = false;
                        a.a(true);
                        a.L();

                    }
                });
    }

    public void  e() {
        d = true;
        a(h(), 0,
                k, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        d = false;
                    }
                });
    }

    public void  f() {
        e = true;
        a(i(), a.e(),
                l, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        e = false;
                        a.b(true);
                        a.M();
                    }
                });
    }

    public void g() {
        f = true;
        a(i(), 0,
                l, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        f = false;

                    }
                });
    }

    /**
     * Slow flings, including zero velocity, are raised to 8000, so the division is always defined.
     * Duration is height*1000/velocity*5: 200 at 8000 gives 125 ms.
     */
    public void a(int velocityY) {
        g = true;

        a.O();
        velocityY = Math.abs(velocityY);
        if (velocityY < 5000) {
            velocityY = 8000;
        }
        int duration = Math.abs(h() * 1000 / velocityY) * 5;

        a(h(), 0, duration,
                k, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                       g = false;

                        a.s();
                    }
                });
    }

    public void b(int velocityY) {
        h = true;
        a.P();
        velocityY = Math.abs(velocityY);
        if (velocityY < 5000) {
            velocityY = 8000;
        }
        // Multiplies before dividing, so rounding differs from the header: 150 at 8000 gives 93 ms
        // here and 90 there.
        int duration = i() * 5 * 1000 / velocityY;

        a(i(), 0, duration,
                l, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        h = false;
                        a.t();
                    }
                });
    }

    /**
     * The header height follows only when a.J() holds; otherwise the header is hidden and only the
     * content moves.
     */
    private ValueAnimator.AnimatorUpdateListener m = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int value = (int) valueAnimator.getAnimatedValue();
            if (a.J()) {
                final View headerView = a.i();
                headerView.getLayoutParams().height = value;
                headerView.requestLayout();
            }  else {
                a.i().setVisibility(View.GONE);
            }
            a.h().setTranslationY(value);
            c(value);
            a.c((float) value);
        }
    };

    private ValueAnimator.AnimatorUpdateListener n = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            int value = (int) valueAnimator.getAnimatedValue();
            if (a.K()) {
                final View footerView = a.j();
                footerView.getLayoutParams().height = value;
                footerView.requestLayout();

            } else {
                a.j().setVisibility(View.GONE);
            }
            a.h().setTranslationY(-value);
            a.d(value);
        }
    };

    /**
     * Bounce distance is |offsetY| / limit / 2, truncated and capped at a.f(). Up to 50 takes 115
     * ms out; above that 100 + 0.3 per unit. For example, offsetY 8000 with limit 20 gives 200,
     * 160 ms out and 320 ms back.
     */
    public void a(float offsetY, int limit) {

        if (a.o()) {
            return;
        }
        a.m();
        i = true;
        a.Q();
        offsetY = Math.abs(offsetY / limit / 2);
        int damping = (int) (offsetY);
        damping = damping > a.f() ? a.f() : damping;

        int time;
        if (damping <= 50) {
            time = 115;
        } else {
            time = (int) (100 + damping * 0.3);
        }

        final int finalDamping = damping;
        final int finalTime = time;
        a(0, damping, time,
                m, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The return leg starts only when the outward leg ends; i is cleared and
                        // a.n() called only after both.
                        a(finalDamping, 0, finalTime * 2,
                                m, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        i = false;

                                        a.n();
                                    }
                                });
                    }
                });
    }

    public void b(float offsetY, int limit) {
        if (a.r()) {
            return;
        }
        a.R();

        float ratio = Math.abs(offsetY / limit / 2);
        int damping = (int) ratio;
        damping = damping > a.f() ? a.f() : damping;

        int time;
        if (damping <= 50) {
            time = 115;
        } else {
            time = (int) (100 + damping * 0.3);
        }
        // When a.H() holds no bounce runs and a.x() is called instead. a.R() has already run in
        // either case.
        if (!a.H()) {
            a.p();
            j = true;
            final int finalDamping = damping;
            final int finalTime = time;
            a(0, damping, time,
                    n, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            a(finalDamping, 0, finalTime * 2,
                                    n, new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            j = false;
                                            a.q();
                                        }
                                    });

                        }
                    });
        } else {
            a.x();
        }


    }

    /**
     * Moves a.v() with the header unless a.u() holds.
     */
    private void c(int height) {
        if (!a.u()) {

            a.v().setTranslationY(height);

        }
    }


    /**
     * 使用动画过度动画
     */
    public void a(int from, int to, long duration,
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

    public void a(int from, int to,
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
