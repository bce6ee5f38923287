/*
 * Lets the user pick a carrier from a spinner and then opens either the authentication screen or
 * the account verification screen. onCreate fills the spinner with the display names of the
 * carriers held by mApiConfigManager. It preselects the carrier whose opco matches the stored
 * opco, or else the one matching the device carrier ID, or else the one matching the locale
 * country, or else the first. Selecting a carrier swaps the native and standard registration
 * panels with a fade out followed by a fade in. A button click looks up the carrier in the same
 * list by spinner position, resets the stored opco to "default" and passes the chosen opco on to
 * the next screen.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.device.DeviceDetails;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.atp.AtpVerifyAccountActivity;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.List;

import javax.inject.Inject;

public class WelcomeActivity extends MainActivity implements android.view.View.OnClickListener,
        OnItemSelectedListener {

    private final String logTag = "WelcomeActivity";

    private Spinner carrierSpinner;

    Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private View nativeRegistrationView;
    private View standardRegistrationView;

    @Inject
    DeviceDetails mDeviceDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.d("WelcomeActivity", "> onCreate()");
        // When getExited() reports true, onCreate returns here without building any views.
        if (getExited()) {
            return;
        }
        // With no carrier list there is nothing to choose from, so the else branch below finishes
        // the activity.
        List carriers = mApiConfigManager.getCarriers();
        if (carriers != null) {
            setContentView(R.layout.welcome);
            int position = 0;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(R.drawable.action_bar_logo);
            }
            setActionBarTitle(null);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            this.carrierSpinner = ((Spinner) findViewById(R.id.carrier_spinner));
            // Any of these buttons may be missing from the layout; null lookups are skipped, and
            // every button found shares onClick.
            int[] viewIds = new int[]{R.id.auth_button, R.id.continue_button, R.id.verify_account_button};
            int i = viewIds.length;
            for (int j = 0; j < i; j++) {
                Object button = findViewById(viewIds[j]);
                if (button != null) {
                    ((Button) button).setOnClickListener(this);
                }
            }
            this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

            this.nativeRegistrationView = findViewById(R.id.native_registration_panel);
            this.standardRegistrationView = findViewById(R.id.standard_registration_panel);

            // Tablets use their own spinner item layout, while dropdown rows use the same layout
            // on both.
            ArrayAdapter spinnerAdapter = null;
            if (!showTabletUI()) {
                spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
            } else {
                spinnerAdapter = new ArrayAdapter(this, R.layout.tablet_spinner_item);
            }
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            this.carrierSpinner.setAdapter(spinnerAdapter);

            String carrierId = mApiConfigManager.getOpco();
            // An empty stored opco or "default" counts as unset, so no carrier can be preselected
            // by opco.
            boolean isCarrierIdSet = (!(TextUtils.isEmpty(carrierId))) && (!("default".equals(carrierId)));

            int selectedPosition = -1;

            int size = carriers.size();
            // Names are added in list order, so spinner position k stands for carriers.get(k);
            // onClick and onItemSelected rely on this. The loop does not break, so if several
            // carriers share the opco, the last one is selected.
            for (int lIndex = 0; lIndex < size; lIndex++) {
                CarrierDetails carrier = (CarrierDetails) carriers.get(lIndex);
                spinnerAdapter.add(carrier.getDisplayName());
                if ((isCarrierIdSet) && (carrier.getOpco().equals(carrierId))) {
                    selectedPosition = lIndex;
                }
            }
            if (selectedPosition == -1) {
                // A device carrier ID of -1 means none is known, and the ID lookup is skipped.
                int deviceCarrierId = this.mDeviceDetails.getCarrierId();
                boolean validMCC = !(deviceCarrierId == -1);
                if (validMCC) {
                    position = findCarrierIndex(carriers, deviceCarrierId, null);
                } else {
                    position = -1;
                }
                if (position < 0) {
                    // Falls back to the country of the current locale, for example "DE". Passing
                    // -1 makes findCarrierIndex match by country only.
                    position = findCarrierIndex(carriers, -1,
                            (getResources().getConfiguration()).locale.getCountry());
                }
                // A match at index 0 and no match at all (-1) both end at position 0, the first
                // carrier.
                if (position > 0) {
                    selectedPosition = position;

                } else {
                    selectedPosition = 0;
                }
            }
            this.carrierSpinner.setOnItemSelectedListener(this);
            this.carrierSpinner.setSelection(selectedPosition);
        } else {
            mLog.d("WelcomeActivity", "Carriers==null! Finishing...");
            finish();
        }
    }

    /* Finds a carrier by device carrier ID, or by country code when no ID is given. */
    private static int findCarrierIndex(List<CarrierDetails> carriers, int carrierId,
            String countryCode) {
        // The ID takes precedence: the country is compared only when carrierId is -1 and
        // countryCode is non-empty. With neither, -1 is returned without scanning. Otherwise the
        // index of the first match is returned; for example, (-1, "FR") returns the first carrier
        // whose country code is "FR".
        boolean matchById;
        if (carrierId != -1) {
            matchById = true;
        } else {
            matchById = false;
        }
        boolean matchByCountry;
        if ((matchById) || (TextUtils.isEmpty(countryCode))) {
            matchByCountry = false;
        } else {
            matchByCountry = true;
        }
        if (matchById || matchByCountry) {
            int size = carriers.size();
            for (int k = 0; k < size; k++) {
                CarrierDetails carrier = carriers.get(k);
                if ((matchById && carrier.getCarrierId() == carrierId)
                        || (matchByCountry && carrier.getCountryCode().equals(countryCode))) {
                    return k;
                }
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.auth_button) || (view.getId() == R.id.continue_button)
                || (view.getId() == R.id.verify_account_button)) {
            this.mLog.d("WelcomeActivity", "launch auth activity");
            // The spinner position indexes straight into getCarriers(), which depends on the
            // spinner being filled in list order.
            int pos = this.carrierSpinner.getSelectedItemPosition();
            CarrierDetails cd = mApiConfigManager.getCarriers().get(pos);
            String s = cd.getOpco();
            String country = cd.getDisplayName();
            String prev = mApiConfigManager.getOpco();
            Intent intent;
            // The stored opco goes back to "default" before the next screen starts; the chosen
            // carrier travels only in the "lastSelectedOpco" extra.
            if (!"default".equals(prev)) {
                mApiConfigManager.setOpco("default");
            }
            if (view.getId() == R.id.verify_account_button) {
                intent = new Intent(this, AtpVerifyAccountActivity.class);
                // The verification screen receives the carrier's display name, not its country,
                // despite the variable name.
                intent.putExtra("lastSelectedCarrier", country);
            } else {
                intent = new Intent(this, AtpAuthActivity.class);
                // Tells the auth screen whether this carrier uses native self registration.
                intent.putExtra("isInAppNativeRegistration",
                        cd.getSelfReg() == (CarrierDetails.SelfReg.NATIVE));
                intent.putExtra("initFromWelcomeActivity", true);
            }
            intent.putExtra("lastSelectedOpco", s);
            startActivity(intent);
            // Finishing removes the welcome screen once the next activity has been started.
            finish();
            return;
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Reads the spinner's current position instead of the position argument; both index the
        // same carrier list.
        int selectedPosition = carrierSpinner.getSelectedItemPosition();
        List<CarrierDetails> carriers = mApiConfigManager.getCarriers();
        if (carriers != null) {
            CarrierDetails carrier = carriers.get(selectedPosition);
            final View hideView;
            final View showView;
            if ((carrier.getSelfReg()) != (CarrierDetails.SelfReg.NATIVE)) {
                hideView = nativeRegistrationView;
                showView = standardRegistrationView;
            } else {
                hideView = standardRegistrationView;
                showView = nativeRegistrationView;
            }
            // The panels are swapped only when the one to hide is visible and the one to show is
            // gone. In any other state, such as the target panel already showing, nothing changes.
            if ((hideView.getVisibility() == View.VISIBLE)
                    && (showView.getVisibility() == View.GONE)) {
                // The shared fade-out animation gets a new listener on each selection, so it
                // always ends by revealing the latest choice.
                fadeOutAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The new panel appears only after the old one has faded out, so the two
                        // never show at once.
                        hideView.setVisibility(View.GONE);
                        showView.startAnimation(fadeInAnimation);
                        showView.setVisibility(View.VISIBLE);
                    }
                });
                hideView.startAnimation(fadeOutAnimation);
            }
        }
    }

    /**
     * Nothing changes when the spinner loses its selection.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Left empty; this screen builds its views in onCreate.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage stage,
            boolean flag) {
    }

    @Override
    protected void refreshViews(boolean flag) {
    }

}
