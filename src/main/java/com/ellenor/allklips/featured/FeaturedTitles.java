/*
 * Keeps a static table, filled once when the class loads, that maps each featured key to its
 * FeaturedOption. getTitleRes looks a key up and returns its title resource, or 0 when the key is
 * unknown. Both list activities use that 0 to decide whether to set a title at all.
 */
package com.ellenor.allklips.featured;

import com.ellenor.allklips.R;

import java.util.HashMap;

public final class FeaturedTitles {
    /**
     * Keys take the form "category/rank"; the list fragments send the part after "/" to the API as
     * the rank key.
     */
    private static HashMap<String, FeaturedOption> options = new HashMap<String, FeaturedOption>();

    static {
        // The two score entries reuse their title string as the description.
        options.put("topics/score", new FeaturedOption("topics/score",
                R.string.featured_topic_score,
                R.string.featured_topic_score));
        options.put("topics/most_viewed", new FeaturedOption("topics/most_viewed",
                R.string.featured_topic_most_viewed,
                R.string.featured_topic_most_viewed_desc));
        options.put("topics/most_followers", new FeaturedOption("topics/most_followers",
                R.string.featured_topic_most_followers,
                R.string.featured_topic_most_followers_desc));
        options.put("klips/score", new FeaturedOption("klips/score",
                R.string.featured_klip_score,
                R.string.featured_klip_score));
        options.put("klips/most_viewed", new FeaturedOption("klips/most_viewed",
                R.string.featured_klip_most_viewed,
                R.string.featured_klip_most_viewed_desc));
        options.put("klips/most_beloved", new FeaturedOption("klips/most_beloved",
                R.string.featured_klip_most_loved,
                R.string.featured_klip_most_loved_desc));
        options.put("klips/most_commented", new FeaturedOption("klips/most_commented",
                R.string.featured_klip_most_commented,
                R.string.featured_klip_most_commented_desc));
    }

    public static int getTitleRes(String key) {
        FeaturedOption o = options.get(key);
        // Resource id 0 is never a valid id, so callers can test for it; a null key that is not in
        // the map also gives 0.
        return o != null ? o.titleRes : 0;
    }
}
