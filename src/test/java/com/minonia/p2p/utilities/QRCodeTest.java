package com.minonia.p2p.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QRCodeTest {
    @Test
    public void thePayloadReadsBackToTheServersAddress() {
        String payload = new QRCode(QRCode$Os.android, "192.168.1.20", 41234, "HomeWiFi", "", "356938035643809").toString();

        QRCode read = new QRCode(payload);
        assertEquals(QRCode$Os.android, read.getOs());
        assertEquals("192.168.1.20", read.getHost());
        assertEquals(41234, read.getPort());
        assertEquals("HomeWiFi", read.getToken());
        assertEquals("356938035643809", read.getName());
    }
}
