package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * Capability flags a data connector reports to the engine. All start false and unset.
 */
public class TConnectorCapabilities {
	public boolean firstFlag;
	public boolean secondFlag;
	public boolean thirdFlag;
	public boolean fourthFlag;
	public Object firstOption;
	public Object secondOption;
	public boolean searchDisabled;
	public boolean defaultSearchDisabled;
	public boolean skipAdditionalSave;
	public boolean videoCallSupported;
	public boolean videoCallAvailable;
	public boolean additionalFieldSupported;
	public boolean additionalFieldEnabled;
	public boolean listEmpty;
	public boolean emptyList;
}
