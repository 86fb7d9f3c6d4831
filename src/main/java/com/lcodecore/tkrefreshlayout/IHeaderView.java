/*
 * Contract a pull-to-refresh header fulfills: supply its view, follow pulling and releasing,
 * animate, report finishing through a listener, then reset.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Refresh header
 */
public interface IHeaderView {

    View getView();

    void startAnim(float maxHeadHeight, float headHeight);

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener result);

    void reset();
}
