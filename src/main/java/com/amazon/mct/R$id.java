/*
 * Empty final class; only the compiler-supplied constructor exists on it.
 */
package com.amazon.mct;

public final class R$id {
}
