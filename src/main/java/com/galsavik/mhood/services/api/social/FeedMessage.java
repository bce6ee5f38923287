/*
 * Abstract root of the feed message types, declaring no members.
 */
package com.galsavik.mhood.services.api.social;

public abstract class FeedMessage {

}
