package com.bridato.syncdrive.android.model.tariffs;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.inject.Inject;

/**
 * Orders a tariff from the carrier's tariff server (the "tariffs.url" setting): posts the nonce of
 * the load and the product id to "order". The server refuses a product that is not paid for.
 */
public class OrderTariffRequest {

    /** The product cannot be ordered (the screen keeps its list, so another can be chosen). */
    public static class InvalidProductException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidProductException(String productId) {
            super("Cannot order " + productId);
        }
    }

    private final Log log;
    private final DebugProperties debugProperties;

    @Inject
    public OrderTariffRequest(Log log, DebugProperties debugProperties) {
        this.log = log;
        this.debugProperties = debugProperties;
    }

    public void orderTariff(String nonce, Tariff tariff) throws ModelException, InvalidProductException {
        log.d("OrderTariffRequest", "orderTariff(%s)", tariff);
        try {
            HttpURLConnection connection = (HttpURLConnection) ListAvailableTariffsRequest
                    .resolve(debugProperties, "order").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String form = "nonce=" + URLEncoder.encode(nonce, "UTF-8") + "&productId="
                        + URLEncoder.encode(tariff.getProductId(), "UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    return;
                }
                if (status == 402 || status == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new InvalidProductException(tariff.getProductId());
                }
                throw new ModelException("err_io", "Tariff server answered " + status);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage());
        }
    }
}
