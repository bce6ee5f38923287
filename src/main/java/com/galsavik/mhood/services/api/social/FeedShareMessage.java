/*
 * Concrete FeedContentMessage subclass with only an empty constructor and no state.
 */
package com.galsavik.mhood.services.api.social;

public class FeedShareMessage extends FeedContentMessage {
    public FeedShareMessage() {
    }
}
