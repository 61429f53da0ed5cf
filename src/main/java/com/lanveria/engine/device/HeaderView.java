/*
 * Builds the pull-to-refresh header from a WebViewParam: an image beside a centred column holding
 * a title above a fixed subtitle. Only create sets param, the two drawables and the child views,
 * so update relies on a view made by create rather than by the bare constructor. update(true)
 * shows the up image and title, and update(false) shows the down pair; create leaves the header in
 * the true state.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderView extends LinearLayout {
    public WebViewImpl.WebViewParam param;
    private Drawable imageUp;
    private Drawable imageDown;
    private ImageView image;
    private TextView title;

    public HeaderView(Context context) {
        super(context);
    }

    public static HeaderView create(WebViewImpl.WebViewParam param) {
        HeaderView view = new HeaderView(Device.getActivity());
        view.param = param;
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        // createFromPath returns null for a path it cannot decode, which leaves the image blank in
        // that state.
        view.imageUp = Drawable.createFromPath(param.refreshImageUp);
        view.imageDown = Drawable.createFromPath(param.refreshImageDown);
        view.image = new ImageView(Device.getActivity());
        view.addView(view.image, new LayoutParams(param.refreshImageW, param.refreshImageH));

        LinearLayout texts = new LinearLayout(Device.getActivity());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        view.title = new TextView(Device.getActivity());
        texts.addView(view.title);
        TextView subTitle = new TextView(Device.getActivity());
        subTitle.setText(param.refreshSubTitle);
        texts.addView(subTitle);
        view.addView(texts);
        view.update(true);
        return view;
    }

    public void update(boolean pulling) {
        image.setImageDrawable(pulling ? imageUp : imageDown);
        title.setText(pulling ? param.refreshTitleUp : param.refreshTitleDown);
    }
}
