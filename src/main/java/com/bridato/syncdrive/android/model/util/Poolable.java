package com.bridato.syncdrive.android.model.util;

/**
 * Marks an object that is kept in an {@link ObjectPoolFactory} and reused after it is reset.
 */
public interface Poolable<T> {
}
