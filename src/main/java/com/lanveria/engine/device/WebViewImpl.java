/*
 * Native code drives embedded web views with this class. It fills a WebViewParam per view through
 * the static setters, and loadUrl or loadData then build a fresh WebView on the UI thread inside a
 * positioned FrameLayout. That frame can also hold a close button, a spinning loading view and a
 * pull-to-refresh wrapper. Page results, close and refresh requests go back to native code as
 * nativeEvent codes, and page JavaScript reaches native code through the "lanveria_webview" bridge
 * and nativeJsCall. The setters take effect at the next load. setRect, setVisible, setClipRect,
 * callJs and close act on the view that already exists.
 */
package com.lanveria.engine.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class WebViewImpl {
    /**
     * Shared enclosing instance that the static methods use to construct WebViewParam, because
     * WebViewParam and the other view helpers are inner classes and need a WebViewImpl to belong
     * to.
     */
    private static WebViewImpl s_Impl = new WebViewImpl();
    /**
     * Event codes passed as cmd to nativeEvent: 0 when a page finishes, 1 on a load error, 2 for a
     * close request from the button or the page, and 3 after a pull-to-refresh.
     */
    public static final int EVENT_REFRESH = 3;
    private static final int EVENT_CLOSE = 2;
    private static final int EVENT_LOAD_FAILED = 1;
    private static final int EVENT_LOAD_SUCCESS = 0;

    /**
     * Every event, whether raised from the JavaScript bridge thread, a touch listener or a refresh
     * callback, reaches nativeEvent through Device.run_in_main_thread instead of being delivered
     * on the thread that raised it.
     */
    public static void onWebViewEvent(final int id, final int cmd) {
        Device.getInstance().run_in_main_thread(new Runnable() {
            @Override
            public void run() {
                nativeEvent(id, cmd);
            }
        });
    }

    private static void onJsCall(final int id, final String message) {
        // The string is turned into bytes right away with the platform default charset, and only
        // the byte array is captured for the later native call.
        final byte[] _data = message.getBytes();
        Device.getInstance().run_in_main_thread(new Runnable() {
            @Override
            public void run() {
                nativeJsCall(id, _data);
            }
        });
    }

    public static void Init() {
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    /**
     * Implemented in native code. It receives the view id and the raw bytes of the string the page
     * passed to native_call.
     */
    static native void nativeJsCall(int id, byte[] data);

    static native void nativeEvent(int id, int cmd);

    /**
     * These factories are the only places the inner helper classes are constructed, and
     * WebViewParam's own field initialisers call them for every new param.
     */
    public WebViewParam createParam() {
        return new WebViewParam();
    }

    public JsInterface createJS(WebViewParam param) {
        return new JsInterface(param);
    }

    public LoadingView createLoadingView() {
        return new LoadingView();
    }

    public ButtonView createButtonView() {
        return new ButtonView();
    }

    /**
     * Close-button positions. TOP_LEFT and TOP_RIGHT also inset the page by half the button size
     * in createLayout so the button overlaps its corner. The INNER variants leave the page full
     * size and draw the button inside it.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int TOP_LEFT_INNER = 5;
    public static final int TOP_RIGHT_INNER = 6;
    /**
     * A loadImageFlag other than LOAD_IMAGE_ALL makes _loadUrl block network images unless
     * NetworkInfoImpl reports the network type as wifi.
     */
    private static final int LOAD_IMAGE_ALL = 0;
    private static final int LOAD_IMAGE_WIFI = 1;

    /**
     * Per-view state. The configuration fields are written by the static setters and read by
     * _loadUrl. The view fields are filled by _loadUrl and createLayout and cleared again by
     * destroyLayout.
     */
    public class WebViewParam {
        public int id;
        public int x;
        public int y;
        public int width;
        public int height;
        public String url;
        public String data;
        /**
         * -1 means no close button, because ButtonView.create requires a value above zero.
         */
        public int closeBtnPos = -1;
        public String closeBtnImageFile;
        public int closeBtnW;
        public int closeBtnH;
        public boolean hasLoadingBar = false;
        public String loadingBarImageFile;
        public int loadingBarImageW;
        public int loadingBarImageH;
        public String loadingBarText;
        public boolean enableCache = false;
        public boolean enableBackOrForward = false;
        public boolean enableBackKey = false;
        public boolean enableVScroll = true;
        public boolean enableHScroll = false;
        /**
         * Used for one load only: _loadUrl clears isSetBackgroundColor once it has applied this
         * colour.
         */
        public int backgroundColor = 0;
        public boolean isSetBackgroundColor = false;
        public int loadImageFlag = 0;
        /**
         * Delay in milliseconds between the page finishing and the spinner being removed. Zero or
         * a negative value removes it at once.
         */
        public int loadingCloseTimeout = 0;
        public boolean enableRefresh = false;
        public String refreshTitleUp;
        public String refreshTitleDown;
        public String refreshImageUp;
        public String refreshImageDown;
        public int refreshImageW;
        public int refreshImageH;
        public String refreshSubTitle;
        public WebView webview = null;
        public FrameLayout layout = null;
        public FrameLayout childLayout = null;
        public SwipeRefreshLayout swipeLayout = null;
        /**
         * Each param gets its own bridge, logger, loading view and button view, all bound to this
         * param, so events carry this param's id.
         */
        public JsInterface jsObj = createJS(this);
        public JsLog jsLog = new JsLog();
        public LoadingView loadingView = createLoadingView();
        public ButtonView buttonView = createButtonView();
        /**
         * Non-null only while a delayed spinner removal is pending, so closeLoadingHandler can
         * cancel it.
         */
        public Handler handler = null;
        public boolean layerHardware = false;
        public boolean zoom = false;

        /**
         * Detaches the outer frame from the activity before destroying the WebView. The code
         * relies on webview being set whenever layout is, which holds because createLayout is only
         * reached after _loadUrl has assigned webview. Callers destroy the button and loading
         * views first: their rootLayout fields would otherwise stay non-null and block the next
         * create.
         */
        public void destroyLayout() {
            if (layout != null) {
                ViewGroup root = (ViewGroup) layout.getParent();
                root.removeView(layout);
                layout.removeAllViews();
                webview.setVisibility(View.GONE);
                webview.destroy();
                webview = null;
                layout = null;
                swipeLayout = null;
                childLayout = null;
            }
        }

        /**
         * Requires webview to be set already. When refresh is on, the WebView is wrapped in a
         * SwipeRefreshLayout first, and that wrapper is placed in the frame instead of the
         * WebView. The outer frame is sized width by height and offset by the x and y margins. For
         * TOP_LEFT or TOP_RIGHT a padded child frame sits in between: with a 600x400 frame and a
         * 40x40 button the page fills 560x360, inset 20 on each side.
         */
        public void createLayout() {
            if (layout == null) {
                if (enableRefresh) {
                    swipeLayout = new SwipeRefreshLayout(Device.getActivity());
                    swipeLayout.hideColorProgressBar();
                    HeaderView headerView = HeaderView.create(this);
                    swipeLayout.setHeadView(headerView);
                    // The header is told which pull stage it is in, still pulling or pulled far
                    // enough to refresh, and it redraws itself for that stage.
                    swipeLayout.setOnPullListener(new OnPullListener() {
                        @Override
                        public void onPulling(View headerView) {
                            HeaderView header = (HeaderView) headerView;
                            header.update(true);
                        }

                        @Override
                        public void onCanRefreshing(View headerView) {
                            HeaderView header = (HeaderView) headerView;
                            header.update(false);
                        }

                        @Override
                        public void onRefreshing(View refreshView) {
                            final HeaderView header = (HeaderView) refreshView;
                            // The Handler is bound to the current thread's looper, and a zero
                            // delay runs the block after this callback returns. It then ends the
                            // refresh animation and tells native code with EVENT_REFRESH.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(false);
                                    onWebViewEvent(header.param.id, EVENT_REFRESH);
                                }
                            }, 0);
                        }
                    });
                    swipeLayout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                layout = new FrameLayout(Device.getActivity());
                layout.setBackgroundColor(0);
                FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(width, height);
                lParam.setMargins(x, y, 0, 0);
                // addContentView lays the frame over the activity's existing content, so the web
                // view floats above it at the given margins.
                Device.getActivity().addContentView(layout, lParam);

                if (TOP_RIGHT == closeBtnPos || TOP_LEFT == closeBtnPos) {
                    childLayout = new FrameLayout(Device.getActivity());
                    childLayout.setBackgroundColor(0);
                    childLayout.setPadding(closeBtnW / 2, closeBtnH / 2, closeBtnW / 2, closeBtnH / 2);
                    layout.addView(childLayout);

                    if (enableRefresh) {
                        childLayout.addView(swipeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        childLayout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    if (enableRefresh) {
                        layout.addView(swipeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        layout.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        }

        /**
         * Moves and resizes the existing frame in place without recreating the WebView. The child
         * padding is reapplied because it depends on the button size.
         */
        public void resetLayout() {
            if (layout != null) {
                FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) layout.getLayoutParams();
                if (lParam != null) {
                    lParam.setMargins(x, y, 0, 0);
                    lParam.width = width;
                    lParam.height = height;
                    layout.setLayoutParams(lParam);
                }

                if (childLayout != null) {
                    childLayout.setPadding(closeBtnW / 2, closeBtnH / 2, closeBtnW / 2, closeBtnH / 2);
                }
            }
        }

        /**
         * Called when a page finishes or fails. For example, a timeout of 1500 keeps the spinner
         * for 1.5 s unless close_loading or the back key removes it sooner, and either of those
         * also cancels the pending message through closeLoadingHandler.
         */
        public void closeLoadingWithTimeout() {
            if (loadingCloseTimeout <= 0) {
                loadingView.destroy(this);
            } else {
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        loadingView.destroy(WebViewParam.this);
                        handler = null;
                    }
                };
                handler.sendEmptyMessageDelayed(0, loadingCloseTimeout);
            }
        }

        /**
         * Message what 0 matches the one sent by closeLoadingWithTimeout.
         */
        public void closeLoadingHandler() {
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }
    }

    public class JsInterface {
        private WebViewParam param = null;

        public JsInterface(WebViewParam param) {
            this.param = param;
        }

        @JavascriptInterface
        public void call(String str) {
            onJsCall(param.id, str);
        }

        @JavascriptInterface
        public void close() {
            onWebViewEvent(param.id, EVENT_CLOSE);
        }

        @JavascriptInterface
        public void close_loading() {
            Device.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    param.loadingView.destroy(param);
                    param.closeLoadingHandler();
                }
            });
        }

        @JavascriptInterface
        public void close_keyboard() {
            Device.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the decor view's window token. When the window isn't attached yet the
                    // token is null and the request is skipped.
                    InputMethodManager imm = (InputMethodManager) Device.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    IBinder binder = Device.getActivity().getWindow().getDecorView().getWindowToken();
                    if (binder != null)
                        imm.hideSoftInputFromWindow(binder, 0);
                }
            });
        }

        /**
         * Must run on the UI thread; the static callJs posts it there. Nothing happens when no
         * WebView exists or name is empty. name is inserted as given, so it has to be a callable
         * JavaScript expression. A null or empty str becomes name(''). Otherwise, with name onData
         * and str a"b, the result is javascript:onData("a\"b"). API 19 and later use
         * evaluateJavascript, and older releases load the javascript: URL.
         */
        public void callJs(String name, String str) {
            if (param.webview != null) {
                if (name != null && name.length() > 0) {
                    String js = null;
                    if (str == null) {
                        js = String.format("javascript:%s('');", name);
                    } else if (str.length() == 0) {
                        js = String.format("javascript:%s('');", name);
                    } else {
                        // Quoted as a JS string literal, so quotes, backslashes and line breaks
                        // in the data reach the function as they are.
                        js = String.format("javascript:%s(%s)", name, JSONObject.quote(str));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        param.webview.evaluateJavascript(js, null);
                    } else {
                        param.webview.loadUrl(js);
                    }
                }
            }
        }

        public void keyboardHide() {
            if (param.webview != null) {
                // The guard lets pages that don't define native_on_keyboard_hide ignore the notice
                // without a script error.
                String func = "if (typeof native_on_keyboard_hide !== 'undefined' &&" +
                        " typeof native_on_keyboard_hide === 'function')" +
                        " native_on_keyboard_hide();";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    param.webview.evaluateJavascript("javascript:" + func, null);
                } else {
                    param.webview.loadUrl("javascript:" + func);
                }
            }
        }

        /**
         * Defines the native_* helper functions as page globals by appending a script element to
         * the head. The source sits inside single quotes in innerHTML, which works because the
         * helper source holds no single quote. It is run from onPageFinished, so page scripts that
         * run before the page finishes can't call these helpers yet. Both branches build the same
         * script and differ only in how it is run.
         */
        public void inject() {
            String js =
                    "function native_call(stringData){lanveria_webview.call(stringData);} " +
                            "function native_close(){lanveria_webview.close();} " +
                            "function native_log(stringData){log.info(stringData);} " +
                            "function native_close_loading(){lanveria_webview.close_loading();} " +
                            "function native_close_keyboard(){lanveria_webview.close_keyboard();} ";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String inject_js = "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.innerHTML = '" + js + "';" +
                        "parent.appendChild(script);";
                param.webview.evaluateJavascript("javascript:(function() {" + inject_js + "})()", null);
            } else {
                String inject_js = "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.innerHTML = '" + js + "';" +
                        "parent.appendChild(script);";
                param.webview.loadUrl("javascript:(function() {" + inject_js + "})()");
            }
        }
    }

    /**
     * Registered as "log". native_log sends through info, and every method logs under the tag
     * "webview".
     */
    public class JsLog {
        @JavascriptInterface
        public void info(String message) {
            Log.i("webview", message);
        }

        @JavascriptInterface
        public void warn(String message) {
            Log.w("webview", message);
        }

        @JavascriptInterface
        public void debug(String message) {
            Log.d("webview", message);
        }

        @JavascriptInterface
        public void error(String message) {
            Log.e("webview", message);
        }
    }

    /**
     * One per param. rootLayout is non-null while the button is shown, so callers must destroy
     * before create to reposition it.
     */
    public class ButtonView {
        private FrameLayout rootLayout = null;

        public void destroy(WebViewParam param) {
            if (rootLayout != null) {
                if (param.layout != null) {
                    param.layout.removeView(rootLayout);
                }
                rootLayout = null;
            }
        }

        public void create(final WebViewParam param) {
            // Needs a button position above zero and an existing frame. rootLayout fills the
            // frame, and the padding leaves a closeBtnW by closeBtnH slot in one corner. For
            // example, width 600, height 400, a 40x40 button and TOP_RIGHT give left padding 560
            // and bottom padding 360, so the button sits at the top-right edge.
            if (param.closeBtnPos > 0 && rootLayout == null && param.layout != null) {
                rootLayout = new FrameLayout(Device.getActivity());
                rootLayout.setBackgroundColor(0);

                final ImageView btnClose = new ImageView(Device.getActivity());
                Drawable d = Drawable.createFromPath(param.closeBtnImageFile);
                btnClose.setImageDrawable(d);
                // TOP_LEFT and TOP_LEFT_INNER place the button on the left. Every other positive
                // position, including both right-hand ones, places it on the right.
                if (TOP_LEFT == param.closeBtnPos || TOP_LEFT_INNER == param.closeBtnPos) {
                    rootLayout.setPadding(0, 0, param.width - param.closeBtnW, param.height - param.closeBtnH);
                } else {
                    rootLayout.setPadding(param.width - param.closeBtnW, 0, 0, param.height - param.closeBtnH);
                }
                btnClose.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A press tints the image grey, and cancel or release clears the tint.
                        // Only a release sends EVENT_CLOSE. Returning true consumes every touch in
                        // the slot, so those touches never reach the page underneath.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                btnClose.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                btnClose.setColorFilter(null);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                btnClose.setColorFilter(null);
                                onWebViewEvent(param.id, EVENT_CLOSE);
                                break;
                            }
                        }
                        return true;
                    }
                });
                rootLayout.addView(btnClose);
                param.layout.addView(rootLayout);
            }
        }
    }

    /**
     * Transparent overlay the size of the frame with a centred horizontal row: the spinner image
     * and, if loadingBarText is not empty, a medium-sized label.
     */
    public class LoadingView {
        private RelativeLayout rootLayout = null;

        public void destroy(WebViewParam param) {
            if (rootLayout != null) {
                if (param.layout != null) {
                    param.layout.removeView(rootLayout);
                }
                rootLayout = null;
            }
        }

        public void create(WebViewParam param) {
            if (rootLayout == null && param.layout != null) {
                rootLayout = new RelativeLayout(Device.getActivity());
                rootLayout.setLayoutParams(new ViewGroup.LayoutParams(param.width, param.height));
                rootLayout.setBackgroundColor(0);
                param.layout.addView(rootLayout);
                LinearLayout llLoadingLayout = new LinearLayout(Device.getActivity());
                RelativeLayout.LayoutParams llLoadingLayoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llLoadingLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLoadingLayout.setLayoutParams(llLoadingLayoutParam);
                llLoadingLayout.setOrientation(LinearLayout.HORIZONTAL);
                llLoadingLayout.setBackgroundColor(0);
                llLoadingLayout.setGravity(Gravity.CENTER);
                rootLayout.addView(llLoadingLayout);

                Drawable d = Drawable.createFromPath(param.loadingBarImageFile);
                ImageView iv = new ImageView(Device.getActivity());
                iv.setLayoutParams(new ViewGroup.LayoutParams(param.loadingBarImageW,
                        param.loadingBarImageH));
                iv.setImageDrawable(d);
                // Spins the image about its own centre. With a linear interpolator, a 1000 ms
                // duration and a repeat count of -1 (infinite), it turns once per second until the
                // view is removed.
                RotateAnimation animation =
                        new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                        );
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                animation.setRepeatCount(-1);
                animation.setDuration(1000);
                iv.setAnimation(animation);
                iv.startAnimation(animation);
                llLoadingLayout.addView(iv);

                if (null != param.loadingBarText && param.loadingBarText.length() > 0) {
                    TextView tv = new TextView(Device.getActivity());
                    tv.setText(param.loadingBarText);
                    tv.setTextAppearance(Device.getActivity(), android.R.style.TextAppearance_Medium);
                    llLoadingLayout.addView(tv);
                }
            }
        }

        /**
         * Rebuilds only when the spinner is showing, so a resize doesn't bring back a spinner that
         * was already dismissed.
         */
        public void reset(WebViewParam param) {
            if (rootLayout != null) {
                destroy(param);
                create(param);
            }
        }
    }

    /**
     * Stores the new rectangle on the caller's thread, then updates the views on the UI thread.
     * The button and spinner are rebuilt because their padding and size come from width and
     * height.
     */
    public static void setRect(final WebViewParam param, final int x, final int y, final int width, final int height) {
        param.x = x;
        param.y = y;
        param.width = width;
        param.height = height;
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                param.resetLayout();
                param.loadingView.reset(param);
                param.buttonView.destroy(param);
                param.buttonView.create(param);
            }
        });
    }

    /**
     * Only records the id and rectangle. No view exists until loadUrl or loadData, and the id is
     * echoed in every event and JavaScript call for this view.
     */
    public static WebViewParam create(int id, int x, int y, int width, int height) {
        WebViewParam param = s_Impl.createParam();
        param.id = id;
        param.x = x;
        param.y = y;
        param.width = width;
        param.height = height;
        return param;
    }

    /**
     * Takes effect at the next load, or at the next setRect for an already loaded view.
     */
    public static void enableCloseButton(WebViewParam param, int closeBtnPos, String closeBtnImageFile, int closeBtnW, int closeBtnH) {
        param.closeBtnPos = closeBtnPos;
        param.closeBtnImageFile = closeBtnImageFile;
        param.closeBtnW = closeBtnW;
        param.closeBtnH = closeBtnH;
    }

    /**
     * Stores the spinner image, size, label and close delay that LoadingView.create and
     * closeLoadingWithTimeout read.
     */
    public static void enableLoadingDialog(WebViewParam param, String loadingBarImageFile, int loadingBarImageW, int loadingBarImageH,
                                           String loadingBarText, int loadingCloseTimeout) {
        param.hasLoadingBar = true;
        param.loadingBarImageFile = loadingBarImageFile;
        param.loadingBarImageW = loadingBarImageW;
        param.loadingBarImageH = loadingBarImageH;
        param.loadingBarText = loadingBarText;
        param.loadingCloseTimeout = loadingCloseTimeout;
    }

    /**
     * This setter and those below only write fields that _loadUrl reads, so they apply from the
     * next load onwards.
     */
    public static void enableScrollBar(WebViewParam param, boolean enableHScroll, boolean enableVScroll) {
        param.enableHScroll = enableHScroll;
        param.enableVScroll = enableVScroll;
    }

    public static void enableCache(WebViewParam param, boolean enableCache) {
        param.enableCache = enableCache;
    }

    public static void enableBackOrForward(WebViewParam param, boolean enableBackOrForward) {
        param.enableBackOrForward = enableBackOrForward;
    }

    public static void enableBackKey(WebViewParam param, boolean enableBackKey) {
        param.enableBackKey = enableBackKey;
    }

    /**
     * Used for the next load only, and onPageFinished sets the background back to transparent, so
     * this colour shows while the page is loading.
     */
    public static void setBackgroundColor(WebViewParam param, int backgroundColor) {
        param.isSetBackgroundColor = true;
        param.backgroundColor = backgroundColor;
    }

    public static void enableLoadImage(WebViewParam param, int loadImageFlag) {
        param.loadImageFlag = loadImageFlag;
    }

    /**
     * No code here sets enableRefresh back to false, so every later load of this param gets the
     * refresh wrapper.
     */
    public static void enableRefresh(WebViewParam param, String refreshTitleUp, String refreshTitleDown, String refreshImageUp, String refreshImageDown, int refreshImageW, int refreshImageH, String refreshSubTitle) {
        param.enableRefresh = true;
        param.refreshTitleUp = refreshTitleUp;
        param.refreshTitleDown = refreshTitleDown;
        param.refreshImageUp = refreshImageUp;
        param.refreshImageDown = refreshImageDown;
        param.refreshImageW = refreshImageW;
        param.refreshImageH = refreshImageH;
        param.refreshSubTitle = refreshSubTitle;
    }

    /**
     * The w and h arguments become the right and bottom edges of the Rect in WebView coordinates.
     * For example, 0, 0, 300, 200 draws only the region from 0 to 300 across and 0 to 200 down. It
     * does nothing before the first load.
     */
    public static void setClipRect(final WebViewParam param, final boolean clip, final int x, final int y, final int w, final int h) {
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (param.layout != null && param.webview != null) {
                    if (clip)
                        ViewCompat.setClipBounds(param.webview, new Rect(x, y, w, h));
                    else
                        ViewCompat.setClipBounds(param.webview, null);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the frame's place in the layout. Pausing the WebView while hidden stops its
     * timers, and resuming restarts them. A later load builds a new, visible frame whatever the
     * last call was.
     */
    public static void setVisible(final WebViewParam param, final boolean visible) {
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (param.layout != null) {
                    param.layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    if (param.webview != null) {
                        if (visible) {
                            param.webview.onResume();
                        } else {
                            param.webview.onPause();
                        }
                    }
                }
            }
        });
    }

    public static void setConfig(WebViewParam param, boolean layerHardware, boolean zoom) {
        param.layerHardware = layerHardware;
        param.zoom = zoom;
    }

    /**
     * The bytes are decoded with the platform default charset and url becomes the base URL for
     * relative links. An empty byte array leaves data empty, so _loadUrl loads url itself instead.
     */
    public static void loadData(final WebViewParam param, byte[] data, String url) {
        param.data = new String(data);
        param.url = url;
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadUrl(param);
            }
        });
    }

    public static void loadUrl(final WebViewParam param, String url) {
        // An empty data string selects the loadUrl branch at the end of _loadUrl.
        param.data = "";
        param.url = url;
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadUrl(param);
            }
        });
    }

    /**
     * Must run on the UI thread. Each call throws away the previous WebView, frame, button and
     * spinner and builds everything again from the param, so history from earlier calls is lost
     * and every setting is applied anew.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void _loadUrl(final WebViewParam param) {
        param.buttonView.destroy(param);
        param.loadingView.destroy(param);
        param.closeLoadingHandler();
        param.destroyLayout();

        final WebView webview = new WebView(Device.getActivity()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back always dismisses the spinner. It steps back in page history only when both
                // back-or-forward and back-key are enabled and there is history. In every other
                // case the key goes to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    param.loadingView.destroy(param);
                    param.closeLoadingHandler();
                    if (Device.getActivity().getWindow().getDecorView().getRootView() != null) {
                        if (param.enableBackOrForward && param.enableBackKey) {
                            if (param.webview != null && param.webview.canGoBack()) {
                                param.webview.goBack();
                                return true;
                            }
                        }
                    }
                }

                return super.onKeyDown(keyCode, event);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        }
        param.webview = webview;
        if (param.isSetBackgroundColor) {
            param.isSetBackgroundColor = false;
            webview.setBackgroundColor(param.backgroundColor);
        } else {
            webview.setBackgroundColor(0);
        }
        webview.setHorizontalScrollBarEnabled(param.enableHScroll);
        webview.setVerticalScrollBarEnabled(param.enableVScroll);
        // Over-scrolling is allowed only with refresh on, where the pull gesture needs it.
        if (param.enableRefresh) {
            webview.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        } else {
            webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

        if (param.layerHardware) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings set = webview.getSettings();
        set.setDomStorageEnabled(true);
        set.setAllowFileAccess(true);
        // With caching on, the app cache is kept in a private directory of the app and normal
        // cache rules apply. With caching off, every request bypasses the cache.
        if (param.enableCache) {
            set.setAppCacheEnabled(true);
            String cacheDirPath = Device.getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            set.setAppCachePath(cacheDirPath);
            set.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            set.setAppCacheEnabled(false);
            set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (param.zoom) {
            set.setSupportZoom(true);
            set.setBuiltInZoomControls(true);
            set.setDisplayZoomControls(false);
        } else {
            set.setSupportZoom(false);
        }
        set.setJavaScriptEnabled(true);
        // Exposes the bridge under the two names that inject's helper functions refer to.
        webview.addJavascriptInterface(param.jsObj, "lanveria_webview");
        webview.addJavascriptInterface(param.jsLog, "log");

        // The page is laid out at its own viewport width and then scaled out to fit the frame.
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        set.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            set.setAllowFileAccessFromFileURLs(false);
            set.setAllowUniversalAccessFromFileURLs(false);
        }

        // For example, with flag 1 on a mobile network, network images are blocked while other
        // page content still loads.
        if (LOAD_IMAGE_ALL != param.loadImageFlag && NetworkInfoImpl.NETWORK_WIFI != NetworkInfoImpl.getNetworkType()) {
            set.setBlockNetworkImage(true);
        }

        // createLayout needs param.webview already set. The button and spinner are added after it,
        // so they stack above the page inside the same frame.
        param.createLayout();
        param.buttonView.create(param);
        param.loadingView.create(param);

        webview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only while the page is scrolled to the top. Further
                // down, a downward drag scrolls the page instead of refreshing.
                if (param.enableRefresh && param.swipeLayout != null) {
                    if (param.webview.getScrollY() == 0) {
                        param.swipeLayout.setEnabled(true);
                    } else {
                        param.swipeLayout.setEnabled(false);
                    }
                }
            }
        });

        webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //上一次的可视区域高度
            private int usableHeightPrevious = -1;

            @Override
            public void onGlobalLayout() {
                // The first callback only records a baseline. Later, with a root height of 1920, a
                // visible height of 1200 leaves 720 hidden, which is more than 480, so no call is
                // made. When it rises to 1850, 70 is hidden, which is 480 or less, so the page is
                // told the keyboard closed.
                int usableHeight = computeUsableHeight();
                if (-1 == usableHeightPrevious) {
                    usableHeightPrevious = usableHeight;
                }

                if (usableHeight != usableHeightPrevious) {
                    //获取根布局高度
                    int rootHeight = param.webview.getRootView().getHeight();
                    //将当前布局可视区域高度与之前的可视区域高度做对比，已确保只有回退才调用js
                    if (rootHeight - usableHeight <= rootHeight / 4) {
                        param.jsObj.keyboardHide();
                    }
                    usableHeightPrevious = usableHeight;
                }
            }

            // Returns the previous value after the WebView is gone, so no change, and no call, is
            // seen then.
            private int computeUsableHeight() {
                if (param.webview != null) {
                    Rect r = new Rect();
                    param.webview.getWindowVisibleDisplayFrame(r);
                    return (r.bottom - r.top);
                } else {
                    return usableHeightPrevious;
                }
            }
        });

        WebViewClient client = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Transparent again after every finished page, which ends any custom load colour.
                view.setBackgroundColor(0);
                // Wipes history after each page when back-or-forward is off, so the back key never
                // navigates.
                if (!param.enableBackOrForward) {
                    webview.clearHistory();
                }

                // Runs for every page that finishes, including links followed inside the view. The
                // helpers are injected first, then spinner removal is scheduled, then native code
                // gets EVENT_LOAD_SUCCESS.
                param.jsObj.inject();
                param.closeLoadingWithTimeout();
                if (view.getVisibility() == View.VISIBLE)
                    view.requestFocus();

                onWebViewEvent(param.id, EVENT_LOAD_SUCCESS);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Schedules spinner removal just as success does, then reports EVENT_LOAD_FAILED.
                param.closeLoadingWithTimeout();
                onWebViewEvent(param.id, EVENT_LOAD_FAILED);
            }

            // Loading each URL here and returning true keeps every link inside this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Device.getActivity());
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        };
        webview.setWebViewClient(client);

        WebChromeClient wvcc = new WebChromeClient() {

            // Empty handlers, so requests for custom views such as fullscreen video show nothing.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String source = String.format("%s source(%s) line(%d)",
                        cm.message(), cm.sourceId(), cm.lineNumber());
                switch (cm.messageLevel()) {
                    case TIP: {
                        Log.v("Device", source);
                        break;
                    }
                    case LOG: {
                        Log.i("Device", source);
                        break;
                    }
                    case WARNING: {
                        Log.w("Device", source);
                        break;
                    }
                    case ERROR: {
                        Log.e("Device", source);
                        break;
                    }
                    case DEBUG: {
                        Log.d("Device", source);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        };
        webview.setWebChromeClient(wvcc);

        DownloadListener down = new DownloadListener() {
            // Downloads are handed to whatever app handles viewing the URL, not saved by this
            // view.
            public void onDownloadStart(String url, String userAGent,
                                        String contentDisposition, String mimeType, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                Device.getActivity().startActivity(i);
            }
        };
        webview.setDownloadListener(down);

        // loadDataWithBaseURL with a null MIME type treats the data as HTML and resolves relative
        // links against param.url.
        if (param.data.length() > 0) {
            webview.loadDataWithBaseURL(param.url, param.data, null, "utf-8", null);
        } else {
            webview.loadUrl(param.url);
        }
    }

    /**
     * Tears down on the UI thread in the same order as _loadUrl. The param stays usable, and a
     * later load builds a new view.
     */
    public static void close(final WebViewParam param) {
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                param.loadingView.destroy(param);
                param.closeLoadingHandler();
                param.buttonView.destroy(param);
                param.destroyLayout();
            }
        });
    }

    /**
     * The bytes are decoded with the platform default charset on the caller's thread of execution
     * inside the posted block. JsInterface.callJs then does nothing if the view has been closed.
     */
    public static void callJs(final WebViewParam param, final String func, final byte[] data) {
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                param.jsObj.callJs(func, new String(data));
            }
        });
    }
}
