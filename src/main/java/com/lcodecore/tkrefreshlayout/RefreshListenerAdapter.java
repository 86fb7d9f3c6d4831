package com.lcodecore.tkrefreshlayout;

/**
 * Listener of a TwinklingRefreshLayout; onRefresh runs once the header has opened.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
