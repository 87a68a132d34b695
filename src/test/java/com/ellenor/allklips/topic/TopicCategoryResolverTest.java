/*
 * Checks that TopicCategoryResolver.getMostFrequentCategory picks the category held by most
 * topics. For example, drama once and kpop twice gives kpop, although drama is seen first. Topics
 * with no categories give null.
 */
package com.ellenor.allklips.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The category a klip gets from its topics: the one most of them have.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCategoryResolverTest {

    @Test
    public void mostFrequentCategoryWinsOverTheFirstOneSeen() {
        assertEquals("kpop", TopicCategoryResolver.getMostFrequentCategory(Arrays.asList(
                topic("t-night-garden", "drama"), topic("t-starlight", "kpop"), topic("t-blue-harbor", "kpop"))).name);
        // A single topic with an empty category array yields null, not a category.
        assertNull(TopicCategoryResolver.getMostFrequentCategory(Collections.singletonList(topic("t-none"))));
    }

    private static MinimalTopic topic(String id, String... categories) {
        // The id fills the first three string arguments; the category array is the only other
        // input that varies.
        return new MinimalTopic(id, id, id, null, null, categories, null, null);
    }
}
