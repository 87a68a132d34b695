/*
 * Decodes a JSON object whose members are arrays into two lookup maps: members whose key starts
 * with "klips" become lists of Klip, and those starting with "topics" become lists of
 * FeaturedTopic, each stored under its full key. Gson calls KlipsAndTopicsDeserializer, which
 * fills a new instance through putKlips and putTopics; callers then read the lists back with
 * getKlips and getTopics.
 */
package com.ellenor.allklips.common.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.topic.FeaturedTopic;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Klips and topics in a map.
 */
public class KlipsAndTopics {

	Map<String, List<Klip>> klipsMap = new HashMap<String, List<Klip>>();
	Map<String, List<FeaturedTopic>> topicsMap = new HashMap<String, List<FeaturedTopic>>();

	KlipsAndTopics() {
	}

	/**
	 * Returns null when no list was stored for key; keys must match exactly, e.g. "klips" does not
	 * find a list stored under "klipsNew".
	 */
	public List<Klip> getKlips(String key) {
		return this.klipsMap == null ? null : this.klipsMap.get(key);
	}

	public List<FeaturedTopic> getTopics(String key) {
		return this.topicsMap == null ? null : this.topicsMap.get(key);
	}

	void putKlips(String key, List<Klip> klips) {
		this.klipsMap.put(key, klips);
	}

	void putTopics(String key, List<FeaturedTopic> topics) {
		this.topicsMap.put(key, topics);
	}

	public static final class KlipsAndTopicsDeserializer implements
			JsonDeserializer<KlipsAndTopics> {
		@Override
		public final KlipsAndTopics deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			KlipsAndTopics decoded = null;
			// Any other target type, or an element that is not a JSON object, yields null instead
			// of an instance.
			if (typeOfT == KlipsAndTopics.class && json instanceof JsonObject) {
				JsonObject object = json.getAsJsonObject();
				Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
				Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
				decoded = new KlipsAndTopics();
				while (iterator.hasNext()) {
					Map.Entry<String, JsonElement> entry = iterator.next();
					String key = entry.getKey();
					// Each member value must be a JSON array; getAsJsonArray throws
					// IllegalStateException otherwise, even for a member whose key is then
					// skipped.
					JsonArray value = entry.getValue().getAsJsonArray();
					if (key.startsWith("klips")) {
						List<Klip> klips = deserializeKlips(value);
						decoded.putKlips(key, klips);
					} else if (key.startsWith("topics")) {
						List<FeaturedTopic> topics = deserializeTopics(value);
						decoded.putTopics(key, topics);
					}
				}
			}
			return decoded;
		}

		/**
		 * Decodes each element on its own with a Gson from ApiClient.createGson(), keeping array
		 * order; an empty array gives an empty list.
		 */
		final List<Klip> deserializeKlips(JsonArray array) {
			ArrayList<Klip> klips = new ArrayList<Klip>();
			for (JsonElement element : array) {
				klips.add(ApiClient.createGson().fromJson(element, Klip.class));
			}
			return klips;
		}

		final List<FeaturedTopic> deserializeTopics(JsonArray array) {
			ArrayList<FeaturedTopic> topics = new ArrayList<FeaturedTopic>();
			for (JsonElement element : array) {
				topics.add(ApiClient.createGson().fromJson(element, FeaturedTopic.class));
			}
			return topics;
		}

	}
}
