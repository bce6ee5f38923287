package com.minonia.mct.sdk.content.extraction;

/**
 * Declares nothing; ContentExtractor and MctMediaCollection implement it.
 */
public interface Constants {
}
