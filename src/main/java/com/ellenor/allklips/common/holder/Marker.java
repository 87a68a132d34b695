/*
 * Empty final class with no fields or methods; its instances carry only their type.
 */
package com.ellenor.allklips.common.holder;

public final class Marker {
}
