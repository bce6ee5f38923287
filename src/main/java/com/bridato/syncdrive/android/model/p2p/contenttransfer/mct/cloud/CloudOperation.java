/*
 * Empty abstract base typed by three parameters: Params, OperationResult and Result.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

public abstract class CloudOperation<Params, OperationResult, Result> {}
