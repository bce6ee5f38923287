/*
 * Shows a swipeable series of intro pages, then starts the authentication flow. The page texts
 * come from the wizard_pages string array. WizardAdapter wraps each text in a WizardView, which
 * styles the text between "##" tokens and loads a drawable named after the page index. The Get
 * Started button sends the AUTH action with the opco this activity was given and then finishes.
 * Back leaves the app instead of navigating.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.customViews.SwiperControl;

import javax.inject.Inject;

public class WizardActivity extends BaseActivity implements View.OnClickListener, Constants {
    /**
     * Passes 0 as the layout resource because getView builds each page itself.
     */
    private class WizardAdapter extends ArrayAdapter<CharSequence> {

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused only when it already shows the requested page.
            if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
                view = new WizardView(getContext(), getItem(position), position);
                // The tag records the page index that the reuse check above compares against.
                view.setTag(position);
            }
            return view;
        }
        public WizardAdapter(Context context, CharSequence pages[]) {
            super(context, 0, pages);
        }
    }

    public class WizardView extends LinearLayout {

        public WizardView(Context context, CharSequence text, int pageNumber) {
            this(context);
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.wizard_page, this, true);

            TextView title = (TextView) findViewById(R.id.wizard_page_text);
            ImageView image = (ImageView) findViewById(R.id.wizard_page_image);

            String numberToken = "##";
            // Text between "##" tokens gets the WizardTokenText appearance.
            title.setText(SpanTokensHelper.setSpanBetweenTokens(text, numberToken, new TextAppearanceSpan(getContext(), R.style.WizardTokenText)));

            // The image is found by name; page 2 looks up "wizard_image_2". getIdentifier returns
            // 0 when no such drawable exists, and the page then keeps the image set by its layout.
            int imageResId = getResources().getIdentifier(String.format("wizard_image_%d", pageNumber), "drawable",
                    WizardActivity.this.getPackageName());
            if (imageResId != 0) {
                image.setImageResource(imageResId);
            }
        }

        private WizardView(Context context) {
            super(context);
        }
    }

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        // Tablets follow the rotation sensor, and phones are locked to portrait.
        if (showTabletUI()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.wizard);
        SwiperControl swiperControl = (SwiperControl) findViewById(R.id.wizard_swiper);
        swiperControl.setAdapter(new WizardAdapter(this, getResources().getTextArray(R.array.wizard_pages)));
        Button btnGetStarted = (Button) findViewById(R.id.get_started_button);
        btnGetStarted.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back does not return to an earlier screen: it marks the activity exited, sets the
        // application state to EXITING and finishes. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setExited(true);
            mApiConfigManager.setApplicationState(ApplicationState.EXITING);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void onClick(View v) {
        // Forwards the "lastSelectedOpco" extra from the intent that started the wizard;
        // getStringExtra gives null when it is absent. NO_HISTORY keeps the started auth activity
        // out of the back stack.
        Intent intent = new Intent("com.bridato.syncdrive.intent.action.AUTH");
        intent.putExtra("lastSelectedOpco", getIntent().getStringExtra("lastSelectedOpco"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing keeps the wizard from being returned to after authentication starts.
        finish();
    }
}
