package com.bridato.syncdrive.android.model.tariffs;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Stand-in for the carrier's tariff (billing) service, which is not rebuilt: it offers no products,
 * so the tariffs screen reports that none are available.
 */
public class ListAvailableTariffsRequest {

    /** The location offers no products. */
    public static class ProductsNotFoundException extends ModelException {
        private static final long serialVersionUID = 1L;

        public ProductsNotFoundException(String location) {
            super("err_products_not_found", "No tariffs at " + location);
        }
    }

    private final Log log;

    @Inject
    public ListAvailableTariffsRequest(Log log) {
        this.log = log;
    }

    public TariffsContainer loadTariffs(String location) throws ModelException {
        log.d("ListAvailableTariffsRequest", "loadTariffs(%s): the billing service is not available", location);
        throw new ProductsNotFoundException(location);
    }
}
