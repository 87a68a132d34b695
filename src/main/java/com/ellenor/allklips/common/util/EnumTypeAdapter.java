/*
 * Concrete adapter that keeps createJson unchanged, so nothing beyond the constructor is needed.
 */
package com.ellenor.allklips.common.util;

/**
 * The enum adapter with the default JSON form, the lowercase constant name.
 */
public class EnumTypeAdapter<E extends Enum<E>> extends AbstractEnumAdapter<E> {

  public EnumTypeAdapter(Class<E> type, E defaultValue) {
    super(type, defaultValue);
  }
}
