/*
 * Implements Topic over a map from JSON keys to values that are already converted, so only
 * properties present in the JSON are stored. MapTopicDeserializer finds each no-argument getter of
 * MapTopic and takes its JSON key from MapKey or from the getter name. It uses the getter's return
 * type to convert the matching JSON field through Gson and then fills the map. Each getter reads
 * its key back from that one map and yields null when the key was absent.
 */
package com.ellenor.allklips.common.model.topic;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapTopic implements Topic {

    /** JSON key under which a getter's value is stored, when it differs from the property name. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.METHOD})
    private @interface MapKey {
        // Read back by reflection during deserialization, which is why the annotation keeps
        // runtime retention.
        String key();
    }

    public static final class MapTopicDeserializer implements JsonDeserializer<MapTopic> {
        @Override
        public final MapTopic deserialize(JsonElement jsonElement, Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException {
            MapTopic topic = null;
            // Any other requested type, or a JSON value that is not an object, makes this return
            // null instead of throwing.
            if (typeOfT == MapTopic.class && jsonElement instanceof JsonObject) {
                final JsonObject jsonObject = jsonElement.getAsJsonObject();
                final Map<String, Class<?>> properties = MapTopicDeserializer.getReadableProperties(MapTopic.class);

                final HashMap<String, Object> map = new HashMap<String, Object>(32);
                // Example: for an object with fields _id, desc and foo, the map keeps _id and
                // desc, and foo is dropped because no getter maps to it.
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    final Class<?> propertyType = properties.get(entry.getKey());
                    if (propertyType != null) {
                        // Converts using the getter's return type, so aka becomes Alias[] and
                        // links becomes WebLink[]. A value that converts to null is not stored, so
                        // contains reports it as absent.
                        final Object value = context.deserialize(entry.getValue(), propertyType);
                        if (value != null) {
                            map.put(entry.getKey(), value);
                        }
                    }
                }

                topic = new MapTopic(map);
            }

            return topic;
        }

        private static Map<String, Class<?>> getReadableProperties(Class<?> clazz) {
            final Method[] methods = clazz.getDeclaredMethods();
            if (methods == null || methods.length <= 0) {
                return Collections.emptyMap();
            }

            final Map<String, Class<?>> properties = new HashMap<String, Class<?>>(4);

            for (Method method : methods) {
                final String methodName = method.getName();
                // Drops methods that take parameters, return void, or are not named get plus more
                // characters, which excludes contains, containsAll, the private get and toString.
                if (method.getParameterTypes().length != 0
                        || method.getReturnType() == void.class
                        || methodName.length() <= 3
                        || !methodName.startsWith("get")) {
                    continue;
                }

                String key;

                final MapKey keyAnnotation = method.getAnnotation(MapKey.class);
                // An annotation replaces the name-derived key; for example, getThumbnail reads the
                // JSON key profile.
                if (keyAnnotation != null) {
                    key = keyAnnotation.key();
                } else {
                    // Without an annotation, the fourth character must be upper case and is
                    // lower-cased, so getName gives name and getSlug gives slug.
                    char ch = methodName.charAt(3);
                    if (!Character.isUpperCase(ch)) {
                        continue;
                    }
                    key = Character.toLowerCase(ch) + methodName.substring(4);
                }

                properties.put(key, method.getReturnType());
            }

            return properties;
        }
    }

    /**
     * Holds the caller's map itself, not a copy, so later changes to that map show through the
     * getters.
     */
    private Map<String, Object> values;

    MapTopic(Map<String, Object> values) {
        if (values == null) {
            throw new NullPointerException();
        }

        this.values = values;
    }

    /**
     * False when the map is empty or StringUtils reports the key empty; otherwise this is a plain
     * key lookup.
     */
    public boolean contains(String key) {
        return !values.isEmpty()
                && !StringUtils.isEmpty(key)
                && values.containsKey(key);

    }

    /**
     * An empty map gives false even when no keys are asked for. Example: with _id and name stored,
     * containsAll("name") is true and containsAll("name", "desc") is false.
     */
    public boolean containsAll(String... keys) {
        if (values.isEmpty()) {
            return false;
        }

        if (ArrayUtils.isEmpty(keys)) {
            return true;
        }

        for (String key : keys) {
            if (!contains(key)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The cast is unchecked. Values put in by the deserializer already have each getter's return
     * type, so the getters' casts match them.
     */
    private <T> T get(String key) {
        return (T) values.get(key);
    }

    @Override
    @MapKey(key = "_id")
    public String getId() {
        return this.<String>get("_id");
    }

    @Override
    @MapKey(key = "profile")
    public String getThumbnail() {
        return this.<String>get("profile");
    }

    @Override
    @MapKey(key = "portrait")
    public String getPortraitImage() {
        return this.<String>get("portrait");
    }

    @Override
    @MapKey(key = "cover")
    public String getCoverImage() {
        return this.<String>get("cover");
    }

    @Override
    @MapKey(key = "aka")
    public Alias[] getAliases() {
        return this.<Alias[]>get("aka");
    }

    @Override
    @MapKey(key = "desc")
    public String getDescription() {
        return this.<String>get("desc");
    }

    @Override
    @MapKey(key = "links")
    public WebLink[] getWebLinks() {
        return this.<WebLink[]>get("links");
    }

    @Override
    @MapKey(key = "type_displays")
    public String[] getTypeDisplays() {
        return this.<String[]>get("type_displays");
    }

    @Override
    public String getName() {
        return this.<String>get("name");
    }

    @Override
    public String getSlug() {
        return this.<String>get("slug");
    }

    @Override
    public String[] getCategories() {
        return this.<String[]>get("categories");
    }

    @Override
    public Relation[] getRelations() {
        return this.<Relation[]>get("relations");
    }

    @Override
    public Account[] getAccounts() {
        return this.<Account[]>get("accounts");
    }

    @Override
    public String toString() {
        // Yields null when the JSON had no name field.
        return getName();
    }

}
