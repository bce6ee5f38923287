/*
 * Empty interface that declares no methods; it serves only as a type.
 */
package com.torsavio.android.alarm;

public interface AlarmListener {
}
