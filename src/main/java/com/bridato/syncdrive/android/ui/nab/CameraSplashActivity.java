package com.bridato.syncdrive.android.ui.nab;

/**
 * The splash started when the app is opened from the camera (its extras and action are those of
 * the camera's intent): it decides between home screen and sign-up as the logo splash does.
 */
public class CameraSplashActivity extends NabSplashLogoActivity {
}
