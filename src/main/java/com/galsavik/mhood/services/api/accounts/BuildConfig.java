package com.galsavik.mhood.services.api.accounts;

public final class BuildConfig {
}
