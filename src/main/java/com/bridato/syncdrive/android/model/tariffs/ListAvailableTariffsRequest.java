package com.bridato.syncdrive.android.model.tariffs;

/**
 * Tariffs.
 */
public class ListAvailableTariffsRequest {
}
