/*
 * Round-trips Gender through Gson with GenderAdapter registered: an empty JSON string reads as
 * UNSPECIFIED, FEMALE writes as its lowercase name, and UNSPECIFIED writes back as the empty
 * string.
 */
package com.ellenor.allklips.common.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/**
 * A user's gender in JSON: "male", "female", or "" for unspecified.
 */
public class GenderTest {

    /**
     * Registered for Gender only, so the adapter is exercised through Gson rather than called
     * directly.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Gender.class, new Gender.GenderAdapter())
            .create();

    @Test
    public void readsEmptyAsUnspecified() {
        assertEquals(Gender.UNSPECIFIED, gson.fromJson("\"\"", Gender.class));
    }

    @Test
    public void writesLowercaseAndUnspecifiedAsEmpty() {
        assertEquals("\"female\"", gson.toJson(Gender.FEMALE));
        assertEquals("\"\"", gson.toJson(Gender.UNSPECIFIED));
    }
}
