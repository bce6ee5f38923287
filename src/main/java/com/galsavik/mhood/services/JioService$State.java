/*
 * Binding life cycle of a JioService; FAILED is cleared by resetAndRebind.
 */
package com.galsavik.mhood.services;

public enum JioService$State {
    UNBOUND,
    BINDING,
    BOUND,
    FAILED
}
