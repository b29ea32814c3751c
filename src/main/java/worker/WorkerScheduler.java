/*
 * Keeps named alarms in AlarmManager and mirrors their names in a private SharedPreferences set,
 * so that all of them can be cancelled later. init must run once before getInstance, which returns
 * null until then; every caller then shares that one instance. Each name maps to one broadcast
 * PendingIntent aimed at WorkerReceiver, so starting, restarting and cancelling a name all act on
 * the same alarm. Every start or cancel also rewrites the stored name set.
 */
package worker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules named workers with AlarmManager. When a worker's time comes, WorkerReceiver emits a
 * JS device event named by the worker. Times are epoch milliseconds, intervals milliseconds.
 */
public class WorkerScheduler {

    /**
     * Preference key of the set of names that currently have an alarm.
     */
    private static final String KEY_NAMES = "names";

    private static WorkerScheduler sInstance;

    private final Context mContext;
    private final AlarmManager mAlarmManager;
    private final SharedPreferences mPreferences;

    private WorkerScheduler(Context context) {
        // Only the application context is kept, so the static instance never holds an activity.
        mContext = context.getApplicationContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mPreferences = mContext.getSharedPreferences("workers", Context.MODE_PRIVATE);
    }

    /**
     * Called by the app's start with the application context, before any getInstance().
     */
    public static synchronized void init(Context context) {
        // A second call replaces the instance; alarms already set stay in AlarmManager.
        sInstance = new WorkerScheduler(context);
    }

    public static synchronized WorkerScheduler getInstance() {
        return sInstance;
    }

    /**
     * Runs the worker at startTime and then every interval. A worker of the same name is replaced.
     */
    public void startWorker(String name, long startTime, long interval) {
        // RTC_WAKEUP reads startTime on the wall clock and wakes the device; for example, a
        // startTime of now+60000 with an interval of 3600000 fires in a minute, then hourly.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval, pendingIntent(name));
        remember(name, true);
    }

    /**
     * Runs the worker once at startTime. A worker of the same name is replaced.
     */
    public void startOnTime(String name, long startTime) {
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent(name));
        remember(name, true);
    }

    public void cancel(String name) {
        mAlarmManager.cancel(pendingIntent(name));
        remember(name, false);
    }

    public void cancelAll() {
        // Iterates a copy, because each cancel rewrites the stored set through remember.
        for (String name : new HashSet<>(mPreferences.getStringSet(KEY_NAMES, new HashSet<String>()))) {
            cancel(name);
        }
    }

    /**
     * Keeps the names of scheduled workers, so that cancelAll reaches them after a restart too.
     */
    private void remember(String name, boolean scheduled) {
        // Copied before editing, since the set returned by getStringSet must not be changed in
        // place.
        Set<String> names = new HashSet<>(mPreferences.getStringSet(KEY_NAMES, new HashSet<String>()));
        if (scheduled) {
            names.add(name);
        } else {
            names.remove(name);
        }
        // apply writes in the background, so this process sees the new set at once but the disk
        // may get it later.
        mPreferences.edit().putStringSet(KEY_NAMES, names).apply();
    }

    private PendingIntent pendingIntent(String name) {
        // The name is the data, so each name has its own alarm and a new one replaces the old.
        Intent intent = new Intent(mContext, WorkerReceiver.class)
                .setData(Uri.fromParts("worker", name, null))
                .putExtra(WorkerReceiver.EXTRA_NAME, name);
        return PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
