/*
 * Splash step with no layout of its own: it creates through the first-run variant of the startup
 * base and, one second later, opens the transfer intro screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;

@SuppressLint("Registered")
public class MctSplashActivity extends MctAbstractStartupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateWithFirstFlag(savedInstanceState, true);
        // The no-argument Handler binds to the creating thread's looper, here the main thread, so
        // the launch runs there after 1000 ms.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                startActivityOfClass(MobileContentTransferIntro.class);
            }
        }, 1000);
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_SplashPage";
    }
}
