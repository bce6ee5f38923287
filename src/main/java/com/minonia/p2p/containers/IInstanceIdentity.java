package com.minonia.p2p.containers;

/** Who a Server or Client is: its platform, application name and instance id. */
public interface IInstanceIdentity {
    Os getOs();

    String getName();

    String getId();
}
