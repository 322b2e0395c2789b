/*
 * A single shared array, null until something assigns it.
 */
package config.runtime.store.common.settings;

/**
 * The settings BaseApplication decodes at startup, split on ";".
 */
public class AppConfig {
    public static String[] settings;
}
