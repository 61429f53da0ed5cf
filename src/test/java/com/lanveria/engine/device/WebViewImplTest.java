/*
 * Exercises the web view layer on the app's activity. Creation adds a FrameLayout holding a
 * WebView to the content view, and the setters move, hide and clip it. Page callbacks, JavaScript
 * bridge calls, the close button and pull-to-refresh reach the engine as nativeEvent and
 * nativeJsCall calls recorded by Engine. Each step is followed by drain, which runs queued UI work
 * and then the Lua thread, before its checks.
 */
package com.lanveria.engine.device;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewImplTest extends AppTest {
    /**
     * Turns every recorded nativeEvent call into "first argument:second argument", so a list such
     * as [7:0, 7:1] reads as the id given to create and an event code, in call order.
     */
    private static List<String> events() {
        List<String> found = new ArrayList<String>();
        for (Engine.Call call : Engine.calls("WebViewImpl", "nativeEvent")) {
            found.add(call.args[0] + ":" + call.args[1]);
        }
        return found;
    }

    /**
     * Sends one touch at x 50 and the given y, stamped with the current uptime, and returns
     * whether the view handled it.
     */
    private static boolean dispatch(View view, int action, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    @Test
    public void loadShowsPageInLayerAndReportsEvents() throws Exception {
        // Arguments are the id 7, then left, top, width and height, and the margins and size
        // asserted below come straight from them.
        WebViewImpl.WebViewParam param = WebViewImpl.create(7, 10, 20, 300, 400);
        WebViewImpl.loadUrl(param, "http://host/page");
        drain();
        WebView webview = param.webview;
        ShadowWebView shadow = shadowOf(webview);
        assertEquals("http://host/page", shadow.getLastLoadedUrl());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) param.layout.getLayoutParams();
        assertEquals(new Rect(10, 20, 300, 400), new Rect(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals(activity.findViewById(android.R.id.content), param.layout.getParent());
        assertEquals(param.layout, webview.getParent());

        WebViewClient client = shadow.getWebViewClient();
        // Calling the client directly yields code 0 for a finished page and code 1 for a load
        // error, both tagged with id 7.
        client.onPageFinished(webview, "http://host/page");
        client.onReceivedError(webview, -2, "gone", "http://host/page");
        drain();
        assertEquals(List.of("7:0", "7:1"), events());

        WebViewImpl.setRect(param, 1, 2, 30, 40);
        WebViewImpl.setVisible(param, false);
        WebViewImpl.setClipRect(param, true, 3, 4, 20, 30);
        drain();
        lp = (FrameLayout.LayoutParams) param.layout.getLayoutParams();
        assertEquals(new Rect(1, 2, 30, 40), new Rect(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals(View.INVISIBLE, param.layout.getVisibility());
        // Hiding the layout also pauses its WebView.
        assertTrue(shadow.wasOnPauseCalled());
        assertEquals(new Rect(3, 4, 20, 30), webview.getClipBounds());
        // With clipping turned off, the rectangle is ignored and the clip bounds become null.
        WebViewImpl.setClipRect(param, false, 0, 0, 0, 0);
        drain();
        assertNull(webview.getClipBounds());

        WebViewImpl.loadData(param, "<p>hi</p>".getBytes(), "file:///base/");
        drain();
        // param.webview is read anew after loadData, and the earlier shadow reports its WebView
        // destroyed.
        assertEquals("<p>hi</p>", shadowOf(param.webview).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///base/", shadowOf(param.webview).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadow.wasDestroyCalled());

        FrameLayout layout = param.layout;
        // Close detaches the layout and clears param.webview, so the layout is kept in a local
        // first to check its parent.
        WebViewImpl.close(param);
        drain();
        assertNull(layout.getParent());
        assertNull(param.webview);
    }

    @Test
    public void jsBridgeCloseButtonAndLoadingView() throws Exception {
        // The id 4 tags every event and JS call in this test.
        WebViewImpl.WebViewParam param = WebViewImpl.create(4, 0, 0, 200, 200);
        WebViewImpl.enableCloseButton(param, WebViewImpl.TOP_RIGHT, "/none.png", 20, 20);
        WebViewImpl.enableLoadingDialog(param, "/none.png", 10, 10, "wait", 1000);
        WebViewImpl.loadUrl(param, "http://host/");
        drain();
        ShadowWebView shadow = shadowOf(param.webview);
        // The bridge is registered under the name lanveria_webview, and its methods are called
        // here as page script would call them.
        WebViewImpl.JsInterface js = (WebViewImpl.JsInterface) shadow.getJavascriptInterface("lanveria_webview");
        js.call("ping");
        js.close();
        drain();
        // nativeJsCall receives the view id and the raw bytes of the string passed to call.
        assertArrayEquals("ping".getBytes(), (byte[]) Engine.calls("WebViewImpl", "nativeJsCall").get(0).args[1]);
        assertEquals(4, Engine.calls("WebViewImpl", "nativeJsCall").get(0).args[0]);
        // close on the bridge reports event code 2.
        assertEquals(List.of("4:2"), events());

        // Child 1 of the layout holds the close button as its first child, and a full down and up
        // on it reports code 2 again.
        View button = ((ViewGroup) param.layout.getChildAt(1)).getChildAt(0);
        dispatch(button, MotionEvent.ACTION_DOWN, 1);
        dispatch(button, MotionEvent.ACTION_UP, 1);
        drain();
        assertEquals(List.of("4:2", "4:2"), events());

        // Child 2 is the loading view, and close_loading removes it, leaving two children.
        assertTrue(param.layout.getChildAt(2) instanceof RelativeLayout);
        js.close_loading();
        drain();
        assertEquals(2, param.layout.getChildCount());

        WebViewImpl.loadUrl(param, "http://host/");
        drain();
        shadowOf(param.webview).getWebViewClient().onPageFinished(param.webview, "http://host/");
        // After the page finishes, the loading view stays for 999 ms and is gone at 1000 ms, the
        // duration given to enableLoadingDialog.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(3, param.layout.getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, param.layout.getChildCount());

        WebViewImpl.callJs(param, "onData", "it's \"x\"\n".getBytes());
        drain();
        // The bytes become one double-quoted argument of a javascript: URL: double quotes and the
        // newline are backslash-escaped, and the apostrophe is kept.
        assertEquals("javascript:onData(\"it's \\\"x\\\"\\n\")", shadowOf(param.webview).getLastEvaluatedJavascript());
        // file pages read no other files through scripts
        assertFalse(param.webview.getSettings().getAllowFileAccessFromFileURLs()
                || param.webview.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void imagesBlockedOffWifiWhenAsked() throws Exception {
        // The active network is set to mobile, not Wi-Fi, before the view is created.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WebViewImpl.WebViewParam param = WebViewImpl.create(1, 0, 0, 100, 100);
        WebViewImpl.loadUrl(param, "http://host/");
        drain();
        // Without enableLoadImage, network images load even on mobile.
        assertFalse(param.webview.getSettings().getBlockNetworkImage());
        WebViewImpl.enableLoadImage(param, 1);
        WebViewImpl.loadUrl(param, "http://host/");
        drain();
        // After enableLoadImage(param, 1), a load on mobile blocks network images, and the next
        // load after the switch to Wi-Fi unblocks them.
        assertTrue(param.webview.getSettings().getBlockNetworkImage());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WebViewImpl.loadUrl(param, "http://host/");
        drain();
        assertFalse(param.webview.getSettings().getBlockNetworkImage());
    }

    @Test
    public void pullPastHeaderRefreshes() throws Exception {
        WebViewImpl.WebViewParam param = WebViewImpl.create(9, 0, 0, 300, 600);
        // A real 4x4 PNG is written for the pull icon; the release icon gets the path /none.png,
        // and the release state below shows no drawable.
        File up = new File(activity.getCacheDir(), "up.png");
        try (FileOutputStream out = new FileOutputStream(up)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebViewImpl.enableRefresh(param, "pull", "release", up.getPath(), "/none.png", 40, 60, "sub");
        WebViewImpl.loadUrl(param, "http://host/");
        drain();
        SwipeRefreshLayout swipe = param.swipeLayout;
        param.webview.setOnTouchListener((v, e) -> true); // a page takes touches, as on a device
        HeaderView header = (HeaderView) swipe.getChildAt(0);
        // The header starts hidden above the content, translated up by its own height h, which is
        // at least 60.
        int h = header.getHeight();
        assertTrue(h >= 60);
        assertEquals(-h, header.getTranslationY(), 0);
        TextView title = (TextView) ((ViewGroup) header.getChildAt(1)).getChildAt(0);

        dispatch(param.layout, MotionEvent.ACTION_DOWN, 10);
        dispatch(param.layout, MotionEvent.ACTION_MOVE, 40);
        // Down at 10 and then to 10 + h/2 is a drag of h/2, short of h, so the title shows pull,
        // the icon is set and the WebView follows by h/2.
        dispatch(param.layout, MotionEvent.ACTION_MOVE, 10 + h / 2);
        assertEquals("pull", title.getText().toString());
        assertNotNull(((ImageView) header.getChildAt(0)).getDrawable());
        assertEquals(h / 2, param.webview.getTranslationY(), 0);
        dispatch(param.layout, MotionEvent.ACTION_UP, 10 + h / 2);
        drain();
        // Releasing short of the header height springs the WebView back to 0 and reports no event.
        assertEquals(0, param.webview.getTranslationY(), 0);
        assertEquals(List.of(), events());

        dispatch(param.layout, MotionEvent.ACTION_DOWN, 10);
        dispatch(param.layout, MotionEvent.ACTION_MOVE, 40);
        dispatch(param.layout, MotionEvent.ACTION_MOVE, 20 + h);
        assertEquals("release", title.getText().toString());
        assertNull(((ImageView) header.getChildAt(0)).getDrawable());
        // A drag of 10 + h passes the header height, so the title reads release, the icon is
        // cleared and the header moves from -h to -h + 10 + h = 10.
        assertEquals(10, header.getTranslationY(), 0);
        dispatch(param.layout, MotionEvent.ACTION_UP, 20 + h);
        drain();
        // A release past the threshold reports code 3 for view 9 and slides the header back to -h.
        assertEquals(List.of("9:3"), events());
        assertEquals(-h, header.getTranslationY(), 0);

        // With the swipe layout disabled, the same long drag neither moves the WebView nor reports
        // a refresh.
        swipe.setEnabled(false);
        dispatch(param.layout, MotionEvent.ACTION_DOWN, 10);
        dispatch(param.layout, MotionEvent.ACTION_MOVE, 40);
        dispatch(param.layout, MotionEvent.ACTION_MOVE, 20 + h);
        dispatch(param.layout, MotionEvent.ACTION_UP, 20 + h);
        drain();
        assertEquals(0, param.webview.getTranslationY(), 0);
        assertEquals(List.of("9:3"), events());
    }
}
