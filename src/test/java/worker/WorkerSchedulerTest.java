/*
 * Drives the RNUtils worker calls against Robolectric's shadow alarm service, checking both the
 * alarms that are set and the events JS would get. setUp starts the app for its React context,
 * finds the module by its JS name and takes the AlarmManager shadow. The schedule helper makes one
 * call and returns the pending alarm, fire delivers that alarm, and the tests then read events
 * from the context's emitted list.
 */
package worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.talnodex.hqpaas.rn.AppStartTest;
import com.talnodex.hqpaas.rn.TestPromise;
import com.talnodex.hqpaas.rn.modules.ReactBizInfoModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * RNUtils.startWorker, startOnTime and cancelWorker, from the app's start to the event JS gets.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerSchedulerTest {

    private ReactContext context;
    private ReactBizInfoModule module;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = AppStartTest.start();
        module = (ReactBizInfoModule) context.getNativeModule("RNUtils");
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Keys and values alternate, as in JavaOnlyMap.of, and any method name other than startWorker
     * goes to startOnTime. The two asserts require the promise to have settled with its code still
     * null before the alarm is read.
     */
    private ShadowAlarmManager.ScheduledAlarm schedule(String method, Object... keysAndValues) {
        TestPromise promise = new TestPromise();
        if ("startWorker".equals(method)) {
            module.startWorker(JavaOnlyMap.of(keysAndValues), promise);
        } else {
            module.startOnTime(JavaOnlyMap.of(keysAndValues), promise);
        }
        assertTrue(promise.settled);
        assertNull(promise.code);
        // This is the shadow's next pending alarm. Every caller that uses the result keeps only
        // one alarm pending, so it is the one just set.
        return alarms.peekNextScheduledAlarm();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Firing only delivers the alarm's intent; idling the main looper runs the queued work, so
        // the events are recorded before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repeatingWorkerEmitsItsNameAtEachTime() {
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("startWorker", "name", "sync", "startTime", 1.9e12, "interval", 60000.7);
        // A JS number arrives as a double: 1.9e12 becomes 1900000000000 ms, and 60000.7 gives
        // 60000, so the interval is truncated rather than rounded to 60001.
        assertEquals(1900000000000L, alarm.getTriggerAtMs());
        assertEquals(60000L, alarm.getIntervalMs());
        fire(alarm);
        ShadowAlarmManager.ScheduledAlarm again = alarms.peekNextScheduledAlarm();
        // The next pending alarm is one interval later: 1900000000000 + 60000 = 1900000060000.
        assertEquals(1900000060000L, again.getTriggerAtMs());
        fire(again);
        // Two deliveries give two events, and the second carries the worker's name, not the
        // method's, as its event name.
        assertEquals(2, context.getEmittedEvents().size());
        assertEquals("sync", context.getEmittedEvents().get(1).getKey());
    }

    @Test
    public void oneRunWorkerIsReplacedUnderTheSameName() {
        schedule("startOnTime", "name", "remind", "startTime", 1.9e12);
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("startOnTime", "name", "remind", "startTime", 2.0e12);
        // The second call under the name remind replaced the first instead of adding an alarm,
        // keeping the later time and no interval.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2000000000000L, alarm.getTriggerAtMs());
        assertEquals(0L, alarm.getIntervalMs());
        fire(alarm);
        assertEquals("remind", context.getEmittedEvents().get(0).getKey());
    }

    @Test
    public void cancelStopsOneWorkerOrAllAndMissingKeysReject() {
        schedule("startWorker", "name", "a", "startTime", 1.9e12, "interval", 1000.0);
        schedule("startOnTime", "name", "b", "startTime", 1.9e12);
        schedule("startOnTime", "name", "c", "startTime", 1.9e12);
        module.cancelWorker(JavaOnlyMap.of("name", "a"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // An empty map, which has no name, cancels every remaining worker.
        module.cancelWorker(new JavaOnlyMap());
        assertEquals(0, alarms.getScheduledAlarms().size());

        TestPromise noName = new TestPromise();
        module.startOnTime(JavaOnlyMap.of("startTime", 1.9e12), noName);
        TestPromise noTime = new TestPromise();
        module.startWorker(JavaOnlyMap.of("name", "a", "interval", 1000.0), noTime);
        // A missing name or a missing startTime rejects the promise, and neither call leaves an
        // alarm behind.
        assertNotNull(noName.code);
        assertNotNull(noTime.code);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
