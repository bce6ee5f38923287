package com.amazon.mct;

public final class BuildConfig {
}
