package com.bridato.syncdrive.android.ui.p2p;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.MctBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.adapters.MctTutorAdapter;

/**
 * The standalone transfer app's intro after the splash: a few tutorial pages, then the choice
 * between the old and the new phone.
 */
public class MobileContentTransferIntro extends MctBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_intro);
        MctTutorAdapter adapter = new MctTutorAdapter(this, getResources().getTextArray(R.array.mct_intro_pages));
        adapter.populateViews();
        ((ViewPager) findViewById(R.id.mct_intro_pager)).setAdapter(adapter);
        findViewById(R.id.mct_get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityOfClass(ModeSelectionActivity.class);
                finish();
            }
        });
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_Intro";
    }
}
