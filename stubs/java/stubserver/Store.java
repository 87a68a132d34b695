/*
 * Part of the stand-in for the app's REST server, which can't be had: everything it holds, in
 * memory, and the JSON the app reads. reset() goes back to stubserver/seed.json and the settings
 * of stubserver/server.properties.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Store {
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    final String root;
    private final Properties defaults;

    // Settings (server.properties, changed by POST /_stub/settings).
    int minVersion;
    long tokenSeconds;
    long maxUploadBytes;
    boolean log;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Klip> klips = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** Upload tickets handed out by /api/images/posturl: ticket → prefix. */
    final Map<String, String> tickets = new HashMap<>();
    final Map<String, TwitterOAuth.OAuthToken> oauthTokens = new HashMap<>();
    JsonArray categories;
    /** Stored requests and reports: feedback, spam, reports, resets, verifications. */
    final Map<String, JsonArray> records = new LinkedHashMap<>();
    private long lastCreated;

    Store(String root, Properties defaults) {
        this.root = root;
        this.defaults = defaults;
        reset();
    }

    void reset() {
        minVersion = Integer.parseInt(defaults.getProperty("minVersion", "39"));
        tokenSeconds = Long.parseLong(defaults.getProperty("tokenSeconds", "2592000"));
        maxUploadBytes = Long.parseLong(defaults.getProperty("maxUploadBytes", "10485760"));
        log = Boolean.parseBoolean(defaults.getProperty("log", "false"));
        users.clear();
        tokens.clear();
        topics.clear();
        klips.clear();
        uploads.clear();
        tickets.clear();
        oauthTokens.clear();
        records.clear();
        for (String kind : new String[] {"feedback", "spam", "reports", "resets", "verifications"}) {
            records.put(kind, new JsonArray());
        }
        lastCreated = 0;
        loadSeed();
    }

    private void loadSeed() {
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is missing");
            }
            // Picture and link URLs in the seed are written against "{root}", this server.
            String text = readText(in).replace("{root}", root);
            seed = new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        categories = seed.getAsJsonArray("categories");
        for (JsonElement element : seed.getAsJsonArray("topics")) {
            JsonObject json = element.getAsJsonObject();
            Topic topic = new Topic();
            topic.id = json.get("_id").getAsString();
            topic.typeAliases = strings(json.remove("typeAliases"));
            topic.json = json;
            topics.put(topic.id, topic);
        }
        for (JsonElement element : seed.getAsJsonArray("officialKlips")) {
            JsonObject json = element.getAsJsonObject();
            Klip klip = new Klip();
            klip.id = json.get("_id").getAsString();
            klip.officialTopic = json.get("topic").getAsString();
            klip.topicIds.add(klip.officialTopic);
            klip.provider = text(json, "provider");
            klip.feedType = text(json, "feedType");
            klip.title = text(json, "title");
            klip.text = text(json, "text");
            klip.lang = text(json, "lang");
            klip.categories = json.has("categories") ? json.getAsJsonArray("categories") : new JsonArray();
            klip.media = json.has("media") ? json.getAsJsonArray("media") : null;
            klip.created = parseDate(json.get("created").getAsString());
            klip.updated = klip.created;
            klips.put(klip.id, klip);
        }
    }

    private static String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) > 0; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    // ------------------------------------------------------------------------
    // Ids, dates and tokens
    // ------------------------------------------------------------------------

    static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String newId(String prefix) {
        return prefix + randomHex(6);
    }

    static String formatDate(Date date) {
        return date == null ? null : DATE_FORMAT.format(date.toInstant());
    }

    /** Accepts the client's yyyy-MM-ddTHH:mm:ssZ, with or without millis, or with an offset. */
    static Date parseDate(String text) {
        try {
            return Date.from(OffsetDateTime.parse(text.trim()).toInstant());
        } catch (DateTimeParseException e) {
            throw Failure.badRequest("not an ISO-8601 date: " + text);
        }
    }

    /**
     * A creation time on a whole second of its own: the app pages with "before" at one-second
     * resolution, so two klips must never share a second.
     */
    Date nextCreated() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        lastCreated = Math.max(now, lastCreated + 1000);
        return new Date(lastCreated);
    }

    Token newToken(String userId) {
        Token token = new Token();
        token.value = randomHex(24);
        token.userId = userId;
        token.expiresAt = System.currentTimeMillis() / 1000 + tokenSeconds;
        tokens.put(token.value, token);
        return token;
    }

    /** The token if it is known and not expired, else null. */
    Token liveToken(String value) {
        Token token = value == null ? null : tokens.get(value);
        if (token != null && token.expiresAt <= System.currentTimeMillis() / 1000) {
            tokens.remove(value);
            return null;
        }
        return token;
    }

    static JsonObject tokenJson(Token token) {
        JsonObject json = new JsonObject();
        json.addProperty("accessToken", token.value);
        json.addProperty("expiresAt", token.expiresAt);
        return json;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    User newUser(String displayName, String email) {
        User user = new User();
        user.id = newId("u");
        user.displayName = displayName;
        user.email = email;
        String base = (email != null ? email.replaceAll("@.*", "") : displayName)
                .toLowerCase().replaceAll("[^a-z0-9_.]", "");
        if (base.isEmpty()) {
            base = "user";
        }
        String username = base;
        for (int n = 2; usernameTaken(username); n++) {
            username = base + n;
        }
        user.username = username;
        user.created = new Date();
        user.updated = user.created;
        users.put(user.id, user);
        return user;
    }

    private boolean usernameTaken(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return true;
            }
        }
        return false;
    }

    Topic topic(String id) {
        Topic topic = id == null ? null : topics.get(id);
        if (topic == null) {
            throw Failure.notFound("topic " + id);
        }
        return topic;
    }

    Klip klip(String id) {
        Klip klip = klips.get(id);
        if (klip == null) {
            throw Failure.notFound("klip " + id);
        }
        return klip;
    }

    int followers(Topic topic) {
        int count = 0;
        for (User user : users.values()) {
            if (user.follows.contains(topic.id)) {
                count++;
            }
        }
        return count;
    }

    void record(String kind, JsonObject entry) {
        entry.addProperty("created", formatDate(new Date()));
        records.get(kind).add(entry);
    }

    // ------------------------------------------------------------------------
    // JSON views
    // ------------------------------------------------------------------------

    /** The user as the app reads it; email and settings only for the user themself. */
    JsonObject userJson(User user, boolean self) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", user.id);
        json.addProperty("displayName", user.displayName);
        json.addProperty("name", user.displayName);
        json.addProperty("username", user.username);
        json.addProperty("created", formatDate(user.created));
        json.addProperty("updated", formatDate(user.updated));
        json.add("photos", array(user.photos));
        json.addProperty("gender", user.gender);
        json.addProperty("birthdate", formatDate(user.birthdate));
        json.addProperty("salutation", user.salutation);
        JsonArray accounts = new JsonArray();
        for (JsonObject account : user.accounts) {
            accounts.add(account);
        }
        json.add("accounts", accounts);
        JsonArray subscribes = new JsonArray();
        for (String topicId : user.follows) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("_ref", topicId);
            Topic topic = topics.get(topicId);
            subscription.addProperty("name", topic == null ? null : text(topic.json, "name"));
            subscribes.add(subscription);
        }
        json.add("subscribes", subscribes);
        int authored = 0;
        int loved = 0;
        for (Klip klip : klips.values()) {
            authored += user.id.equals(klip.authorId) ? 1 : 0;
            loved += klip.lovers.contains(user.id) ? 1 : 0;
        }
        json.addProperty("n_klips", authored);
        json.addProperty("n_loves", loved);
        if (self) {
            json.addProperty("email", user.email);
            json.addProperty("unverified", user.unverified);
            if (user.settings != null) {
                json.add("settings", user.settings);
            }
        }
        return json;
    }

    JsonObject topicJson(Topic topic) {
        JsonObject json = copy(topic.json);
        json.addProperty("n_followers", followers(topic));
        json.addProperty("n_views", topic.views);
        return json;
    }

    JsonObject embeddedTopic(Topic topic) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", topic.id);
        for (String key : new String[] {"name", "profile", "slug"}) {
            json.addProperty(key, text(topic.json, key));
        }
        return json;
    }

    /** The klip as the viewer sees it: "loved" is the viewer's own. */
    JsonObject klipJson(Klip klip, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", klip.id);
        json.addProperty("provider", klip.provider);
        json.addProperty("authorId", klip.authorId);
        if (klip.authorId != null) {
            User author = users.get(klip.authorId);
            JsonObject authorJson = new JsonObject();
            authorJson.addProperty("_id", klip.authorId);
            if (author == null) {
                authorJson.addProperty("status", "not_found");
            } else {
                authorJson.addProperty("displayName", author.displayName);
                authorJson.add("photos", array(author.photos));
            }
            json.add("author", authorJson);
        }
        json.addProperty("title", klip.title);
        json.addProperty("text", klip.text);
        json.addProperty("created", formatDate(klip.created));
        json.addProperty("updated", formatDate(klip.updated));
        json.addProperty("feedType", klip.feedType);
        json.addProperty("lang", klip.lang);
        json.add("tags", klip.tags);
        json.add("categories", klip.categories);
        json.addProperty("loved", viewer != null && klip.lovers.contains(viewer.id));
        json.addProperty("n_views", klip.views);
        json.addProperty("n_loves", klip.lovers.size());
        json.addProperty("n_comments", klip.comments.size());
        json.add("topicIds", array(klip.topicIds));
        if (klip.officialTopic != null && topics.containsKey(klip.officialTopic)) {
            json.add("topic", embeddedTopic(topics.get(klip.officialTopic)));
        }
        JsonArray embedded = new JsonArray();
        for (String topicId : klip.topicIds) {
            if (topics.containsKey(topicId)) {
                embedded.add(embeddedTopic(topics.get(topicId)));
            }
        }
        json.add("topics", embedded);
        JsonArray comments = new JsonArray();
        for (Comment comment : klip.comments) {
            comments.add(commentJson(comment));
        }
        json.add("comments", comments);
        json.add("text_mentions", klip.textMentions);
        json.add("title_mentions", klip.titleMentions);
        json.add("text_translated", translations(klip.translations));
        json.add("media", klip.media);
        return json;
    }

    JsonObject commentJson(Comment comment) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", comment.id);
        User user = users.get(comment.userId);
        JsonObject embedded = new JsonObject();
        embedded.addProperty("_ref", comment.userId);
        if (user != null) {
            embedded.addProperty("name", user.displayName);
            embedded.addProperty("profileImg", user.photos.isEmpty() ? null : user.photos.get(0));
        }
        json.add("user", embedded);
        json.addProperty("created", formatDate(comment.created));
        json.addProperty("text", comment.text);
        json.addProperty("lang", comment.lang);
        json.add("text_translated", translations(comment.translations));
        json.add("mentions", comment.mentions);
        return json;
    }

    private static JsonArray translations(Map<String, JsonObject> byLanguage) {
        JsonArray array = new JsonArray();
        for (JsonObject translation : byLanguage.values()) {
            array.add(translation);
        }
        return array;
    }

    // ------------------------------------------------------------------------
    // JSON helpers
    // ------------------------------------------------------------------------

    static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(new com.google.gson.JsonPrimitive(value));
        }
        return array;
    }

    static List<String> strings(JsonElement element) {
        List<String> values = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) {
                if (!value.isJsonNull()) {
                    values.add(value.getAsString());
                }
            }
        }
        return values;
    }

    static JsonObject copy(JsonObject json) {
        return new JsonParser().parse(json.toString()).getAsJsonObject();
    }

    // ------------------------------------------------------------------------
    // Entities
    // ------------------------------------------------------------------------

    static final class Token {
        String value;
        /** Null for an anonymous token. */
        String userId;
        /** Epoch seconds, as TokenInfo's expiresAt. */
        long expiresAt;
    }

    static final class User {
        String id;
        String email;
        /** The password hash exactly as the app sent it; null for a social account. */
        String password;
        String displayName;
        String username;
        String salutation;
        String gender = "";
        Date birthdate;
        Date created;
        Date updated;
        boolean unverified;
        JsonObject settings;
        final List<String> photos = new ArrayList<>();
        final Set<String> follows = new LinkedHashSet<>();
        final List<JsonObject> accounts = new ArrayList<>();
        final Set<String> pushIds = new LinkedHashSet<>();
    }

    static final class Topic {
        String id;
        JsonObject json;
        List<String> typeAliases;
        int views;
    }

    static final class Klip {
        String id;
        String provider;
        String authorId;
        /** The topic of an official klip (no author). */
        String officialTopic;
        String title;
        String text;
        String lang;
        String feedType;
        Date created;
        Date updated;
        JsonArray tags;
        JsonArray categories;
        JsonArray media;
        JsonArray textMentions;
        JsonArray titleMentions;
        int views;
        final List<String> topicIds = new ArrayList<>();
        final Set<String> lovers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<String, JsonObject> translations = new LinkedHashMap<>();
    }

    static final class Comment {
        String id;
        String userId;
        String text;
        String lang;
        Date created;
        JsonArray mentions;
        final Map<String, JsonObject> translations = new LinkedHashMap<>();
    }

    static final class Upload {
        String id;
        String ticket;
        String prefix;
        String contentType;
        byte[] data;
    }
}
