/*
 * Launch screen. onCreate lays a solid-colour view over the whole React root, and manageSplashView
 * later removes it on the UI thread.
 */
package com.talnodex.hqpaas.rn;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactActivity;

/**
 * The screen that opens the app. A splash view covers the React content until JS calls
 * RNUtils.manageSplashView().
 */
public class PaasReactIndexActivity extends ReactActivity {

    private View mSplashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSplashView = new View(this);
        mSplashView.setBackgroundColor(Color.rgb(30, 136, 229));
        // addContentView stacks the view above the content that ReactActivity already set, so it
        // hides the React UI until it is removed.
        addContentView(mSplashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void manageSplashView() {
        // Callers may be off the main thread, and views may only change on it. The null check
        // makes a second call do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashView != null) {
                    ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
                    mSplashView = null;
                }
            }
        });
    }
}
