/*
 * An activity whose onCreate only calls the superclass, with no layout or behavior of its own.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.os.Bundle;

public class ComposeSMSActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
