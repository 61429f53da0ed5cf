/*
 * Exposes device information and device features to native code through static methods. The host
 * activity calls init first: it stores the activity that every later service lookup uses, assigns
 * activity-result request codes, and starts the helper classes. After that the host forwards
 * onPause, onResume, activity results and permission results here, and they are passed on to the
 * helpers. Step-counter and proximity readings share one listener, which posts them through
 * run_in_main_thread to the native callbacks declared at the end. Camera, gallery and QR scanner
 * objects are kept in static fields so that onActivityResult can route results back to them.
 */
package com.lanveria.engine.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanveria.engine.made.AppActivity;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Device {
    public static final String TAG = "Device";
    /**
     * Set only by init. Every system-service lookup below goes through it, so these calls need
     * init to have run first.
     */
    private static Activity _activity;
    /**
     * Fetched on the first call to Vibrate and reused after that.
     */
    private static Vibrator _vibrator;
    /**
     * Filled once by getUserAgent on the UI thread. Each later call returns this cached string.
     */
    private static String userAgent = null;
    /**
     * The most recent camera, gallery and scanner objects. Each stays null until its first open
     * and is offered results by onActivityResult.
     */
    private static CameraImpl camera = null;
    private static GalleryImpl gallery = null;
    private static QRcodeImpl qRcode = null;
    public static final int IMAGE_PNG = 0;
    public static final int IMAGE_JPG = 1;
    /**
     * Storage type codes for getStorageMax and getStorageAvailable. Any other value skips both
     * branches and returns 0.
     */
    private static final int STORAGE_INTERNAL = 1;
    private static final int STORAGE_EXTERNAL = 2;
    /**
     * Single instance returned by getInstance. Its instance methods forward lifecycle and result
     * callbacks.
     */
    private static Device device = new Device();
    /**
     * Non-null exactly while the step-counter listener is registered through
     * enableStepCounterEvent.
     */
    private static Sensor stepCounterSensor;
    /**
     * Non-null while proximity events are enabled. onPause and onResume unregister and re-register
     * the listener only when it is set.
     */
    private static Sensor proximitySensor;
    /**
     * Baseline subtracted from raw step readings. It is the first reading after an enable, minus
     * one.
     */
    private static int stepNum;
    /** False until the first reading after an enable has set the stepNum baseline. */
    private static boolean stepBaselineSet;

    public static Device getInstance() {
        return device;
    }

    public static Context getContext() {
        return _activity;
    }

    public static Activity getActivity() {
        return _activity;
    }

    /**
     * Request codes are handed out one after another from the argument. With 100, the camera gets
     * 100, camera crop 101, gallery 102 and gallery crop 103, so the host must keep those four
     * codes free for them. The increments change only the local parameter.
     */
    public void init(Activity activity, int activityResultRequestCode, int permissionRequestCode) {
        _activity = activity;
        CameraImpl.REQ_ID_CAMERA = activityResultRequestCode++;
        CameraImpl.REQ_ID_CROP = activityResultRequestCode++;
        GalleryImpl.REQ_ID_GALLERY = activityResultRequestCode++;
        GalleryImpl.REQ_ID_CROP = activityResultRequestCode++;
        // Runs after _activity is stored, so any helper that reads Device.getActivity during its
        // init sees the activity.
        ContactsImpl.init();
        PowerInfoImpl.init();
        NetworkInfoImpl.init();
        DialogImpl.init();
        SensorImpl.init();
        ShakeImpl.init();
        ClipboardImpl.init();
        GeoLocationImpl.init();
        MemoryInfoImpl.init();
        WebViewImpl.Init();
        PopupLogger.Init();
        RawAudioRecorder.Init();
        PermissionsImpl.init(permissionRequestCode);
    }

    /**
     * Unregisters the proximity listener but keeps proximitySensor set, so onResume can register
     * it again. The step-counter registration is not touched here.
     */
    public void onPause() {
        DialogImpl.onPause();
        SensorImpl.onPause();
        ShakeImpl.onPause();
        PowerInfoImpl.onPause();
        if (proximitySensor != null) {
            getSensorManager().unregisterListener(sensorListener, proximitySensor);
        }
    }

    public void onResume() {
        DialogImpl.onResume();
        SensorImpl.onResume();
        ShakeImpl.onResume();
        PowerInfoImpl.onResume();
        if (proximitySensor != null) {
            getSensorManager().registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Posts to the Lua thread through AppActivity, not to the Android UI thread. Every native
     * callback in this file runs there.
     */
    public void run_in_main_thread(Runnable runnable) {
        AppActivity.getInstance().runOnLuaThread(runnable);
    }

    /**
     * The || short-circuits, so the first handler that accepts the request code stops the search.
     * A handler that is still null is skipped.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return (camera != null && camera.onActivityResult(requestCode, resultCode, data)) ||
                (gallery != null && gallery.onActivityResult(requestCode, resultCode, data)) ||
                (qRcode != null && qRcode.onActivityResult(requestCode, resultCode, data));
    }

    public boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        return PermissionsImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static SensorManager getSensorManager() {
        return (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns a new random value on every call, not a stable device identifier.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Any exception from the telephony lookup, such as a SecurityException when the permission is
     * missing, is printed. That case and a null number both give "".
     */
    public static String getPhoneNumber() {
        TelephonyManager tm = getTelephonyManager();
        String result = null;
        try {
            result = tm.getLine1Number();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (result != null) {
            return result;
        }
        return "";
    }

    /**
     * Uses the Bluetooth adapter's name. It returns "" when there is no adapter or the lookup
     * throws.
     */
    public static String getDeviceName() {
        String result = "";
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba != null) {
                result = ba.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The class-level lock lets only one caller at a time fill the cache. The WebView must be
     * created on the UI thread, so this thread posts a runnable and waits on a private lock until
     * the runnable stores the string and notifies.
     */
    public synchronized static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        final Object sync = new Object();
        // The lock is taken before posting, so the runnable cannot notify before wait() starts.
        // wait() releases the lock, which lets the runnable enter its own synchronized block.
        synchronized (sync) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (sync) {
                        final WebView view = new WebView(Device.getContext());
                        userAgent = view.getSettings().getUserAgentString();
                        sync.notify();
                    }
                }
            });
            try {
                sync.wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. userAgent may still be null if the wait ended this
                // way.
                Thread.currentThread().interrupt();
            }
        }
        return userAgent;
    }

    public static String getCurrentLanguage() {
        Locale current = getActivity().getResources().getConfiguration().locale;
        // toLanguageTag needs API 21. Older versions join language and country by hand, so "en"
        // and "US" give "en-US".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return current.toLanguageTag();
        } else {
            String language = current.getLanguage();
            String country = current.getCountry();
            StringBuilder tag = new StringBuilder();
            tag.append(language);
            if (current.getCountry() != null) {
                tag.append("-");
                tag.append(country);
            }
            return tag.toString();
        }
    }

    public static String getCurrentCountry() {
        return getActivity().getResources().getConfiguration().locale.getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Returns versionCode as a decimal string, or "" when the package lookup fails. The package
     * name comes from AppActivity's instance, while getVersionName uses the stored context.
     */
    public static String getVersionCode() {
        PackageManager pm = getContext().getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(AppActivity.getInstance().getPackageName(), 0);
            return Integer.toString(pInfo.versionCode);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName() {
        PackageManager pm = getContext().getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(getContext().getPackageName(), 0);

            return pInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Total bytes are block size times block count. Before API 18 the count is cast to long before
     * multiplying, because an int product such as 4096 × 1,000,000 = 4,096,000,000 would overflow.
     * Only one branch can match, so the sum is that branch's value.
     */
    public static long getStorageMax(int type) {
        long ret1 = 0;
        long ret2 = 0;
        if (type == STORAGE_EXTERNAL) {
            StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret1 = stats.getBlockSizeLong() * stats.getBlockCountLong();
            } else {
                ret1 = stats.getBlockSize() * (long) stats.getBlockCount();
            }
        }
        if (type == STORAGE_INTERNAL) {
            StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret2 = stats.getBlockSizeLong() * stats.getBlockCountLong();
            } else {
                ret2 = stats.getBlockSize() * (long) stats.getBlockCount();
            }
        }
        return ret1 + ret2;
    }

    /**
     * Same scheme as getStorageMax, but counts only the available blocks.
     */
    public static long getStorageAvailable(int type) {
        long ret1 = 0;
        long ret2 = 0;
        if (type == STORAGE_EXTERNAL) {
            StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret1 = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
            } else {
                ret1 = stats.getBlockSize() * (long) stats.getAvailableBlocks();
            }
        }
        if (type == STORAGE_INTERNAL) {
            StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret2 = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
            } else {
                ret2 = stats.getBlockSize() * (long) stats.getAvailableBlocks();
            }
        }
        return ret1 + ret2;
    }

    /**
     * totalMem exists from API 16. Older versions get a fixed 1024 × 1024 = 1,048,576 instead of a
     * measured value.
     */
    public static long getMemoryMax() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
        return 1024 * 1024;
    }

    /**
     * Reports availMem in bytes from the same MemoryInfo query, with no version check.
     */
    public static long getMemoryAvailable() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Computes the diagonal in inches by dividing pixels by dpi on each axis. For example,
     * 1080×1920 at 420 dpi gives 2.571 and 4.571, so sqrt(6.61 + 20.90) ≈ 5.25, which is not a
     * tablet. Only diagonals strictly above 6.9 count.
     */
    public static boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // xdpi and ydpi are floats, so these divisions keep their fractional part.
        double diagonal = Math.sqrt((dm.heightPixels / dm.ydpi) * (dm.heightPixels / dm.ydpi)
                + (dm.widthPixels / dm.xdpi) * (dm.widthPixels / dm.xdpi));
        if (diagonal > 6.9) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same diagonal formula as isTablet, but returns the raw value in inches.
     */
    public static double getInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        double diagonal = Math.sqrt((dm.heightPixels / dm.ydpi) * (dm.heightPixels / dm.ydpi)
                + (dm.widthPixels / dm.xdpi) * (dm.widthPixels / dm.xdpi));
        return diagonal;
    }

    /**
     * Negative times are ignored, 0 cancels any running vibration, and a positive value vibrates
     * for that many milliseconds. Nothing happens when the hardware reports no vibrator.
     */
    public static void Vibrate(int time) {
        if (time < 0) {
            return;
        }
        if (_vibrator == null) {
            _vibrator = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (_vibrator.hasVibrator()) {
            if (time == 0) {
                _vibrator.cancel();
            } else {
                _vibrator.vibrate(time);
            }
        }
    }

    public static void Beep() {
        // Plays the default notification sound once.
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getActivity(), defaultRingtoneUri);
        // null when the host has no notification sound or cannot load it
        if (r != null) {
            r.play();
        }
    }

    public static void showToast(String msg, int length, int gravity) {
        ToastImpl.showToast(msg, length, gravity);
    }

    /**
     * Sets screenBrightness on this activity's window only, posted to the UI thread because window
     * attributes are changed there. Android reads 0 to 1 as a level and a negative value as the
     * system preference.
     */
    public static void setBrightness(final float brightness) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Adds or clears the keep-screen-on window flag on the UI thread. The flag lasts only while
     * this window is visible.
     */
    public static void keepScreenOn(final boolean value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public static void openUrl(String url) {
        String temp = url.toLowerCase();
        if (!temp.startsWith("http://") && !temp.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(intent);
    }

    /**
     * Opens the dialer with the number filled in but does not place the call.
     */
    public static void openDialer(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        getActivity().startActivity(intent);
    }

    /**
     * Puts the recipient in the smsto: URI and passes the message text in the sms_body extra.
     */
    public static void openSms(String to, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        intent.putExtra("compose_mode", true);
        getActivity().startActivity(intent);
    }

    /**
     * The threshold is passed on unchanged to ShakeImpl when shake events are started.
     */
    public static void enableShakeEvent(boolean enable, int threshold) {
        if (enable) {
            ShakeImpl.startAccelerometer(threshold);
        } else {
            ShakeImpl.stopAccelerometer();
        }
    }

    /**
     * The step-counter feature constant exists from API 20. Older versions always report false.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasStepCounter() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        } else {
            return false;
        }
    }

    /**
     * Does nothing below API 20. Disabling clears stepCounterSensor, so a later enable starts a
     * new baseline.
     */
    @SuppressLint("InlinedApi")
    public static void enableStepCounterEvent(boolean enable) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            final SensorManager mgr = getSensorManager();
            boolean hasStepCounter = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
            if (enable) {
                // A non-null stepCounterSensor marks the counter as running, so a repeat enable
                // does not register twice or reset the baseline. stepBaselineSet false means the
                // next reading sets a new baseline.
                if (hasStepCounter && stepCounterSensor == null) {
                    stepBaselineSet = false;
                    stepCounterSensor = mgr.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    mgr.registerListener(sensorListener, stepCounterSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                if (stepCounterSensor != null) {
                    mgr.unregisterListener(sensorListener, stepCounterSensor);
                    stepCounterSensor = null;
                }
            }
        }
    }

    public static boolean hasProximity() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
    }

    /**
     * No feature check is made here, unlike for the step counter. Disabling clears
     * proximitySensor, so onResume does not register it again.
     */
    public static void enableProximityEvent(boolean enable) {
        final SensorManager mgr = getSensorManager();
        if (enable) {
            if (proximitySensor == null) {
                proximitySensor = mgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mgr.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        } else {
            if (proximitySensor != null) {
                mgr.unregisterListener(sensorListener, proximitySensor);
                proximitySensor = null;
            }
        }
    }

    public static void openCamera(int id, int width, int height, int format, int quality,
                                  String path, boolean edit) {
        // Each call replaces the previous camera object, so only the latest one is offered
        // activity results.
        camera = new CameraImpl();
        camera.id = id;
        camera.path = path;
        camera.edit = edit;
        camera.format = format;
        camera.quality = quality;
        camera.width = width;
        camera.height = height;
        camera.open();
    }

    public static void openGallery(int width, int height, int format, int quality,
                                   String path, boolean edit, String title) {
        // Each call replaces the previous gallery object, so only the latest one is offered
        // activity results.
        gallery = new GalleryImpl();
        gallery.path = path;
        gallery.title = title;
        gallery.edit = edit;
        gallery.width = width;
        gallery.height = height;
        gallery.format = format;
        gallery.quality = quality;
        gallery.open();
    }

    public static void startScanQRcode(float headSize, float labelSize, String headColor, String labelColor,
                                       String backText, String titileText, String imgText, String labelText) {
        // One scanner object is reused across scans. Every call overwrites its text, color and
        // size settings before starting.
        if (qRcode == null) {
            qRcode = new QRcodeImpl();
        }
        qRcode.backText = backText;
        qRcode.titileText = titileText;
        qRcode.imgText = imgText;
        qRcode.headColor = headColor;
        qRcode.headSize = headSize;
        qRcode.labelText = labelText;
        qRcode.labelColor = labelColor;
        qRcode.labelSize = labelSize;
        qRcode.startScanQRcode();
    }

    /**
     * One listener serves both the step-counter and the proximity sensor and tells them apart by
     * sensor type. Each reading is posted to the Lua thread before the native callback runs.
     */
    private static final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // the first reading becomes the baseline, so the reported count starts at 1. A
                // flag marks it, not stepNum 0: a first reading of 1 gives a baseline of 0, and
                // each later reading then became a new baseline and reported 1 again.
                if (!stepBaselineSet) {
                    stepNum = (int) event.values[0] - 1;
                    stepBaselineSet = true;
                }
                // Example: a first raw reading of 5000 sets stepNum to 4999 and reports 1, and a
                // later 5012 reports 13. The float result is truncated by the int cast.
                final int num = (int) (event.values[0] - stepNum);
                getInstance().run_in_main_thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Device stepcounter = ", num + "");
                        nativeStepCounterEvent(num);
                    }
                });

            }
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading below the sensor's maximum range counts as near. On a sensor with a
                // maximum of 5, a reading of 0 is near and a reading of 5 is far. The callback
                // reads the proximitySensor field, which is set while this listener is registered
                // for it.
                if (event.values[0] < proximitySensor.getMaximumRange()) {
                    getInstance().run_in_main_thread(new Runnable() {
                        @Override
                        public void run() {
                            nativeProximityEvent(true);
                        }
                    });
                } else {
                    getInstance().run_in_main_thread(new Runnable() {
                        @Override
                        public void run() {
                            nativeProximityEvent(false);
                        }
                    });
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Implemented in native code. The listener above calls the two event methods through
     * run_in_main_thread.
     */
    public static native void nativeProximityEvent(final boolean near);

    public static native void nativeStepCounterEvent(final int pedometer);

    public static native void nativeAccelerometerEvent(final float x, final float y, final float z, final double timeStamp);
}
