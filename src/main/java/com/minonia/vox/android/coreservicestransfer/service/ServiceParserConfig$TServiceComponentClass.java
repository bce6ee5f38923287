/*
 * Holds one component's parameters; the constructor creates an empty parameters object, so a new
 * instance never starts with null.
 */
package com.minonia.vox.android.coreservicestransfer.service;

public class ServiceParserConfig$TServiceComponentClass {
	public ServiceParserConfig$TServiceParameters parameters;

	public ServiceParserConfig$TServiceComponentClass() {
		parameters = new ServiceParserConfig$TServiceParameters();

	}
}
