/*
 * Abstract base for parsed service settings. Name, class, URL, version and options are
 * package-private fields that start null, and the service and database component lists start
 * empty.
 */
package com.minonia.vox.android.coreservicestransfer.service;

import java.util.ArrayList;
import java.util.Map;

public abstract class ServiceParserConfig {
	Map<String, Map<String, String>> componentParameters = null;

	String serviceName = null;
	String serviceClass = null;
	String serviceUrl = null;
	Map<String, String> serviceOptions = null;
	String serviceVersion = null;

	/**
	 * The lists are created when the object is built, so subclasses can add to them straight away;
	 * pending database components are kept apart from databaseComponents.
	 */
	protected ArrayList<ServiceParserConfig$TServiceComponentClass> serviceComponents = new ArrayList<ServiceParserConfig$TServiceComponentClass>();
	protected ArrayList<ServiceParserConfig$TDatabaseComponentClass> databaseComponents = new ArrayList<ServiceParserConfig$TDatabaseComponentClass>();
	protected ArrayList<ServiceParserConfig$TDatabaseComponentClass> pendingDatabaseComponents = new ArrayList<ServiceParserConfig$TDatabaseComponentClass>();

}
