/*
 * Empty interface with no methods; XMLBinderImpl implements it.
 */
package com.torsavio.android.xmlBinding;

public interface Binder {

}
