/*
 * The providers an ApiService can name; ATK is the annotation's default.
 */
package com.ellenor.allklips.common.api;

public enum Provider {
    ATK, PICTOR
}
