package com.minonia.p2p.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UDPPairingTest {
    @Test
    public void theListenerFindsTheAnnouncedServer() throws Exception {
        final Identity[] found = new Identity[1];
        final CountDownLatch latch = new CountDownLatch(1);
        UDPPairing listener = new UDPPairing();
        // as the screens call them: the new phone gives its own id, the old one its own address
        // and server port
        listener.discover(new Identity("356938035640001", "", "127.0.0.1"), 10000, new UDPPairing.DiscoveryCallback() {
            @Override
            public void onFound(Identity identity) {
                found[0] = identity;
                latch.countDown();
            }
        });
        try {
            new UDPPairing().announce(new InetSocketAddress("127.0.0.1", 50123),
                    new Identity("Old phone", "356938035643809", "3809", "127.0.0.1", 50123), 10000);
            latch.await(10, TimeUnit.SECONDS);
        } finally {
            // the listener holds the fixed pairing port for the process (the app never closes it)
            Field socket = UDPPairing.class.getDeclaredField("socket");
            socket.setAccessible(true);
            DatagramSocket listening = (DatagramSocket) socket.get(listener);
            if (listening != null) {
                listening.close();
            }
        }
        assertNotNull(found[0]);
        assertEquals("127.0.0.1", found[0].getIp());
        assertEquals(50123, found[0].getPort());
        assertEquals("Old phone", found[0].getName());
    }
}
