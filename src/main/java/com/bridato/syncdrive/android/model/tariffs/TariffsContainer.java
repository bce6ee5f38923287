package com.bridato.syncdrive.android.model.tariffs;

import java.util.ArrayList;
import java.util.List;

/**
 * The tariffs of a location, with the nonce that an order must carry and whether the answer was an
 * error.
 */
public class TariffsContainer {

    private final String nonce;
    private final List<Tariff> tariffs;
    private final boolean error;

    public TariffsContainer(String nonce, List<Tariff> tariffs, boolean error) {
        this.nonce = nonce;
        this.tariffs = tariffs == null ? new ArrayList<Tariff>() : tariffs;
        this.error = error;
    }

    public String getNonce() {
        return nonce;
    }

    public int getCount() {
        return tariffs.size();
    }

    public Tariff getTariff(int index) {
        return tariffs.get(index);
    }

    public boolean hasError() {
        return error;
    }

    @Override
    public String toString() {
        return nonce;
    }
}
