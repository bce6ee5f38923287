package com.bridato.syncdrive.android.model.tariffs;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Stand-in for ordering a tariff from the carrier's billing service, which is not rebuilt: every
 * order is refused, so nothing counts as paid.
 */
public class OrderTariffRequest {

    /** The product cannot be ordered. */
    public static class InvalidProductException extends ModelException {
        private static final long serialVersionUID = 1L;

        public InvalidProductException(String productId) {
            super("err_invalid_product", "Cannot order " + productId);
        }
    }

    private final Log log;

    @Inject
    public OrderTariffRequest(Log log) {
        this.log = log;
    }

    public void orderTariff(String nonce, Tariff tariff) throws ModelException {
        log.d("OrderTariffRequest", "orderTariff(%s): refused, the billing service is not available", tariff);
        throw new InvalidProductException(tariff == null ? null : tariff.getProductId());
    }
}
