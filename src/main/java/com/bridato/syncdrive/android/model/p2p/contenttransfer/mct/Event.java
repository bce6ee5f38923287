package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import java.util.Map;

/**
 * One Countly event: a key with its segmentation, how often it happened, a sum and when (seconds).
 */
class Event {
    public String key;
    public Map<String, String> segmentation;
    public int count;
    public double sum;
    public int timestamp;
}
