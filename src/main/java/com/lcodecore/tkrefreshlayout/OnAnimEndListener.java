package com.lcodecore.tkrefreshlayout;

/**
 * Told by a header when its finishing animation is over, so the layout can close the header.
 */
public interface OnAnimEndListener {
    void onAnimEnd();
}
