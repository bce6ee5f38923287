package com.galsavik.mhood.logger;

public final class R {
    public static final class array {
    }
    public static final class bool {
    }
    public static final class integer {
    }
    public static final class string {
    }
}
