package com.lanveria.engine.device;

import android.view.View;

/**
 * Told by SwipeRefreshLayout how far its header has been pulled; each call gets the header view.
 */
public interface OnPullListener {
    /**
     * Called on each move while the pull is shorter than the header's height.
     */
    void onPulling(View headerView);

    void onCanRefreshing(View headerView);

    void onRefreshing(View headerView);
}
