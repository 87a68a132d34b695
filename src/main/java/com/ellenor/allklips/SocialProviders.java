/*
 * Static lookup table from a social provider name to its icons and profile URL base. It is filled
 * once in the static initializer with five entries, keyed by the same lowercase name stored in
 * each entry. Lookups are exact, case-sensitive map matches. Unknown names give 0 for the icons
 * and null for the URL.
 */
package com.ellenor.allklips;

import java.util.HashMap;
import java.util.Map;

public final class SocialProviders {
    /**
     * Per-provider record. Its package-private fields are set only by the static initializer.
     */
    public static final class ProviderInfo {
        String name;
        String baseUrl;
        int iconRes;
        int bigIconRes;
    }

    /**
     * Keyed by provider name and not changed after the static initializer runs.
     */
    private static final Map<String, ProviderInfo> providers;

    static {
        providers = new HashMap<>();

        ProviderInfo provider;

        provider = new ProviderInfo();

        provider.name = "twitter";
        provider.baseUrl = "https://twitter.com/";
        provider.iconRes = R.drawable.provider_twitter;
        provider.bigIconRes = R.drawable.provider_twitter_big;

        providers.put(provider.name, provider);

        provider = new ProviderInfo();

        provider.name = "facebook";
        provider.baseUrl = "https://www.facebook.com/";
        provider.iconRes = R.drawable.provider_facebook;
        provider.bigIconRes = R.drawable.provider_facebook_big;

        providers.put(provider.name, provider);

        provider = new ProviderInfo();

        provider.name = "youtube";
        provider.baseUrl = "http://www.youtube.com/user/";
        provider.iconRes = R.drawable.provider_youtube;
        provider.bigIconRes = R.drawable.provider_youtube_big;

        providers.put(provider.name, provider);

        provider = new ProviderInfo();

        provider.name = "instagram";
        provider.baseUrl = "http://instagram.com/";
        provider.iconRes = R.drawable.provider_instagram;
        provider.bigIconRes = R.drawable.provider_instagram_big;

        providers.put(provider.name, provider);

        provider = new ProviderInfo();

        provider.name = "weibo";
        provider.baseUrl = "http://weibo.com/";
        provider.iconRes = R.drawable.provider_weibo;
        provider.bigIconRes = R.drawable.provider_weibo_big;

        providers.put(provider.name, provider);
    }

    /**
     * Returns 0 for a null or unknown name, so callers must treat 0 as "no icon".
     */
    public static int iconResource(String providerName) {
        if (providerName == null) return 0;

        ProviderInfo provider = providers.get(providerName);

        return (provider == null ? 0 : provider.iconRes);
    }

    public static int bigIconResource(String providerName) {
        if (providerName == null) return 0;

        ProviderInfo provider = providers.get(providerName);

        return (provider == null ? 0 : provider.bigIconRes);
    }

    public static String profileUrl(String providerName, String idOrName) {
        ProviderInfo provider = providers.get(providerName);

        return (provider == null ? null : provider.baseUrl + idOrName);
    }
}
