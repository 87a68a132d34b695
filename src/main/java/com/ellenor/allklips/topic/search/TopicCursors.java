/*
 * Converts topic lists to a MatrixCursor and reads such cursors back as MinimalTopic objects.
 * toCursor writes one row per topic in COLUMNS order and flattens array fields into strings:
 * categories and type displays are joined with '|', and aliases become repeated "name;language|"
 * chunks. cursorIterator looks up each column index once and rejects cursors missing any of them.
 * It returns an iterator that moves the cursor itself and parses those strings back, so other code
 * should not move the cursor during iteration.
 */
package com.ellenor.allklips.topic.search;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ellenor.allklips.common.model.topic.Alias;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.topic.MinimalTopic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class TopicCursors {
    /**
     * This order must match the order of values in each row added by toCursor; cursorIterator
     * instead looks columns up by name.
     */
    private static final String[] COLUMNS = new String[] { BaseColumns._ID, "name", "slug", "profile", "portrait", "categories", "type_displays", "aka" }; 

    public static Cursor toCursor(List<Topic> items) {
        // items.size() only sets the initial row capacity.
        MatrixCursor cursor = new MatrixCursor(COLUMNS, items.size());
        for(Topic top: items) {
            cursor.addRow(new Object[]{
                top.getId(),
                top.getName(),
                top.getSlug(),
                top.getThumbnail(),
                top.getPortraitImage(),
                joinPipes(top.getCategories()),
                joinPipes(top.getTypeDisplays()),
                joinAliases(top.getAliases())
            });
        }

        return cursor;
    }

    private static String joinPipes(String[] items) {
        // An empty array becomes a null cell, which splitPipes turns back into a null array; for
        // example {"music", "film"} becomes "music|film".
        return ArrayUtils.isEmpty(items) ? null : ArrayUtils.join(items, "|");
    }

    // Each alias is stored as "name;language|"
    private static String joinAliases(Alias[] aliases) {
        if (ArrayUtils.isEmpty(aliases)) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        for(Alias alias: aliases) {
            // For aliases ("A", "en") and ("B", "fr") this builds "A;en|B;fr|"; the trailing '|'
            // produces no extra chunk when SimpleStringSplitter reads the string back.
            buf.append(alias.name).append(';').append(alias.language).append('|');
        }
        return buf.toString();
    }

    /**
     * Iteration starts from the cursor's current position, so pass a cursor positioned before its
     * first row to get every row.
     */
    public static Iterator<MinimalTopic> cursorIterator(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            throw new IllegalArgumentException("Invalid cursor; null or closed");
        }

        int idIndex = cursor.getColumnIndex(BaseColumns._ID);
        int nameIndex = cursor.getColumnIndex("name");
        int slugIndex = cursor.getColumnIndex("slug");
        int profileIndex = cursor.getColumnIndex("profile");
        int portraitIndex = cursor.getColumnIndex("portrait");
        int categoriesIndex = cursor.getColumnIndex("categories");
        int typeDisplaysIndex = cursor.getColumnIndex("type_displays");
        int akaIndex = cursor.getColumnIndex("aka");

        // getColumnIndex returns -1 for a missing column, and OR-ing the indexes keeps the sign
        // bit if any one is negative, so one comparison catches any missing column; for example
        // 0|1|-1 is -1.
        if ((idIndex | nameIndex | slugIndex | profileIndex | portraitIndex | categoriesIndex | typeDisplaysIndex | akaIndex) < 0) {
            throw new IllegalArgumentException("Cursor does not contains some required columns");
        }

        return new CursorTopicIterator(
                cursor,
                idIndex,
                nameIndex,
                slugIndex,
                profileIndex,
                portraitIndex,
                categoriesIndex,
                typeDisplaysIndex,
                akaIndex);
    }

    private static final class CursorTopicIterator implements Iterator {

        private final Cursor cursor;
        private final int idIndex;
        private final int nameIndex;
        private final int slugIndex;
        private final int profileIndex;
        private final int portraitIndex;
        private final int categoriesIndex;
        private final int typeDisplaysIndex;
        private final int akaIndex;

        @Override
        public final boolean hasNext() {
            // A fresh cursor sits at position -1, so with 3 rows hasNext is true at positions -1,
            // 0 and 1 and false once next has moved to 2.
            return cursor.getPosition() + 1 < cursor.getCount();
        }

        @Override
        public final MinimalTopic next() {
            if (cursor.moveToNext()) {   // this will change position
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String slug = cursor.getString(slugIndex);
                String profile = cursor.getString(profileIndex);
                String portrait = cursor.getString(portraitIndex);

                String[] cats = splitPipes(cursor.getString(categoriesIndex));
                String[] typeDisplays = splitPipes(cursor.getString(typeDisplaysIndex));
                Alias[] aliases = parseAliases(cursor.getString(akaIndex));

                return new MinimalTopic(id, name, slug, profile, portrait, cats, typeDisplays, aliases);
            }

            // Reached only when next is called after the last row.
            throw new NoSuchElementException();
        }

        private static String[] splitPipes(String value) {
            String[] items = null;
            // A null or empty cell gives a null array rather than an empty one, mirroring
            // joinPipes; "a|b" gives {"a", "b"}.
            if (!StringUtils.isEmpty(value)) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
                splitter.setString(value);
                List<String> buf = new ArrayList<>();
                while(splitter.hasNext()) {
                    buf.add(splitter.next());
                }

                items = buf.toArray(new String[buf.size()]);
            }

            return items;
        }

        private static Alias[] parseAliases(String value) {
            Alias[] items = null;
            if (!StringUtils.isEmpty(value)) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
                splitter.setString(value);
                List<Alias> buf = new ArrayList<>();
                while(splitter.hasNext()) {
                    // Every chunk must contain ';' so that parts holds both a name and a
                    // language.
                    String parts[] = TextUtils.split(splitter.next(), ";");
                    // parts[0] is the name and parts[1] the language, in the order joinAliases
                    // wrote them.
                    buf.add(new Alias(parts[1], parts[0]));
                }

                items = buf.toArray(new Alias[buf.size()]);
            }

            return items;
        }

        @Override
        public final void remove() {
            // The iterator is read-only.
            throw new UnsupportedOperationException();
        }

        CursorTopicIterator(Cursor cursor, int idIndex, int nameIndex, int slugIndex, int profileIndex, int portraitIndex, int categoriesIndex, int typeDisplaysIndex, int akaIndex) {
            this.cursor = cursor;
            this.idIndex = idIndex;
            this.nameIndex = nameIndex;
            this.slugIndex = slugIndex;
            this.profileIndex = profileIndex;
            this.portraitIndex = portraitIndex;
            this.categoriesIndex = categoriesIndex;
            this.typeDisplaysIndex = typeDisplaysIndex;
            this.akaIndex = akaIndex;
        }
    }
}
