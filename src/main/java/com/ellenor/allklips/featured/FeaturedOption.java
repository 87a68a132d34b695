/*
 * Holds a featured key with the string resource ids of its title and its description.
 */
package com.ellenor.allklips.featured;

public final class FeaturedOption {
    public String key;
    public int titleRes;
    public int descRes;

    public FeaturedOption(String key, int titleRes, int descRes) {
        this.key = key;
        this.titleRes = titleRes;
        this.descRes = descRes;
    }
}
