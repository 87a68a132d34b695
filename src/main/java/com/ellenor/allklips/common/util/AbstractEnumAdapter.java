/*
 * Gson serializer and deserializer for one enum type, fixed by the class and fallback value passed
 * to the constructor. Writing always goes through createJson, which subclasses may override, while
 * reading is final and shared by every subclass.
 */
package com.ellenor.allklips.common.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Reads an enum from its constant name in any case; a non-string or an unknown name gives the
 * default value. Writes it through createJson, the lowercase name unless overridden.
 */
public abstract class AbstractEnumAdapter<E extends Enum<E>>
    implements JsonSerializer<E>, JsonDeserializer<E> {

  private final Class<E> type;
  private final E defaultValue;

  protected AbstractEnumAdapter(Class<E> type, E defaultValue) {
    this.type = type;
    this.defaultValue = defaultValue;
  }

  protected JsonElement createJson(E value) {
    return new JsonPrimitive(value.name().toLowerCase(Locale.US));
  }

  @Override
  public final JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
    return createJson(src);
  }

  @Override
  public final E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json != null && json.isJsonPrimitive()) {
      String name = json.getAsString();
      // Scans every constant, so JSON "Video" or "VIDEO" both give a constant named VIDEO; a
      // number such as 3 is read as the text "3", matches nothing and falls through to the
      // default, as do JSON null, objects and arrays.
      for (E constant : type.getEnumConstants()) {
        if (constant.name().equalsIgnoreCase(name)) return constant;
      }
    }
    return defaultValue;
  }
}
