package com.minonia.p2p.discovery;

import org.json.JSONException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a peer on the local network without typing its address. A device announces its Identity
 * (with its server's address and port) in UDP datagrams to the pairing port of its network for a
 * while; the other listens on the pairing port, collects the identities that arrive, and discover
 * reports the first that is not its own. Announcing stops early once a listener acknowledges.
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
     * Sends identity on another thread, to the pairing port at the broadcast address of the
     * network of address (the announcing device's own address and server port; the address itself
     * where its network has no broadcast, as loopback), until a listener acknowledges or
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
                    sender.setBroadcast(true);
                    InetSocketAddress to = new InetSocketAddress(broadcastAddress(address.getAddress()), PAIRING_PORT);
                    byte[] data = identity.toJson().getBytes(UTF8);
                    long end = System.currentTimeMillis() + timeoutMillis;
                    byte[] reply = new byte[ACK.length];
                    while (System.currentTimeMillis() < end) {
                        sender.send(new DatagramPacket(data, data.length, to));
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

    /** The broadcast address of own's network, or own where that network has none. */
    private static InetAddress broadcastAddress(InetAddress own) throws SocketException {
        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(own);
        if (networkInterface != null) {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                if (own.equals(interfaceAddress.getAddress()) && interfaceAddress.getBroadcast() != null) {
                    return interfaceAddress.getBroadcast();
                }
            }
        }
        return own;
    }

    /**
     * Listens, and on another thread waits up to timeoutMillis for a device's announcement; the
     * callback hears of the first that is not the discovering device's own. own is the discovering
     * device's identity, as its screen gives it.
     */
    public final void discover(final Identity own, final int timeoutMillis, final DiscoveryCallback callback) {
        listen();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutMillis;
                synchronized (UDPPairing.this) {
                    long left;
                    while ((left = end - System.currentTimeMillis()) > 0) {
                        while (!announced.isEmpty()) {
                            Identity found = announced.remove(0);
                            if (!found.getDeviceId().equals(own.getDeviceId())) {
                                callback.onFound(found);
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
