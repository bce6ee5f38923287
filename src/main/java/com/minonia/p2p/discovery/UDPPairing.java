package com.minonia.p2p.discovery;

import org.json.JSONException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a peer on the local network without typing its address. A device announces its Identity
 * (with its server's address and port) in UDP datagrams to an address for a while; the other
 * listens on the pairing port, collects the identities that arrive, and discover reports the one
 * whose device id it looks for. Announcing stops early once the listener acknowledges.
 */
public class UDPPairing {
    /** The port that listen binds and that announcements are sent to. */
    public static final int PAIRING_PORT = 48211;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] ACK = "ack".getBytes(UTF8);
    private static final long RESEND_MILLIS = 250L;
    private final List<Identity> announced = new ArrayList<Identity>();
    private DatagramSocket socket;

    /** Is told of the device that discover looked for. */
    public interface DiscoveryCallback {
        void onFound(Identity identity);
    }

    /** Starts collecting announcements on the pairing port, unless already doing so. */
    public final synchronized void listen() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket(PAIRING_PORT);
        } catch (SocketException e) {
            return;
        }
        final DatagramSocket listening = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!listening.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        listening.receive(packet);
                        Identity identity = Identity.fromJson(new String(packet.getData(), 0, packet.getLength(), UTF8));
                        listening.send(new DatagramPacket(ACK, ACK.length, packet.getSocketAddress()));
                        synchronized (UDPPairing.this) {
                            announced.add(identity);
                            UDPPairing.this.notifyAll();
                        }
                    } catch (JSONException e) {
                        // not an announcement
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }, "UDPPairing");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends identity to address on another thread until the listener there acknowledges or
     * timeoutMillis have passed.
     */
    public final void announce(final InetSocketAddress address, final Identity identity, final int timeoutMillis) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket sender = null;
                try {
                    sender = new DatagramSocket();
                    sender.setSoTimeout((int) RESEND_MILLIS);
                    byte[] data = identity.toJson().getBytes(UTF8);
                    long end = System.currentTimeMillis() + timeoutMillis;
                    byte[] reply = new byte[ACK.length];
                    while (System.currentTimeMillis() < end) {
                        sender.send(new DatagramPacket(data, data.length, address));
                        try {
                            sender.receive(new DatagramPacket(reply, reply.length));
                            return;
                        } catch (SocketTimeoutException e) {
                            // not acknowledged yet: send again
                        }
                    }
                } catch (IOException e) {
                    // the network is gone: nothing more to announce
                } catch (JSONException e) {
                    // cannot happen for the fields of an Identity
                } finally {
                    if (sender != null) {
                        sender.close();
                    }
                }
            }
        }, "UDPPairing.announce");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Listens, and on another thread waits up to timeoutMillis for an announcement of the device
     * whose id wanted holds (any device when that id is empty); the callback hears of it.
     */
    public final void discover(final Identity wanted, final int timeoutMillis, final DiscoveryCallback callback) {
        listen();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutMillis;
                synchronized (UDPPairing.this) {
                    long left;
                    while ((left = end - System.currentTimeMillis()) > 0) {
                        for (Identity identity : announced) {
                            if (wanted.getDeviceId() == null || wanted.getDeviceId().length() == 0
                                    || wanted.getDeviceId().equals(identity.getDeviceId())) {
                                announced.remove(identity);
                                callback.onFound(identity);
                                return;
                            }
                        }
                        try {
                            UDPPairing.this.wait(left);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "UDPPairing.discover");
        thread.setDaemon(true);
        thread.start();
    }
}
