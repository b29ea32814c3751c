/*
 * Exposes device, file, scheduling, date-picking and launcher-icon utilities to React Native
 * JavaScript, mostly as methods that settle a Promise before returning. chooseFile works
 * differently: it stores its promise in a field, starts a system chooser, and the activity-result
 * listener registered in the constructor resolves that promise when the chooser returns, then
 * clears it. onCatalystInstanceDestroy unregisters the listener and drops any pending promise. The
 * date, date-time and icon-change dialogs all store their dialog in one shared field. Icon
 * switching works by disabling every launcher alias except the chosen one and then enabling that
 * one.
 */
package com.talnodex.hqpaas.rn.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import cn.talnodex.cloud.R;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.talnodex.hqpaas.rn.PaasReactIndexActivity;

import helpers.HmsTokenHelper;
import helpers.NotificationPermissionHelper;
import helpers.MiSupplementHelper;
import helpers.UriPathHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReactBizInfoModule extends ReactContextBaseJavaModule {

    /**
     * Name JavaScript uses to reach this module; it is also the rejection code when either date
     * dialog is cancelled.
     */
    private static final String MODULE_NAME = "RNUtils";

    /**
     * Prefix for launcher alias component names. For example, "icon2" becomes
     * "com.talnodex.hqpaas.icon2". It is fixed here and does not come from the context's package
     * name.
     */
    public static final String PackageName = "com.talnodex.hqpaas";
    /**
     * Alias suffix for the default icon. updataAppIcon falls back to it when params is empty, and
     * shouldReStartApp counts its DEFAULT enabled state as already active.
     */
    public static final String MainActivity = "rn.PaasReactIndexActivity";

    /**
     * Request code for the file chooser. eventListener passes only results with this code to
     * handleResult, so the result of openFile's launch with code 1 is not handled here.
     */
    private static final int ACTIVITY_REQUEST_CHOOSE_MULTI_FILE = 1007;

    /**
     * Error codes sent to JavaScript as the code part of promise rejections.
     */
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_UNKNOW_DATA = "E_UNKNOW_DATA";
    private static final String E_PICKER_CANCELLED = "E_PICKER_CANCELLED";
    private static final String E_FILE_NOT_FOUND = "E_FILE_NOT_FOUND";
    private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
    private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";
    private static final String E_FILE_ERROR = "E_FILE_ERROR";

    /**
     * Holds the most recently built dialog. The date, date-time and icon dialogs all assign it, so
     * each new dialog replaces the previous reference.
     */
    private AlertDialog dialog;
    /**
     * Promise of the pending chooseFile call, shared with eventListener. It is set just before the
     * picker starts and cleared after the result is handled, on launch failure, or on teardown, so
     * only one pick is tracked at a time.
     */
    private Promise promise = null;
    /**
     * Suffixes of the launcher aliases that changeIcon toggles. Each is joined to PackageName with
     * a dot, so "icon2" names component com.talnodex.hqpaas.icon2; the last entry equals
     * MainActivity.
     */
    public static final String[] Alias = {"icon2", "QSY123", "rn.PaasReactIndexActivity"};
    public static boolean reCreateFlag;

    /**
     * Stores the start-page image and logo values that getLaunchImage reads and saveLaunchImage
     * writes.
     */
    splash.SplashRepository mSplashRepository;

    public ReactBizInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The repository is built from the application context, not from the React context passed
        // in.
        mSplashRepository = new splash.SplashRepository(reactContext.getApplicationContext());
        // Registering here sends every activity result through eventListener for the module's
        // lifetime; onCatalystInstanceDestroy removes it again.
        reactContext.addActivityEventListener(eventListener);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void backToHome() {
        // Does nothing without a current activity. Otherwise the home intent sends the user to the
        // launcher and leaves the app's task in the background without finishing it.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(i);
        }
    }


    @ReactMethod
    public void getVersionName(Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            // The lookup is for the app's own package name; if it still throws
            // NameNotFoundException, the promise is rejected with that exception.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            WritableMap writableMap = Arguments.createMap();
            // The resolved map holds only the versionName key.
            writableMap.putString("versionName", packageInfo.versionName);
            promise.resolve(writableMap);
        } catch (PackageManager.NameNotFoundException e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getVideoMetaData(String url, Promise promise) {
        WritableMap dic = Arguments.createMap();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            if (url != null) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                // Any string starting with "http", which includes "https", is opened as a remote
                // source with a fixed browser-style User-Agent header. Any other string is passed
                // as a local path or URI string.
                if (url.startsWith("http")) {
                    mmr.setDataSource(url, headers);
                } else {
                    mmr.setDataSource(url);
                }
            }

            // Metadata values come back as strings or null. Width and height are forwarded as
            // strings, so JavaScript receives "1920" rather than the number 1920.
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
            String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//宽
            String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//高
            dic.putString("width", videoWidth);
            dic.putString("height", videoHeight);
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//角度
            // Rotation is the only value converted to a number, and only when present, so results
            // for sources without it lack the rotation key.
            if (!TextUtils.isEmpty(rotation)) {
                dic.putInt("rotation", Integer.parseInt(rotation));
            }
        } catch (Exception e) {
            // Any failure is only logged; the promise still resolves below with whatever keys were
            // added before the failure, possibly none.
            Log.e("TAG", "MediaMetadataRetriever exception " + e);
            e.printStackTrace();
        } finally {
            // release runs whether or not extraction succeeded. Its IOException is rethrown
            // unchecked, which skips the resolve below.
            try {
                mmr.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        promise.resolve(dic);
    }

    @ReactMethod
    public void isDigit32(Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            // The lookup result is discarded. The resolved isDigit32 value is always false, and
            // the call rejects only if the lookup throws.
            packageManager.getPackageInfo(context.getPackageName(), 0);
            WritableMap writableMap = Arguments.createMap();
            writableMap.putBoolean("isDigit32", false);
            promise.resolve(writableMap);
        } catch (PackageManager.NameNotFoundException e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void isNotificationEnabled(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }
        // Reads the app-wide notification switch through the compat manager.
        boolean isNotify = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (promise != null) {
            WritableMap map = Arguments.createMap();
            // The flag is sent as the string "1" or "0", not as a boolean.
            map.putString("isNotificationEnabled", isNotify ? "1" : "0");
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void isOpenVirtualLocation(Promise promise) {
        int isVirtual = 0;
        Context context = getReactApplicationContext().getApplicationContext();
        // The mock-location setting is read only below API 23. From API 23 on, isVirtual stays 0,
        // so the result there is always "0".
        if (Build.VERSION.SDK_INT < 23) {
            isVirtual = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
        }
        if (promise != null) {
            WritableMap map = Arguments.createMap();
            // The key JavaScript reads is isOpenMockPosition, which differs from the method name.
            map.putString("isOpenMockPosition", "" + isVirtual);
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void locationEnable(Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        WritableMap writableMap = Arguments.createMap();
        // Checks only the GPS provider; network-based location being on does not make this true.
        writableMap.putBoolean("locationEnable", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void openFile(ReadableMap array, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null && array.hasKey("path")) {
            try {
                String path = array.getString("path");
                // file: and content: URIs are first turned into a file-system path. Any other
                // string is taken to be a path already.
                if (path != null && (path.startsWith("file") || path.startsWith("content"))) {
                    path = UriPathHelper.getPath(activity, Uri.parse(path));
                }
                Intent intent = helpers.FileOpenHelper.getOpenFileIntent(activity, path);
                if (intent != null) {
                    if (Build.VERSION.SDK_INT > 23) {
                        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The promise resolves as soon as the viewer is launched. Request code 1 is
                    // not ACTIVITY_REQUEST_CHOOSE_MULTI_FILE, so eventListener ignores this
                    // launch's result.
                    activity.startActivityForResult(intent, 1);
                    promise.resolve(null);
                } else {
                    // A null intent from FileOpenHelper rejects with code "-1". A missing activity
                    // or a missing path key also rejects with "-1" in the else branch below.
                    promise.reject("-1", "文件不存在");
                }
            } catch (Exception e) {
                promise.reject(e);
            }
        } else {
            promise.reject("-1", "参数错误");
        }
    }

    @ReactMethod
    public void uri2Path(String uri, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Without an activity the input string is resolved unchanged, so callers can get a URI
            // back instead of a path.
            promise.resolve(UriPathHelper.getPath(activity, Uri.parse(uri)));
        } else {
            promise.resolve(uri);
        }
    }

    @ReactMethod
    public void playVideo(String path) {
        File file = new File(path);
        // From API N on, the file is shared through the ".talnodexFileProvider" authority with a read
        // grant, because a raw file: URI cannot be handed to another app there.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getPackageName() + ".talnodexFileProvider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The wildcard video type lets any installed handler for video content open the URI.
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void pop(ReadableMap map) {
        // The map argument is not read. Like backToHome, this sends the user to the home screen;
        // it does not close a screen inside the app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void exitApp(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        } else {
            // The activity is finished before the process is killed. On this path the promise is
            // never settled, because the process ends.
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @ReactMethod
    public void defaultMediaPlayer() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        try {
            // Plays the default notification sound once. Any exception from lookup or playback is
            // printed and swallowed.
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(activity, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void manageSplashView() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The cast succeeds only when the current activity is a PaasReactIndexActivity. With any
        // other activity the cast throws, and the exception is caught and printed.
        try {
            ((PaasReactIndexActivity) activity).manageSplashView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void chooseFile(boolean multiple, ReadableArray extensions, final Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }
        // From API R on, without all-files access, this opens the settings screen and rejects
        // without launching the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Environment.isExternalStorageManager()) {
            //申请文件访问权限
            Context context = getReactApplicationContext().getApplicationContext();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package: URI opens the all-files access screen for this app. If no activity
            // handles it, the general all-files access screen is opened instead.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            try {
                currentActivity.startActivity(intent);
            } catch (ActivityNotFoundException ig) {
                ig.printStackTrace();
                currentActivity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
            // No picker is shown on this path, so the caller has to call chooseFile again once
            // access is granted.
            promise.reject(E_FAILED_TO_SHOW_PICKER, "请授予文件访问权限");
            return;
        }

        // Saved before launching so that eventListener can settle it when the chooser returns.
        this.promise = promise;
        try {
            UriPathHelper.init(getReactApplicationContext());
            Intent libraryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Each entry is used as a MIME type, not a file suffix.
            // ["image/png","application/pdf"] sets EXTRA_MIME_TYPES to both entries and the type
            // to "image/png;application/pdf". A null or empty list falls back to every type.
            if (null != extensions && extensions.size() > 0) {
                String[] mimetypes = new String[extensions.size()];
                int size = extensions.size();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    mimetypes[i] = extensions.getString(i);
                    builder.append(extensions.getString(i));
                    if (i != size - 1) {
                        builder.append(";");
                    }
                }
                libraryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                libraryIntent.setType(builder.toString());
            } else {
                libraryIntent.setType("*/*");
            }
            // multiple only allows several items to be selected; handleResult still caps how many
            // are returned.
            libraryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            libraryIntent.addCategory(Intent.CATEGORY_OPENABLE);

            Intent chooserIntent = Intent.createChooser(libraryIntent, "选择文件");

            currentActivity.startActivityForResult(chooserIntent, ACTIVITY_REQUEST_CHOOSE_MULTI_FILE);
        } catch (Exception e) {
            // Clearing the field makes a later chooser result return early instead of settling
            // this already rejected promise.
            promise.reject(E_FAILED_TO_SHOW_PICKER, e);
            this.promise = null;
        }
    }

    /**
     * Reacts only to results carrying the chooser request code, and reads and clears the shared
     * promise field.
     */
    private ActivityEventListener eventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.i("FileChoose", "requestCode = " + requestCode);
            if (requestCode == ACTIVITY_REQUEST_CHOOSE_MULTI_FILE) {
                handleResult(resultCode, data);
            }
        }

        private void handleResult(int resultCode, Intent data) {
            Log.i("FileChoose", "promise = " + promise);
            // A null field means no pick is pending, either because it was already settled or
            // because the module was torn down, so the result is dropped.
            if (promise == null) {
                return;
            }
            Log.i("FileChoose", "resultCode = " + resultCode);
            if (resultCode == Activity.RESULT_CANCELED) {
                promise.reject(E_PICKER_CANCELLED, "取消选择");
            } else if (resultCode == Activity.RESULT_OK) {

                WritableArray files = Arguments.createArray();
                // A single pick arrives as data.getData(). Several picks arrive as ClipData
                // instead and are handled in the else branch.
                if (null != data.getData()) {
                    try {
                        Uri fileUri = data.getData();
                        Log.i("FileChoose", "uri = " + fileUri);
                        if (fileUri == null) {
                            promise.reject(E_NO_IMAGE_DATA_FOUND, "未找到文件");
                        } else {
                            // The URI is resolved to a file path. A null path, or a file that
                            // still cannot be found after the retry, adds nothing to the array.
                            String filePath = UriPathHelper.getPath(getReactApplicationContext(), fileUri);
                            Log.i("FileChoose", "filePath = " + filePath);
                            if (filePath != null) {
                                File file = new File(filePath);
                                Log.i("FileChoose", "file.exists() = " + file.exists());
                                // A missing file is retried under Documents, so
                                // "/storage/emulated/0/Download/a.pdf" becomes
                                // "/storage/emulated/0/Documents/Download/a.pdf".
                                if (!file.exists()) {
                                    filePath = "/storage/emulated/0/Documents/" + filePath.replace("/storage/emulated/0/", "");
                                    file = new File(filePath);
                                }
                                if (file.exists()) {
                                    WritableMap map = Arguments.createMap();
                                    map.putString("name", file.getName());
                                    map.putString("path", "file://" + filePath);
                                    map.putDouble("length", file.length());
                                    files.pushMap(map);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {

                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            try {
                                Uri fileUri = item.getUri();
                                Log.i("FileChoose", "uri = " + fileUri);

                                if (fileUri != null) {
                                    String filePath = UriPathHelper.getPath(getReactApplicationContext(), fileUri);
                                    Log.i("FileChoose", "filePath = " + filePath);
                                    if (filePath != null) {
                                        File file = new File(filePath);
                                        Log.i("FileChoose", "file.exists() = " + file.exists());
                                        if (!file.exists()) {
                                            filePath = "/storage/emulated/0/Documents/" + filePath.replace("/storage/emulated/0/", "");
                                            file = new File(filePath);
                                        }
                                        if (file.exists()) {
                                            WritableMap map = Arguments.createMap();
                                            map.putString("name", file.getName());
                                            map.putString("path", "file://" + filePath);
                                            map.putDouble("length", file.length());
                                            files.pushMap(map);
                                            // The check runs after each add, so at most 9 files
                                            // are returned; with 12 valid picks, the loop stops
                                            // after the ninth.
                                            if (files.size() > 8) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception for one item is printed and that item is skipped;
                                // the remaining items are still processed.
                                e.printStackTrace();
                            }

                        }
                    }
                }

                // Rejects only when no selected item resolved to an existing file; otherwise the
                // files found so far are resolved, even if some items failed.
                if (files.size() < 1) {
                    promise.reject(E_FILE_NOT_FOUND, "未找到文件");
                } else {
                    promise.resolve(files);
                }
            }
            // Cleared after every handled result so the same promise is not settled twice. A
            // result code other than OK or CANCELED reaches this line without settling it.
            promise = null;
        }
    };


    @Override
    public void onCatalystInstanceDestroy(){
        // Unregistering stops chooser results from reaching this module, and nulling the field
        // makes any late handleResult call return early.
        getReactApplicationContext().removeActivityEventListener(eventListener);
        promise = null;
        super.onCatalystInstanceDestroy();
    }


    @ReactMethod
    public void startWorker(ReadableMap map, Promise promise){
        try{
            // JavaScript numbers arrive as doubles and are truncated to long, so fractional parts
            // are dropped.
            worker.WorkerScheduler.getInstance().startWorker(map.getString("name"), (long) map.getDouble("startTime"), (long) map.getDouble("interval"));
            promise.resolve(null);
        } catch (Exception e){
            e.printStackTrace();
            // Any exception raised while reading the map or scheduling rejects the promise with
            // that exception.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void startOnTime(ReadableMap map, Promise promise){
        try{
            worker.WorkerScheduler.getInstance().startOnTime(map.getString("name"), (long) map.getDouble("startTime"));
            promise.resolve(null);
        } catch (Exception e){
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void cancelWorker(ReadableMap map){
        // Without a name key, every scheduled worker is cancelled. Nothing is reported back in
        // either case.
        if(map.hasKey("name")){
            worker.WorkerScheduler.getInstance().cancel(map.getString("name"));
        } else {
            worker.WorkerScheduler.getInstance().cancelAll();
        }
    }

    @ReactMethod
    public void readFileAssets(ReadableMap map, Promise promise) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            String fileName = map.getString("filepath");
            InputStream is = getReactApplicationContext().getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            String str;
            // readLine strips line terminators and none are added back, so an asset with the lines
            // "a" and "b" yields "ab".
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            promise.resolve(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(E_FILE_ERROR, "读取文件异常");
        } finally {
            // Closing the reader also closes the asset stream wrapped inside it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @ReactMethod
    public void requestNotificationPermission(Promise promise) {
        // Resolves right after the request is issued, not after the user answers it.
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        if (currentActivity != null) {
            NotificationPermissionHelper.requestPermission(currentActivity);
            promise.resolve(null);
        } else {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        }
    }


    @ReactMethod
    public void showDatePicker(ReadableMap options, final Promise promise) {
        long selectedTime = 0;
        // date is a millisecond timestamp from JavaScript. Without it, the current time with
        // seconds and milliseconds zeroed is used.
        if (options.hasKey("date")) {
            selectedTime = (long) options.getDouble("date");
        } else {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            selectedTime = today.getTimeInMillis();
        }

        // 1: date only, otherwise date and time
        int pickerMode = 1;
        if (options.hasKey("pickerMode")) {
            pickerMode = options.getInt("pickerMode");
        }
        // 1: year, 2: year and month, 3: full date
        int datePickMode = 3;
        // Only the exact strings "Month" and "Year" change the precision; any other dateType keeps
        // the full date.
        if (options.hasKey("dateType")) {
            String dateType = options.getString("dateType");
            if ("Month".equals(dateType)) {
                datePickMode = 2;
            } else if ("Year".equals(dateType)) {
                datePickMode = 1;
            }
        }

        // selectLater sets the picker's minimum date to the current moment, so earlier dates
        // cannot be chosen.
        boolean selectLater = false;
        if (options.hasKey("selectLater")) {
            selectLater = options.getBoolean("selectLater");
        }
        // Any pickerMode other than 1 opens the combined date-and-time dialog.
        if (pickerMode == 1) {
            popDateDialog(promise, selectedTime, datePickMode, selectLater);
        } else {
            popDateTimeDialog(promise, selectedTime, selectLater);
        }
    }

    private void popDateDialog(final Promise promise, final long time, final int datePickMode, final boolean minDateLimit) {
        // The current time is captured before the calendar moves to the initial time. The same
        // calendar is later reused to build the picked result.
        final Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        dialog = new DatePickerDialog(getCurrentActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The time of day becomes 00:00:00, but milliseconds keep the initial time's
                // value. The result is a JSON string such as {"data":1234}, not a map.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                dialog.dismiss();
                String result = "{\"data\":" + calendar.getTimeInMillis() + "}";
                promise.resolve(result);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The date inputs are reached by child index in the picker's view tree. The null and
        // child-count checks keep each lookup in range when the tree is shaped differently.
        DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
        if (null != datePicker) {
            if (minDateLimit) {
                datePicker.setMinDate(now);
            }
            ViewGroup pickerLayout = (ViewGroup) datePicker.getChildAt(0);
            if (null != pickerLayout) {
                ViewGroup spinnerRow = (ViewGroup) pickerLayout.getChildAt(0);
                if (null != spinnerRow) {
                    // hide the day and month spinners depending on the requested precision
                    if (datePickMode < 3 && spinnerRow.getChildCount() > 2) {
                        // Mode 2 hides only index 2; mode 1 hides both index 2 and index 1,
                        // leaving only index 0 visible.
                        spinnerRow.getChildAt(2).setVisibility(View.GONE);
                    }
                    if (datePickMode < 2 && spinnerRow.getChildCount() > 1) {
                        spinnerRow.getChildAt(1).setVisibility(View.GONE);
                    }
                }
            }
        }
        // The back key and outside taps cannot cancel this dialog. The cancel listener rejects
        // with MODULE_NAME as the code and an empty message.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                promise.reject(MODULE_NAME, "");
            }
        });
        dialog.show();
    }

    private void popDateTimeDialog(final Promise promise, long time, final boolean minDateLimit) {
        final Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        // The inflated layout must contain views with the ids datepicker and timepicker. The title
        // and button texts come from string resources.
        LinearLayout view = (LinearLayout) getCurrentActivity().getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = view.findViewById(R.id.datepicker);
        final TimePicker timePicker = view.findViewById(R.id.timepicker);
        if (minDateLimit) {
            datePicker.setMinDate(now);
        }
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // No change listener is passed; both pickers are read only when the positive button is
        // pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);
        Context context = getCurrentActivity();
        dialog = new AlertDialog.Builder(getCurrentActivity(), R.style.js_dialog)
                .setTitle(context.getString(R.string.qingxuanze))
                .setView(view)
                .setPositiveButton(context.getString(R.string.queding), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // Seconds and milliseconds are not reset here. They keep the initial
                        // time's values, which are zero when date was omitted.
                        calendar.set(datePicker.getYear(),
                                datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        dialog.dismiss();
                        String result = "{\"data\":" + calendar.getTimeInMillis() + "}";
                        promise.resolve(result);
                    }
                })
                .setCancelable(true)
                .show();
        // Unlike the date-only dialog, this one can be cancelled. This listener, attached after
        // show(), rejects with MODULE_NAME.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                promise.reject(MODULE_NAME, "");
            }
        });
    }


    @ReactMethod
    public void updataAppIcon(ReadableMap params, Promise promise) {
        // Only the first entry's value is used and its key is ignored. With several keys, which
        // one comes first follows the hash map's iteration order, and a non-string value makes the
        // cast throw.
        Set<Map.Entry<String, Object>> entrySet = params.toHashMap().entrySet();
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }
        final PackageManager packageManager = activity.getPackageManager();

        // An empty params map selects MainActivity, the default alias.
        String iconName = MainActivity;
        if (!entrySet.isEmpty()) {
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            Map.Entry<String, Object> next = iterator.next();
            iconName = (String) next.getValue();
        }

        // The confirmation dialog, and with it the switch, is shown only when the target alias is
        // not already active. Otherwise an empty map is resolved at once.
        if (shouldReStartApp(packageManager, activity, iconName, promise)) {
            showChangeIconDialog(packageManager, activity, iconName, promise);
        } else {
            promise.resolve(Arguments.createMap());
        }
    }

    /**
     * The positive button has no listener and only closes the dialog. The icon change runs in
     * onDismiss, so closing the dialog any other way also applies it.
     */
    private void showChangeIconDialog(final PackageManager packageManager, final Context context, String iconName, final Promise promise) {
        dialog = new AlertDialog.Builder(getCurrentActivity()).create();
        dialog.setMessage("即将重启应用更换图标");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                changeIcon(packageManager, context, iconName, promise);
            }
        });
        dialog.show();
    }

    private void changeIcon(PackageManager packageManager, Context context, String iconName, Promise promise) {
        // Every alias except the target is disabled with DONT_KILL_APP, so these steps do not end
        // the process.
        for (int i = 0; i < Alias.length; i++) {
            if (!iconName.equals(Alias[i])) {
                String name = Alias[i];
                ComponentName componentName = new ComponentName(context, PackageName + "." + name);
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        // enabling without DONT_KILL_APP lets the system restart the app with the new icon
        ComponentName component = new ComponentName(context, PackageName + "." + iconName);
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        promise.resolve(Arguments.createMap());
    }

    private boolean shouldReStartApp(PackageManager packageManager, Context context, String iconName, Promise promise) {
        Log.e("TAG", "iconName = " + iconName + ", setting = " + packageManager.getComponentEnabledSetting(new ComponentName(context, PackageName + "." + iconName)));
        ComponentName component = new ComponentName(context, PackageName + "." + iconName);
        int setting = packageManager.getComponentEnabledSetting(component);
        // A non-default alias counts as active only when it was explicitly enabled. For
        // MainActivity, the DEFAULT state also counts as active, so it needs no switch while its
        // state has never been changed at runtime.
        if (!MainActivity.equals(iconName)) {
            return setting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            return setting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED && setting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }


    @ReactMethod
    public void getLaunchImage(ReadableMap options, Promise promise) {
        WritableMap map = Arguments.createMap();
        // Reads both stored values; saveLaunchImage is the method that writes them.
        map.putString("mobileStartPage", mSplashRepository.getMobileStartPage());
        map.putString("entLogo", mSplashRepository.getEntLogo());
        promise.resolve(map);
    }

    @ReactMethod
    public void saveLaunchImage(ReadableMap options, Promise promise) {
        // Missing or empty values are skipped, so they never overwrite a saved value. The promise
        // always resolves null.
        if (options.hasKey("mobileStartPage") && !TextUtils.isEmpty(options.getString("mobileStartPage"))) {
            mSplashRepository.saveMobileStartPage(options.getString("mobileStartPage"));
        }
        if (options.hasKey("entLogo") && !TextUtils.isEmpty(options.getString("entLogo"))) {
            mSplashRepository.saveEntLogo(options.getString("entLogo"));
        }
        promise.resolve(null);
    }


    @ReactMethod
    public void checkStoragePermission(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        // Below API R, or with all-files access already granted, resolves true. Otherwise it opens
        // the settings screen and resolves false at once, without waiting for the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Environment.isExternalStorageManager()) {
            //申请文件访问权限
            Context context = getReactApplicationContext().getApplicationContext();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            try {
                currentActivity.startActivity(intent);
            } catch (ActivityNotFoundException ig) {
                ig.printStackTrace();
                currentActivity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
            promise.resolve(false);
        }else {
            promise.resolve(true);
        }
    }


    @ReactMethod
    public void isHarmonyOs(Promise promise) {
        WritableMap map = Arguments.createMap();
        boolean isHarmonyOs;
        try {
            // The class is looked up by name. If it is absent or any step of the call throws,
            // catching Throwable yields false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is invoked as a static method; for static calls, the Class object passed
            // as the receiver is ignored.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            isHarmonyOs = "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            isHarmonyOs = false;
        }
        map.putBoolean("isHarmonyOs", isHarmonyOs);
        promise.resolve(map);
    }


    @ReactMethod
    public void getMiSupplementHeight(Promise promise) {
        // Resolves the helper's value for the application context unchanged.
        promise.resolve(MiSupplementHelper.getSupplementHeight(this.getReactApplicationContext()));
    }

    @ReactMethod
    public void getHMSToken(Promise promise) {
        // The promise resolves null right after the request starts; no token is passed back
        // through it.
        HmsTokenHelper.getInstance().requestToken(getCurrentActivity());
        promise.resolve(null);
    }
}
