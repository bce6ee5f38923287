package com.torsavio.android.handler;

/**
 * Base of the handlers that act on the account's settings and stores (reset).
 */
public abstract class AbstractAMHandler extends AbstractHandler {

    public AbstractAMHandler(String responseTopic) {
        super(responseTopic);
    }
}
