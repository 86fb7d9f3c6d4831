package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Refresh header
 */
public interface c {

    View getView();

    void startAnim(float maxHeadHeight, float headHeight);

    /**
     * Pull and release callbacks both receive the fraction and both heights.
     */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void onFinish(d result);

    void reset();
}
