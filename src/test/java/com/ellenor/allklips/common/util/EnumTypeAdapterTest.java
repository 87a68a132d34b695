/*
 * Tests EnumTypeAdapter through Gson using Author.AuthorStatus. Names must be read
 * case-insensitively, an unknown name must fall back to the default NONE passed in rather than
 * fail, and writing must give the lowercase name. status is read as a field of Author, so the
 * adapter must also apply to nested values.
 */
package com.ellenor.allklips.common.util;

import static org.junit.Assert.assertEquals;

import com.ellenor.allklips.common.model.klip.Author;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/**
 * An author's status as the server sends it: a lowercase name, with NONE for anything unknown.
 */
public class EnumTypeAdapterTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Author.AuthorStatus.class,
                    new EnumTypeAdapter<>(Author.AuthorStatus.class, Author.AuthorStatus.NONE))
            .create();

    @Test
    public void readsNameInAnyCase() {
        // Not_Found mixes upper and lower case, yet must map to NOT_FOUND.
        assertEquals(Author.AuthorStatus.NOT_FOUND,
                gson.fromJson("{\"status\":\"Not_Found\"}", Author.class).status);
    }

    @Test
    public void unknownNameGivesTheDefault() {
        // suspended matches no constant, so the default given to the constructor is used.
        assertEquals(Author.AuthorStatus.NONE,
                gson.fromJson("{\"status\":\"suspended\"}", Author.class).status);
    }

    @Test
    public void writesLowercaseName() {
        assertEquals("\"blocked\"", gson.toJson(Author.AuthorStatus.BLOCKED));
    }
}
