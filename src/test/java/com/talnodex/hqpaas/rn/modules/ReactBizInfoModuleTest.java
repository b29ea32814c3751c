/*
 * Calls the RNUtils native module directly on a freshly started app, with TestPromise catching
 * each result. Most tests reuse one promise and read it right after each call, so those calls
 * settle before returning. Where a dialog or an activity result must come first, the test clicks
 * the button or feeds the result, then idles the main looper. Device state is set through
 * Robolectric shadows before the calls that read it: app ops, notification and location settings,
 * the build manufacturer, and media metadata.
 */
package com.talnodex.hqpaas.rn.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.talnodex.hqpaas.rn.AppStartTest;
import com.talnodex.hqpaas.rn.PaasReactPackage;
import com.talnodex.hqpaas.rn.TestPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * RNUtils' jobs, called on the module as the app registers it and as JS would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactBizInfoModuleTest {

    private ReactContext context;
    private ReactBizInfoModule module;
    private Activity activity;
    private Application app;

    @Before
    public void setUp() {
        // Each test gets a fresh app start, so the module, its activity and the application belong
        // to this test.
        context = AppStartTest.start();
        module = (ReactBizInfoModule) context.getNativeModule("RNUtils");
        activity = context.getCurrentActivity();
        app = RuntimeEnvironment.getApplication();
        // Gives the shadow environment an external storage directory for the file and URI tests.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    private Intent nextStarted() {
        // Only activities started through the module's current activity show up here, taken one
        // per call, oldest first.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void allowAllFiles(boolean allowed) {
        // Sets this app's all-files access op, which the storage and picker tests flip to reach
        // both branches.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private File file(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            // Five bytes, so a picked file reports a length of 5.
            writer.write("12345");
        }
        return file;
    }

    @Test
    public void backToHomeAndPopOpenTheHomeScreen() {
        module.backToHome();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // pop, even with an empty map, starts the same home intent.
        module.pop(new JavaOnlyMap());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void deviceInfoAndSettings() {
        TestPromise p = new TestPromise();
        module.getVersionName(p);
        assertEquals("1.0.0", ((ReadableMap) p.value).getString("versionName"));
        // The same promise is reused; each call overwrites value, so each assertion reads only the
        // latest result.
        module.isDigit32(p);
        assertFalse(((ReadableMap) p.value).getBoolean("isDigit32"));
        module.isHarmonyOs(p);
        assertFalse(((ReadableMap) p.value).getBoolean("isHarmonyOs"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        module.isNotificationEnabled(p);
        // The notification and mock-location answers are strings, with "0" meaning off, unlike the
        // boolean fields.
        assertEquals("0", ((ReadableMap) p.value).getString("isNotificationEnabled"));
        module.isOpenVirtualLocation(p);
        assertEquals("0", ((ReadableMap) p.value).getString("isOpenMockPosition"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        module.locationEnable(p);
        assertTrue(((ReadableMap) p.value).getBoolean("locationEnable"));

        // With the default manufacturer the extra height is 0. Setting the manufacturer makes it
        // positive, and the global force_fsg_nav_bar flag of 1 brings it back to 0.
        module.getMiSupplementHeight(p);
        assertEquals(0, p.value);
        ShadowBuild.setManufacturer("Xiaomi");
        module.getMiSupplementHeight(p);
        assertTrue((Integer) p.value > 0);
        Settings.Global.putInt(app.getContentResolver(), "force_fsg_nav_bar", 1);
        module.getMiSupplementHeight(p);
        assertEquals(0, p.value);
    }

    @Test
    public void storagePermissionOpensSettingsUntilGranted() {
        allowAllFiles(false);
        TestPromise p = new TestPromise();
        module.checkStoragePermission(p);
        // Denied access resolves false and also opens the all-files access settings screen; once
        // access is allowed, the same call resolves true.
        assertEquals(false, p.value);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted().getAction());
        allowAllFiles(true);
        module.checkStoragePermission(p);
        assertEquals(true, p.value);
    }

    @Test
    public void videoMetaData() {
        // Metadata is keyed by the exact path later passed to getVideoMetaData; width and height
        // come back as strings and rotation as an int.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/v.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/v.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/v.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        TestPromise p = new TestPromise();
        module.getVideoMetaData("/sdcard/v.mp4", p);
        ReadableMap map = (ReadableMap) p.value;
        assertEquals("640", map.getString("width"));
        assertEquals("360", map.getString("height"));
        assertEquals(90, map.getInt("rotation"));
    }

    /** A provider that reports a file path in its _data column, as the media store does. */
    public static class DataProvider extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns one row with a single _data column holding path, whatever URI or
            // projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filesOpenThroughTheFileProviderAndUrisBecomePaths() throws IOException {
        File pdf = file("a.pdf");
        TestPromise p = new TestPromise();
        module.openFile(JavaOnlyMap.of("path", "file://" + pdf.getPath()), p);
        assertTrue(p.settled);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("cn.talnodex.cloud.talnodexFileProvider", open.getData().getAuthority());
        // A missing file rejects; the message is checked because settled was already true from the
        // first call.
        module.openFile(JavaOnlyMap.of("path", pdf.getPath() + ".gone"), p);
        assertEquals("文件不存在", p.message);

        module.playVideo(pdf.getPath());
        assertEquals("video/*", nextStarted().getType());

        // A file URI loses only its scheme; a content URI is resolved by querying the provider's
        // _data column.
        module.uri2Path("file://" + pdf.getPath(), p);
        assertEquals(pdf.getPath(), p.value);
        DataProvider.path = pdf.getPath();
        Robolectric.setupContentProvider(DataProvider.class, "media.test");
        module.uri2Path("content://media.test/files/7", p);
        assertEquals(pdf.getPath(), p.value);
        // A document whose id is primary:Download/b.pdf maps to a path ending in /Download/b.pdf,
        // though that file was never created.
        module.uri2Path("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fb.pdf", p);
        assertTrue(((String) p.value).endsWith("/Download/b.pdf"));
    }

    @Test
    public void chooseFileResolvesThePickedFilesOrRejects() throws IOException {
        allowAllFiles(false);
        TestPromise denied = new TestPromise();
        // Without all-files access no picker is shown: the settings screen opens and the promise
        // rejects.
        module.chooseFile(false, null, denied);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted().getAction());
        assertEquals("E_FAILED_TO_SHOW_PICKER", denied.code);
        allowAllFiles(true);
        File doc = file("doc.txt");
        String[] codes = new String[3];
        // Three rounds: a picked existing file, a cancel with no data, and a pick of a missing
        // file. Each round uses a fresh promise, so a null code means no rejection.
        Intent[] results = {new Intent().setData(Uri.fromFile(doc)), null, new Intent().setData(Uri.parse("file:///nowhere/x.txt"))};
        int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < 3; i++) {
            TestPromise p = new TestPromise();
            module.chooseFile(false, JavaOnlyArray.of("text/plain"), p);
            // receiveResult hands the result back to the activity for the picker intent just
            // started, as the system would after the user chooses.
            shadowOf(activity).receiveResult(nextStarted(), resultCodes[i], results[i]);
            codes[i] = p.code;
            if (i == 0) {
                ReadableMap picked = ((ReadableArray) p.value).getMap(0);
                assertEquals("doc.txt", picked.getString("name"));
                assertEquals("file://" + doc.getPath(), picked.getString("path"));
                // length is read as a double; the file holds 5 bytes.
                assertEquals(5.0, picked.getDouble("length"), 0);
            }
        }
        assertNull(codes[0]);
        assertEquals("E_PICKER_CANCELLED", codes[1]);
        assertEquals("E_FILE_NOT_FOUND", codes[2]);
    }

    @Test
    public void assetsExitSoundAndNotificationPermission() {
        TestPromise p = new TestPromise();
        module.readFileAssets(JavaOnlyMap.of("filepath", "sample.txt"), p);
        // The expected text shows the asset's lines joined with nothing between them.
        assertEquals("first linesecond line", p.value);
        // Only required not to throw.
        module.defaultMediaPlayer();
        TestPromise asked = new TestPromise();
        module.requestNotificationPermission(asked);
        // The permission is requested through the current activity, and the promise is already
        // settled although no answer was given.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(asked.settled);
        module.exitApp(p);
        // exitApp must finish the current activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void datePickerNarrowsToMonthAndDateTimePickerResolvesTheChoice() {
        TestPromise p = new TestPromise();
        // date is in epoch milliseconds; dateType Month must hide the third spinner of the date
        // picker.
        module.showDatePicker(JavaOnlyMap.of("date", 1.7e12, "dateType", "Month"), p);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is found from the dialog's root view by the platform's internal datePicker
        // id.
        DatePicker picker = (DatePicker) dialog.findViewById(android.R.id.content).getRootView().findViewById(
                Resources.getSystem().getIdentifier("datePicker", "id", "android"));
        ViewGroup spinners = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, spinners.getChildAt(2).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result comes through the main looper, so it is idled before the promise is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((String) p.value).startsWith("{\"data\":"));

        TestPromise q = new TestPromise();
        // pickerMode 2 shows a titled dialog; accepting without changes resolves JSON holding the
        // given time unchanged, 1.7e12 written as 1700000000000.
        module.showDatePicker(JavaOnlyMap.of("date", 1.7e12, "pickerMode", 2), q);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"data\":1700000000000}", q.value);
    }

    @Test
    public void launchImageIsKeptAcrossRestartsAndEmptyValuesLeaveIt() {
        TestPromise p = new TestPromise();
        module.saveLaunchImage(JavaOnlyMap.of("mobileStartPage", "https://img/start.png", "entLogo", "https://img/logo.png"), p);
        // An empty mobileStartPage must not overwrite the stored one, and entLogo, absent here,
        // must stay as well.
        module.saveLaunchImage(JavaOnlyMap.of("mobileStartPage", ""), p);
        // A module made by a new package on a new context reads back the saved values, so they
        // outlive the first module; get(0) assumes the package lists this module first.
        ReactBizInfoModule restarted = (ReactBizInfoModule) new PaasReactPackage()
                .createNativeModules(new com.facebook.react.bridge.ReactApplicationContext(app)).get(0);
        restarted.getLaunchImage(new JavaOnlyMap(), p);
        assertEquals("https://img/start.png", ((ReadableMap) p.value).getString("mobileStartPage"));
        assertEquals("https://img/logo.png", ((ReadableMap) p.value).getString("entLogo"));
    }

    @Test
    public void updataAppIconSwitchesTheLauncherAliasAfterTheDialog() {
        TestPromise p = new TestPromise();
        module.updataAppIcon(JavaOnlyMap.of("icon", "icon2"), p);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将重启应用更换图标", shadowOf(dialog).getMessage().toString());
        // The promise stays open until the user confirms the dialog.
        assertFalse(p.settled);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PackageManager pm = app.getPackageManager();
        // Confirming enables the chosen launcher alias and disables the two other launcher
        // components.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.talnodex.hqpaas.icon2")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.talnodex.hqpaas.QSY123")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.talnodex.hqpaas.rn.PaasReactIndexActivity")));
        assertTrue(p.settled);
    }

    @Test
    public void hmsTokenReachesJsAsAnEvent() throws InterruptedException {
        TestPromise p = new TestPromise();
        // The promise resolves null at once; the token itself arrives later as an event.
        module.getHMSToken(p);
        assertTrue(p.settled);
        assertNull(p.value);
        // Waits up to 100 × 50 ms = 5 s. The loop only sleeps and never idles the main looper, so
        // the event is emitted from another thread.
        for (int i = 0; i < 100 && context.getEmittedEvents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("HMS_TOKEN", context.getEmittedEvents().get(0).getKey());
        assertEquals(32, ((String) context.getEmittedEvents().get(0).getValue()).length());
    }
}
