package com.torsavio.syncml.sdk.transport;

/**
 * A request to the WSG contacts service; its path, method, body and headers are set per task.
 */
public class WsgConnectionInfo extends ConnectionInfo {
}
