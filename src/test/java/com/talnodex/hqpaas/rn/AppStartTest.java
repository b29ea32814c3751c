/*
 * Starts the launcher activity under Robolectric and checks the wiring this leaves behind: the
 * registered native modules, the first view manager, and a splash view laid over the React root.
 * Other tests reuse start to get a running React context.
 */
package com.talnodex.hqpaas.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.talnodex.hqpaas.rn.modules.ReactBizInfoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README runs it: the launcher activity through the Application, the
 * package and the bridge, with the splash up until JS takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher activity as the system would and returns its React context. */
    public static ReactContext start() {
        // setup takes the activity through create, start and resume; the React context is read
        // only afterwards, so callers rely on it existing by then.
        Robolectric.buildActivity(PaasReactIndexActivity.class).setup();
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        return manager.getCurrentReactContext();
    }

    @Test
    public void startRegistersEveryModuleAndShowsTheSplashUntilJsHidesIt() {
        ReactContext context = start();
        PaasReactIndexActivity activity = (PaasReactIndexActivity) context.getCurrentActivity();
        for (String name : new String[]{"RNUtils", "ImageViewPagerModule", "ThirdPartyCommunicationModule"}) {
            assertNotNull(name, context.getNativeModule(name));
        }
        ReactInstanceManager manager = ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        // Index 0 is the first view manager the package registers; other tests fetch the image
        // view manager by this index.
        assertEquals("TalnodexImage", manager.getOrCreateViewManagers(null).get(0).getName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("root view and splash", 2, content.getChildCount());

        ((ReactBizInfoModule) context.getNativeModule("RNUtils")).manageSplashView();
        // The splash is removed through the main looper, so the child count only drops after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
    }
}
