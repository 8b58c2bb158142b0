package com.renvozo.kankan.tools;

/**
 * The Class FeatureFlags.
 */
public final class FeatureFlags {
    /**
     * The enabled flag.
     */
    public static boolean enabled = false;
}
