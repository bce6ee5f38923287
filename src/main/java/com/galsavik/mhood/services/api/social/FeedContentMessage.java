/*
 * Abstract subclass of FeedMessage that adds no fields or behaviour.
 */
package com.galsavik.mhood.services.api.social;

public abstract class FeedContentMessage extends FeedMessage {
    public FeedContentMessage() {
    }
}
