/*
 * Has no members; ServiceParserConfig keeps lists of this type.
 */
package com.minonia.vox.android.coreservicestransfer.service;

public class ServiceParserConfig$TDatabaseComponentClass {

}
