package com.lanviro.kenya.ui.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
