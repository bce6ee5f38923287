package com.bridato.syncdrive.android.model.tariffs;

import java.io.Serializable;

/**
 * A tariff (storage plan) on offer: product id and name, capacity, price, billing interval and a
 * short description.
 */
public class Tariff implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String productId;
    private final String productName;
    private final String capacity;
    private final String subscriptionPrice;
    private final String subscriptionInterval;
    private final String shortDescription;

    public Tariff(String productId, String productName, String capacity, String subscriptionPrice,
            String subscriptionInterval, String shortDescription) {
        this.productId = productId;
        this.productName = productName;
        this.capacity = capacity;
        this.subscriptionPrice = subscriptionPrice;
        this.subscriptionInterval = subscriptionInterval;
        this.shortDescription = shortDescription;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public String getSubscriptionInterval() {
        return subscriptionInterval;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String toString() {
        return productId + " " + productName;
    }
}
