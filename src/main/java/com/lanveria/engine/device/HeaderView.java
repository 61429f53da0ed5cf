package com.lanveria.engine.device;

import android.content.Context;
import android.widget.LinearLayout;

public class HeaderView extends LinearLayout {
    public WebViewImpl.WebViewParam param;

    public HeaderView(Context context) {
        super(context);
    }

    public static HeaderView create(WebViewImpl.WebViewParam param) {
        HeaderView view = new HeaderView(Device.getActivity());
        view.param = param;
        return view;
    }

    public void update(boolean pulling) {
    }
}
