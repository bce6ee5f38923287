/*
 * Concrete direct subclass of FeedMessage with only an empty constructor.
 */
package com.galsavik.mhood.services.api.social;

public class FeedPostMessage extends FeedMessage {
    public FeedPostMessage() {
    }
}
