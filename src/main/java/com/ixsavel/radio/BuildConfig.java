package com.ixsavel.radio;

/**
 * The build's constants (what the Gradle build of the app generated). The ad SDK reads DEBUG by
 * reflection, as "{package name}.BuildConfig".
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.6.7.release";
}
