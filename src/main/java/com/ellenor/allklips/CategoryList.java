/*
 * Maps each category name to its display string and icon through three parallel arrays, so
 * position i in NAMES, TEXTS and ICONS always describes one category. Every lookup finds the
 * name's index in NAMES and reads the other arrays at that index. A null or unknown name gives
 * index -1, and each method then returns its own fallback. Strings and icons are loaded through
 * the application instance, so these calls need AllKlipsApp.onCreate to have run.
 */
package com.ellenor.allklips;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ellenor.allklips.common.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fixed categories a klip is filed under, in display order: the Klips tabs, the compose
 * screen's category choice and the category chips of a klip. "etc" is the fallback.
 */
public final class CategoryList {
    /**
     * A new category needs an entry at the same position in all three arrays; that position is
     * also its display order.
     */
    private static final String[] NAMES = {"kpop", "drama", "movie", "variety", "etc"};
    private static final int[] TEXTS = {R.string.category_kpop, R.string.category_drama,
            R.string.category_movie, R.string.category_variety, R.string.category_etc};
    private static final int[] ICONS = {R.drawable.ic_category_kpop, R.drawable.ic_category_drama,
            R.drawable.ic_category_movie, R.drawable.ic_category_variety, R.drawable.ic_category_etc};

    private CategoryList() {
    }

    /**
     * A new list on each call; a category's order is its index.
     */
    public static List<Category> getCategories() {
        List<Category> categories = new ArrayList<>(NAMES.length);

        for (int i = 0; i < NAMES.length; i++) {
            // The text resource id is kept next to the resolved string, and the index becomes the
            // order, e.g. "movie" gets order 2.
            categories.add(new Category(NAMES[i], AllKlipsApp.getInstance().getString(TEXTS[i]), TEXTS[i], i));
        }

        return categories;
    }

    /**
     * Null for a null or unknown name.
     */
    public static Category findCategory(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);

        // The whole list is built to take one entry, so each call returns a new Category object.
        return (index < 0 ? null : getCategories().get(index));
    }

    /**
     * 0 for an unknown name.
     */
    public static int getDisplayTextResId(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);

        return (index < 0 ? 0 : TEXTS[index]);
    }

    /**
     * Null for an unknown name.
     */
    public static Drawable getCategoryIcon(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);

        return (index < 0 ? null : ContextCompat.getDrawable(AllKlipsApp.getInstance(), ICONS[index]));
    }

    /**
     * The names in category order; unknown names follow, in their given order.
     */
    public static List<String> sortByOrder(String[] names) {
        final List<String> order = Arrays.asList(NAMES);
        List<String> sorted = new ArrayList<>(Arrays.asList(names));

        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int indexA = order.indexOf(a), indexB = order.indexOf(b);

                // Unknown names map to Integer.MAX_VALUE, so they compare equal to each other and
                // sort after every known name, and Collections.sort is stable, so they keep their
                // given order; e.g. {"etc", "x", "kpop"} becomes [kpop, etc, x].
                return Integer.compare(indexA < 0 ? Integer.MAX_VALUE : indexA, indexB < 0 ? Integer.MAX_VALUE : indexB);
            }
        });

        return sorted;
    }
}
