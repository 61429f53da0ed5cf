package com.lanveria.engine.device;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setHeadView(View headView) {
    }

    public void setOnPullListener(OnPullListener listener) {
    }

    public void hideColorProgressBar() {
    }

    public void setRefreshing(boolean refreshing) {
    }
}
