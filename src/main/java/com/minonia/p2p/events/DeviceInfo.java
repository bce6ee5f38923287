package com.minonia.p2p.events;

/** Device details a source may report (IServerCallback.getDeviceInfo); the app reports none. */
public class DeviceInfo {
}
