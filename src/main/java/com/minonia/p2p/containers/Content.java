package com.minonia.p2p.containers;

/** Content that a source could not produce, with the reason (IServerCallback.getContent). */
public class Content {
    private final Exception error;

    public Content(Exception error) {
        this.error = error;
    }
}
