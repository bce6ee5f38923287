package com.minonia.p2p.containers;

public class InstanceIdentity implements IInstanceIdentity {
    private final Os os;
    private final String name;
    private final String id;

    public InstanceIdentity(Os os, String name, String id) {
        this.os = os;
        this.name = name;
        this.id = id;
    }

    @Override
    public final Os getOs() {
        return os;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getId() {
        return id;
    }
}
