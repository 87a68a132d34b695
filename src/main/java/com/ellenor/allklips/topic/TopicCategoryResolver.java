/*
 * Picks the category that occurs most often across a set of topics and resolves its key through
 * CategoryList. It returns null for a null or empty collection, or when no topic has categories.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.CategoryList;
import com.ellenor.allklips.common.model.Category;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.CollectionUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TopicCategoryResolver {

    public static Category getMostFrequentCategory(Collection<MinimalTopic> topicCollection) {
        Category category = null;
        if (!CollectionUtils.isEmpty(topicCollection)) {
            /* Get the most frequent category */
            Map<String, Integer> counter = null;
            for (MinimalTopic t : topicCollection) {
                String[] categories = t.getCategories();
                if (!ArrayUtils.isEmpty(categories)) {
                    for (String c : categories) {
                        // The map is created only once a category is seen, so topics without
                        // categories leave it null.
                        if (counter == null) {
                            counter = new HashMap<>();
                        }
                        Integer value = counter.get(c);
                        counter.put(c, value == null ? 0x1 : value + 1);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(counter)) {
                assert counter != null;
                String mostFrequentCategoryKey = null;
                int highestCount = 0;
                for (Map.Entry<String, Integer> c : counter.entrySet()) {
                    int count = c.getValue();
                    // The strict comparison keeps the first key that reaches the top count. With
                    // topics [a, b], [a], [c] the counts are a=2, b=1, c=1 and a wins; ties fall
                    // to HashMap iteration order.
                    if (highestCount < count) {
                        mostFrequentCategoryKey = c.getKey();
                        highestCount = count;
                    }
                }
                category = CategoryList.findCategory(mostFrequentCategoryKey);
            }
        }
        return category;
    }

}
