package com.bridato.syncdrive.android.model.tariffs;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads the tariffs that the carrier's tariff server offers at a location (the address that the
 * login's redirect gives, taken against the "tariffs.url" setting): the nonce that an order must
 * carry and the tariffs, as JSON.
 */
public class ListAvailableTariffsRequest {

    /** The location offers no products. */
    public static class ProductsNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public ProductsNotFoundException(String location) {
            super("No tariffs at " + location);
        }
    }

    private final Log log;
    private final DebugProperties debugProperties;

    @Inject
    public ListAvailableTariffsRequest(Log log, DebugProperties debugProperties) {
        this.log = log;
        this.debugProperties = debugProperties;
    }

    public TariffsContainer loadTariffs(String location) throws ModelException, ProductsNotFoundException {
        log.d("ListAvailableTariffsRequest", "loadTariffs(%s)", location);
        try {
            HttpURLConnection connection = (HttpURLConnection) resolve(debugProperties, location).openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new ProductsNotFoundException(location);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ModelException("err_io", "Tariff server answered " + connection.getResponseCode());
                }
                JSONObject body = new JSONObject(read(connection.getInputStream()));
                JSONArray items = body.optJSONArray("tariffs");
                List<Tariff> tariffs = new ArrayList<Tariff>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject t = items.getJSONObject(i);
                    tariffs.add(new Tariff(t.optString("productId"), t.optString("productName"),
                            t.optString("capacity", null), t.optString("subscriptionPrice", null),
                            t.optString("subscriptionInterval", null), t.optString("shortDescription", null)));
                }
                return new TariffsContainer(body.optString("nonce", null), tariffs, body.optBoolean("error"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage());
        } catch (JSONException e) {
            throw new ModelException("err_io", e.getMessage());
        }
    }

    /** The address of a path or location on the tariff server that the "tariffs.url" setting names. */
    static URL resolve(DebugProperties debugProperties, String location) throws IOException {
        String base = debugProperties.getString("tariffs.url");
        if (base == null) {
            throw new IOException("No tariff server is set (tariffs.url)");
        }
        return new URL(new URL(base), location);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
