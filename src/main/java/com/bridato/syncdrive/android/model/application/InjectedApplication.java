package com.bridato.syncdrive.android.model.application;

/**
 * The application that holds the object graph: screens, receivers and services inject their
 * fields through it.
 */
public interface InjectedApplication {

    void inject(Object object);
}
