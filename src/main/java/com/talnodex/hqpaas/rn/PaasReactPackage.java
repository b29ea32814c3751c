/*
 * Lists what React Native sets up for the app: three native modules that JS reaches by their
 * getName values, and one view manager, ImageManager. React Native calls each method with its
 * React context, and every call builds new instances bound to that context.
 */
package com.talnodex.hqpaas.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.talnodex.hqpaas.rn.modules.ReactBizInfoModule;
import com.talnodex.hqpaas.rn.modules.ThirdPartyCommunicationModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.talnodex.image.ImageManager;
import cn.talnodex.imageviewpager.ImageViewPagerModule;

/**
 * Registers every native module and view manager of the app.
 */
public class PaasReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so a new module is added as another argument
        // here. Each module must come from this package to be visible to JS.
        return Arrays.<NativeModule>asList(
                new ReactBizInfoModule(reactContext),
                new ImageViewPagerModule(reactContext),
                new ThirdPartyCommunicationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new ImageManager());
    }
}
