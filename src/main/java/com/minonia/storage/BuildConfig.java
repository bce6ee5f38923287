package com.minonia.storage;

public final class BuildConfig {
}
