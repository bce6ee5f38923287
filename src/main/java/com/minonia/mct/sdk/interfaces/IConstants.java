package com.minonia.mct.sdk.interfaces;

/**
 * Declares nothing; the transfer classes implement it.
 */
public interface IConstants {
}
