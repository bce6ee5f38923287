package com.galsavik.mhood.logger;

public final class BuildConfig {
}
