/*
 * Builds a log window drawn over the activity's content, which can be dragged, zoomed, cleared and
 * pinned, plus a one-button layer that reopens the window while it is hidden. The public show, log
 * and clear methods post through runOnUiThread to doShow, doLog and doClear, which share the
 * static view fields. The window is built lazily by the first show(true), so until then log and
 * clear do nothing because textView is still null. Window position and size are held only as
 * padding on a full-screen FrameLayout, computed from originX, originY and scale, which the drag,
 * zoom and hide handlers share.
 */
package com.lanveria.engine.device;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PopupLogger {
	private static FrameLayout layoutMain;
	private static FrameLayout layoutShow;
	private static LinearLayout layoutBar;
	private static ScrollView scroll;
	private static TextView textView;

	private static Button btnClose;
	private static Button btnClear;
	private static Button btnPin;
	private static Button btnZoomIn;
	private static Button btnZoomOut;
	private static Button btnShow;
	
	private static boolean bPin = false;

	private static final int LOG_TYPE_INFO = 0;
	private static final int LOG_TYPE_WARNING = 1;
	private static final int LOG_TYPE_DEBUG = 2;
	private static final int LOG_TYPE_ERROR = 3;
	
	private static final float BUTTON_INCHES = 0.32f;
	private static final int MAX_LINES = 5000;
	private static final float ZOOM_MULTIPLIER = 0.9f;
	private static final float INIT_SCALE = 0.5f;
	private static final float ZOOM_MAX_VALUE = 0.6f;
	private static final float ZOOM_MIN_VALUE = 0.2f;
	
	private static float scale = INIT_SCALE;// 开始窗口占屏幕百分比
	/**
	 * Top-left offset of the window in pixels. It changes only when a drag ends, and every padding
	 * calculation starts from it.
	 */
	private static int originX = 0;
	private static int originY = 0;
	/**
	 * Screen size in pixels, read once when the window is first built.
	 */
	private static int dispW = 0;
	private static int dispH = 0; 

    /**
     * Converts physical inches to pixels with the horizontal density, e.g. 0.32 in at an xdpi of
     * 320 gives round(102.4) = 102 px.
     */
    private static int inchToPixel(float inchSize) {
    	 DisplayMetrics dm = new DisplayMetrics();
    	 Device.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
         return Math.round(dm.xdpi * inchSize);
    }
    
    private static void doShow(boolean show) {
    	if (show) {
    		if (layoutMain == null) {
				layoutMain = new FrameLayout(Device.getActivity());
				
				Display display = Device.getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				dispW = size.x;
				dispH = size.y;
				// The window's width is dispW minus both horizontal paddings, which is
				// dispW*(1-scale) for any originX: with dispW 1080, scale 0.5 and originX 100, the
				// paddings are 100 and 440, leaving 540 px.
				layoutMain.setPadding(originX, originY, (int)(dispW*scale)-originX, (int)(dispH*scale)-originY);
	            
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            Device.getActivity().addContentView(layoutMain, params);
				
				int buttonSize = inchToPixel(BUTTON_INCHES);
				
				scroll = new ScrollView(Device.getActivity());
				scroll.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				// The top padding keeps the first log lines from sitting under the button bar,
				// which is added later to the same FrameLayout and drawn over the top of the
				// scroll area.
				scroll.setPadding(0, buttonSize, 0, 0);
				scroll.setBackgroundColor(Color.WHITE);
				layoutMain.addView(scroll);

				textView = new TextView(Device.getActivity());
				textView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				textView.setBackgroundColor(Color.WHITE);
				textView.setMaxLines(MAX_LINES);
				scroll.addView(textView);
				
				layoutBar = new LinearLayout(Device.getActivity());
				layoutBar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, buttonSize));
				layoutBar.setOrientation(LinearLayout.HORIZONTAL);
				layoutBar.setBackgroundColor(Color.BLUE);
				// Dragging the blue bar moves the whole window.
				layoutBar.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// Raw screen coordinates are used because the bar itself moves
								// during the drag, so coordinates relative to the view would shift
								// under the finger.
								lastTouchX = event.getRawX();
								lastTouchY = event.getRawY();
								break;
							case MotionEvent.ACTION_MOVE:
								float diffX = event.getRawX() - lastTouchX;
								float diffY = event.getRawY() - lastTouchY;
								
								// Each move offsets from the ACTION_DOWN point rather than from
								// the previous move, and origin stays unchanged until the finger
								// lifts, so the window follows the total drag distance.
								layoutMain.setPadding((int)(originX+diffX), (int)(originY+diffY),
										(int)(dispW*scale-originX-diffX), (int)(dispH*scale-originY-diffY));
								layoutMain.invalidate();
								break;
							case MotionEvent.ACTION_UP:
								float diffXEnd = event.getRawX() - lastTouchX;
								float diffYEnd = event.getRawY() - lastTouchY;

								// Commits the drag, e.g. origin 0 with a drag from raw x 100 to
								// 250 gives originX 150.
								originX = (int)(originX+diffXEnd);
								originY = (int)(originY+diffYEnd);
								break;
							default:
								break;
						};
						// Returning true consumes ACTION_DOWN, so this listener goes on receiving
						// the MOVE and UP events of the same gesture.
						return true;
					}
				});

				btnClose = new Button(Device.getActivity());
				btnClose.setTextColor(Color.BLUE);
				btnClose.setText("[x]");
				btnClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// Hides the window and shows the reopen button at its corner.
						doShow(false);
					}
				});
				layoutBar.addView(btnClose);
				
				btnClear = new Button(Device.getActivity());
				btnClear.setTextColor(Color.BLUE);
				btnClear.setText("[c]");
				btnClear.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						textView.setText("");
					}
				});
				layoutBar.addView(btnClear);

				btnPin = new Button(Device.getActivity());
				btnPin.setTextColor(Color.BLUE);
				btnPin.setText(Html.fromHtml("[<u>v</u>]"));
				btnPin.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// While pinned, doLog stops scrolling to the bottom. The underlined label
						// marks the unpinned state.
						bPin = !bPin;
						if(bPin)
						{
							btnPin.setText("[v]");
						}else{
							btnPin.setText(Html.fromHtml("[<u>v</u>]"));
						}
					}
				});
				layoutBar.addView(btnPin);
				
				
				btnZoomIn = new Button(Device.getActivity());
				btnZoomIn.setTextColor(Color.BLUE);
				btnZoomIn.setText("[+]");
				btnZoomIn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// Lowering scale widens the window, e.g. scale 0.5 to 0.45 on a 1080 px
						// screen grows it from 540 to 594 px. The check comes before the multiply,
						// so repeated presses stop at about 0.194, just under the minimum.
						if (scale < ZOOM_MIN_VALUE) {
							return;
						} else {
							scale *= ZOOM_MULTIPLIER;
						}
						
						layoutMain.setPadding(originX, originY,
								(int)(dispW*scale)-originX, (int)(dispH*scale)-originY);
						layoutMain.requestLayout();
					}
				});
				layoutBar.addView(btnZoomIn);
				
				btnZoomOut = new Button(Device.getActivity());
				btnZoomOut.setTextColor(Color.BLUE);
				btnZoomOut.setText("[-]");
				btnZoomOut.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// Raising scale narrows the window. Starting at 0.5 it goes 0.556, then
						// 0.617, and then further presses are refused.
						if (scale > ZOOM_MAX_VALUE) {
							return;
						} else {
							scale /= ZOOM_MULTIPLIER;
						}
						
						layoutMain.setPadding(originX, originY,
								(int)(dispW*scale)-originX, (int)(dispH*scale)-originY);
						layoutMain.requestLayout();
					}
				});
				layoutBar.addView(btnZoomOut);
				
				// The bar is added after the scroll view so that it is drawn above it.
				layoutMain.addView(layoutBar);
				// 按钮生成完毕,生成显示按钮
				layoutShow = new FrameLayout(Device.getActivity());
				// This padding is replaced in the hide branch before the layer is ever shown, so
				// it matters only while the layer stays invisible.
				layoutShow.setPadding(originX, originY,
						dispW - buttonSize, dispH - buttonSize);
				
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				Device.getActivity().addContentView(layoutShow, params2);
				
				btnShow = new Button(Device.getActivity());
				btnShow.setTextColor(Color.BLUE);
				btnShow.setText("[o]");
				btnShow.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// Reopens the window as it was, with the same origin, scale and text.
						layoutShow.setVisibility(FrameLayout.INVISIBLE);
						layoutMain.setVisibility(FrameLayout.VISIBLE);
					}
				});
				layoutShow.addView(btnShow);
				
				
				// 生成完毕后默认隐藏显示按钮
				layoutShow.setVisibility(FrameLayout.INVISIBLE);
			} else {
				// Once built, showing reopens the window as the reopen button does, so show(true)
				// undoes show(false) and the close button.
				layoutShow.setVisibility(FrameLayout.INVISIBLE);
				layoutMain.setVisibility(FrameLayout.VISIBLE);
			}
    	} else {
    		// 如果曾生成就隐藏
    		if (layoutMain != null) {
    			// The size is computed again because it is not stored. The padding below leaves a
    			// buttonSize square at the window's current top-left corner: with left originX and
    			// right dispW-buttonSize-originX, the width is exactly buttonSize.
    			int buttonSize = inchToPixel(BUTTON_INCHES);
    			// 隐藏Log窗口
    			layoutMain.setVisibility(FrameLayout.INVISIBLE);

    			// 显示隐藏按钮
    	        layoutShow.setPadding(originX, originY,
    	        		dispW - buttonSize - originX, dispH - buttonSize - originY);
    	        layoutShow.setVisibility(FrameLayout.VISIBLE);
    			layoutShow.requestLayout();
    		}
    	}
    }
    
    /**
     * Colours the whole entry with one span, and append keeps earlier entries with their colours.
     * doLog always passes at least a space and a newline, so the span is never empty.
     */
    private static void logString(int color, String logInfo) {
		SpannableString spanString = new SpannableString(logInfo);
		spanString.setSpan(new ForegroundColorSpan(color), 0, logInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(spanString);
	}
    
    /**
     * Maps level 0 to green, 1 to yellow, 2 to blue and 3 to red. Any other level keeps the green
     * default.
     */
    private static void doLog(int level, String timestamp, String logInfo) {
		// Before the first show(true) there is no textView, so entries logged then are dropped and
		// not queued.
		if (textView != null) {
			int color = Color.parseColor("#48BB31");
			switch (level) {
				case LOG_TYPE_INFO:
					color = Color.parseColor("#48BB31");
					break;
				case LOG_TYPE_WARNING:
					color = Color.parseColor("#BBBB23");
					break;
				case LOG_TYPE_DEBUG:
					color = Color.parseColor("#0070BB");
					break;
				case LOG_TYPE_ERROR:
					color = Color.parseColor("#FF0006");
					break;
				default:
					break;
			}
			// Each entry takes the form "timestamp message" and ends with a newline.
			logString(color, timestamp + " " + logInfo + '\n');
			// 默认锁定最下面
			if(!bPin)
			{
				// Keeps the newest entry in view unless the pin is on.
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}
	}
    
    private static void doClear() {
    	if (textView != null) {
    		textView.setText("");
    	}
    }
    
    /**
     * Raw coordinates of the last ACTION_DOWN on the bar, which are the reference point for the
     * drag offsets.
     */
    private static float lastTouchX = 0;
    private static float lastTouchY = 0;
    
    public static void Init() {
    	
    }
    
    /**
     * Can be called from any thread, since the view work is posted to the UI thread.
     */
    public static void show(final boolean show) {
    	Device.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	doShow(show);
            }
        });
    }
    
    /**
     * type is one of the LOG_TYPE_* values and picks the text colour.
     */
    public static void log(final int type, final String timestamp, final String logInfo) {
    	Device.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	doLog(type, timestamp, logInfo);
            }
        });
	}
    
    public static void clear() {
    	Device.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	doClear();
            }
        });
    }
}
