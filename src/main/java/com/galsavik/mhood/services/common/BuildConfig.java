package com.galsavik.mhood.services.common;

public final class BuildConfig {
}
