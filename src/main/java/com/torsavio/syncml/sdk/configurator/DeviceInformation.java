/*
 * Read access to device identity and capability values (manufacturer, model, platform and software
 * versions, UTC support, tablet type), plus a settable maximum message size.
 */
package com.torsavio.syncml.sdk.configurator;

public interface DeviceInformation {
	public int getMaxMsgSize();
    public void setMaxMsgSize(int maxmsgsize);
	public  String getDeviceId();
	public String getManufacturer();
	public String getGoogleModel();
	public String getDeviceType();
	public String getModel();	
	public String getPlatformVersion();
	public boolean isUTCSupported();
	public String getSoftwareVersion();
	public String getHardwareVersion();
	public String getAndroidDeviceModel();
	public boolean isDeviceTabletType();
}
