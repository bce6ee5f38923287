package com.minonia.p2p.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UDPPairingTest {
    @Test
    public void theListenerFindsTheAnnouncedServer() throws Exception {
        final Identity[] found = new Identity[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new UDPPairing().discover(new Identity("356938035643809", "", "127.0.0.1"), 10000, new UDPPairing.DiscoveryCallback() {
            @Override
            public void onFound(Identity identity) {
                found[0] = identity;
                latch.countDown();
            }
        });
        new UDPPairing().announce(new InetSocketAddress("127.0.0.1", UDPPairing.PAIRING_PORT),
                new Identity("Old phone", "356938035643809", "3809", "127.0.0.1", 50123), 10000);
        latch.await(10, TimeUnit.SECONDS);
        assertNotNull(found[0]);
        assertEquals("127.0.0.1", found[0].getIp());
        assertEquals(50123, found[0].getPort());
        assertEquals("Old phone", found[0].getName());
    }
}
