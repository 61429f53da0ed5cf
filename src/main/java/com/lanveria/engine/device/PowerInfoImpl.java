/*
 * Passes battery and charger broadcasts to native code and answers one-off battery queries. Three
 * receivers each have a registration flag, and the public enable methods call the private register
 * or unregister helpers only when that flag changes, so a receiver is not registered twice or
 * unregistered when it is not registered. Receivers send events through onPowerEvent or
 * onBatteryChangedEvent, which post to Device's main-thread runner before calling the native
 * methods. The getBatteryLevel, isCharging and isPlug queries read the sticky
 * ACTION_BATTERY_CHANGED intent at the moment of the call.
 */
package com.lanveria.engine.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class PowerInfoImpl {
	/**
	 * Event codes passed as the first argument of nativePowerEvent. The boolean that goes with
	 * them means connected for POWER_CONNECTED and low for BATTERY_LOW.
	 */
	private static final int POWER_CONNECTED	= 0;
	private static final int BATTERY_LOW		= 1;
	
	private static boolean isPowerConnectedReg = false;
	private static boolean isLowPowerReg = false;
	private static boolean isBatteryChangedReg = false;
	/**
	 * Last battery level seen. Zero means no level has been recorded yet.
	 */
	private static int lastBatteryValue = 0;
	
    private static BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver() {
        @Override         
        public void onReceive(Context context, Intent intent) {
            // A single receiver handles both plug actions, and the boolean tells native code which
            // one happened.
            if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            	onPowerEvent(POWER_CONNECTED, true);
            }
            if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            	onPowerEvent(POWER_CONNECTED, false);
            }
        }
    };
    
    private static BroadcastReceiver lowPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BATTERY_OKAY is reported as BATTERY_LOW with false, so native code sees one
            // low-battery flag that turns on and off.
            if(intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            	onPowerEvent(BATTERY_LOW, true);
            }
            if(intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
            	onPowerEvent(BATTERY_LOW, false);
            }
        }
    };
    
    private static BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override         
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            	 int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            	 // The first broadcast only records the level and sends no event, e.g. 57 is
            	 // stored silently and a later 56 reports 0.56. A real level of 0 also restarts
            	 // this seeding.
            	 if (lastBatteryValue == 0) {
            		 lastBatteryValue = level;
            	 }
            	 // Broadcasts that do not change the level, such as temperature or voltage
            	 // updates, are filtered out here.
            	 if (lastBatteryValue != level) {
	            	 lastBatteryValue = level;
	            	 
	                 int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	                 // Converts to a fraction, e.g. level 56 with scale 100 gives 0.56.
	                 float fullValue = (float) level / scale;
	                 onBatteryChangedEvent(fullValue);
            	 }
            }
        }
    };
    
    private static void onPowerEvent(final int type, final boolean value) {
    	// The native call runs on the thread chosen by Device.run_in_main_thread rather than the
    	// broadcast thread.
    	Device.getInstance().run_in_main_thread(
	            new Runnable() {
	                public void run() {
	                	nativePowerEvent(type, value);
	                }
	            });
    }
    
    private static void onBatteryChangedEvent(final float fullValue) {
    	Device.getInstance().run_in_main_thread(
	            new Runnable() {
	                public void run() {
	                	nativeBatteryChangedEvent(fullValue);
	                }
	            });
    }
    
    /**
     * Has no guard of its own, so callers go through enablePowerConnectionEvent, which tracks the
     * registration.
     */
    private static void _enablePowerConnectionEvent(boolean enable) {
    	if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            
            Device.getActivity().registerReceiver(powerConnectedReceiver, filter);
		} else {
			Device.getActivity().unregisterReceiver(powerConnectedReceiver);
		}
    }
    
    /**
     * Calling it again with the same value has no effect because of the flag.
     */
    public static void enablePowerConnectionEvent(boolean enable) {
    	if (enable) {
    		if (!isPowerConnectedReg) {
    			isPowerConnectedReg = true;
    			
    			_enablePowerConnectionEvent(true);
    		}
    	} else {
    		if (isPowerConnectedReg) {
    			isPowerConnectedReg = false;
    			 
    			_enablePowerConnectionEvent(false);
    		}
    	}
    }
    
    private static void _enableLowPowerEvent(final boolean enable) {
    	if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
    		
    		Device.getActivity().registerReceiver(lowPowerReceiver, filter);
		} else {
			Device.getActivity().unregisterReceiver(lowPowerReceiver);
		}
    }
    
    /**
     * Same guarded toggle as enablePowerConnectionEvent, for the low and okay broadcasts.
     */
    public static void enableLowPowerEvent(final boolean enable) {
    	if (enable) {
    		if (!isLowPowerReg) {
    			isLowPowerReg = true;
    			
    			_enableLowPowerEvent(true);
    		}
    	} else {
    		if (isLowPowerReg) {
    			isLowPowerReg = false;
    			
    			_enableLowPowerEvent(false);
    		}
    	}
    }
    
    private static void _enableBatteryChangedEvent(final boolean enable) {
    	if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    		
    		Device.getActivity().registerReceiver(batteryChangedReceiver, filter);
		} else {
			Device.getActivity().unregisterReceiver(batteryChangedReceiver);
		}
    }
    
    /**
     * Same guarded toggle, for level changes.
     */
    public static void enableBatteryChangedEvent(final boolean enable) {
    	if (enable) {
    		if (!isBatteryChangedReg) {
    			isBatteryChangedReg = true;
    			
    			_enableBatteryChangedEvent(true);
    		}
    	} else {
    		if (isBatteryChangedReg) {
    			isBatteryChangedReg = false;
    			
    			_enableBatteryChangedEvent(false);
    		}
    	}
    }
    
    public static float getBatteryLevel() {
    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        // Registering a null receiver for a sticky action returns the current battery intent
        // without registering anything, so nothing has to be unregistered.
        Intent batteryStatus = Device.getActivity().registerReceiver(null, ifilter);
        
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        
        // Returns a fraction from 0 to 1, e.g. 80/100 gives 0.8.
        return (float) level / scale;
    }
    
    public static boolean isCharging() {
    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        Intent batteryStatus = Device.getActivity().registerReceiver(null, ifilter);
        
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

	@SuppressLint("InlinedApi")
    public static boolean isPlug() {
    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
        Intent batteryStatus = Device.getActivity().registerReceiver(null, ifilter);
        
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // The wireless plug constant is only available from API 17, so older releases test only AC
        // and USB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	return plugged == BatteryManager.BATTERY_PLUGGED_AC
	                || plugged == BatteryManager.BATTERY_PLUGGED_USB
					|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
		} else {
			return plugged == BatteryManager.BATTERY_PLUGGED_AC
	                || plugged == BatteryManager.BATTERY_PLUGGED_USB;
		}
    }
	
	public static void init() {
    	
    }
	
    /**
     * Receivers stay registered across pause and resume; only the enable methods change that.
     */
    public static void onResume() {
    	
    }
    
    public static void onPause() {
    	
    }
    
    /**
     * Implemented in native code and called only from the main-thread runnables above.
     */
    native static void nativeBatteryChangedEvent(float value);
    native static void nativePowerEvent(int event, boolean connectStatus);
}
