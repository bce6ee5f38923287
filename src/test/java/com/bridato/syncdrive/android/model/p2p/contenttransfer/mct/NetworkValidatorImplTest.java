package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The operator lock of the content transfer: only the whitelisted MCC and MNCs may use it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkValidatorImplTest {

    /** The app's resources with a whitelist of the given MCC and MNCs (the shipped one is empty). */
    private static Resources whitelist(final String mcc, final String... mncs) {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.network_restriction_mcc ? mcc : super.getString(id);
            }

            @Override
            public String[] getStringArray(int id) {
                return id == R.array.network_restriction_mncs ? mncs.clone() : super.getStringArray(id);
            }
        };
    }

    private static String onNetworks(Resources resources, String... operators) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        NetworkValidatorImpl validator = new NetworkValidatorImpl(new LogImpl(), resources, telephony);
        StringBuilder answers = new StringBuilder();
        for (String operator : operators) {
            shadowOf(telephony).setNetworkOperator(operator);
            answers.append(operator).append('=').append(validator.isValidNetwork("test")).append(' ');
        }
        return answers.toString().trim();
    }

    @Test
    public void onlyWhitelistedNetworksMayTransfer() {
        assertEquals("40445=true 404045=false 404860=true 40446=false 31045=false 4044=false =false",
                onNetworks(whitelist("404", "860", "45"), "40445", "404045", "404860", "40446", "31045", "4044", ""));
    }

    @Test
    public void withoutAWhitelistEveryNetworkMay() {
        Resources shipped = RuntimeEnvironment.getApplication().getResources();
        assertEquals("31045=true =true", onNetworks(shipped, "31045", ""));
    }
}
