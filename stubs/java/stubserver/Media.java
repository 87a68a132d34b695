/*
 * Part of the stand-in for the app's REST server, which can't be had: the YouTube video lookup
 * (built offline from the video id, its related topics those of the klips already posted with the
 * video), the image upload URL, the upload storage with its files, and plain one-colour
 * placeholder pictures for the seed's topics and the video thumbnails.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers the media routes of the stub server from the shared Store. Uploads go through a ticket,
 * so uploadUrl must run first: it puts a random hex ticket and its prefix into store.tickets.
 * Upload then accepts only a ticket found there in its path, and delete removes a file only when
 * the ticket in its path is the one the file was uploaded through. Uploaded bytes are limited by
 * store.maxUploadBytes, typed by their first bytes, kept in store.uploads and served back by file.
 * The thumbnail URLs that youtube returns use this server's /img/{kind}/{id}/{name}.png shape, the
 * one placeholder draws.
 */
final class Media {
    private final Store store;

    Media(Store store) {
        this.store = store;
    }

    /** GET /api/videos/youtube/{id}: VideoData {media, relatedTopics}; 400 for a malformed id. */
    Object youtube(Call c) {
        String id = c.param(0);
        if (!id.matches("[A-Za-z0-9_-]{11}")) {
            throw new Failure(400, 4004, "not a YouTube video id: " + id);
        }
        JsonArray pictures = new JsonArray();
        pictures.add(picture("default", 120, 90, id));
        pictures.add(picture("mqdefault", 320, 180, id));
        pictures.add(picture("hqdefault", 480, 360, id));
        JsonObject media = new JsonObject();
        media.addProperty("type", "video");
        media.addProperty("provider", "youtube");
        media.addProperty("uid", id);
        media.addProperty("url", "https://www.youtube.com/watch?v=" + id);
        media.addProperty("caption", "YouTube video " + id);
        media.add("pictures", pictures);
        JsonObject video = new JsonObject();
        video.add("media", media);
        video.add("relatedTopics", relatedTopics(id));
        return video;
    }

    /** The topics of the klips posted with the video, each once, with their categories. */
    private JsonArray relatedTopics(String videoId) {
        Set<String> topicIds = new LinkedHashSet<>();
        for (Store.Klip klip : store.klips.values()) {
            for (JsonElement item : klip.media == null ? new JsonArray() : klip.media) {
                JsonObject media = item.getAsJsonObject();
                if ("youtube".equals(Store.text(media, "provider")) && videoId.equals(Store.text(media, "uid"))) {
                    topicIds.addAll(klip.topicIds);
                }
            }
        }
        JsonArray topics = new JsonArray();
        for (String topicId : topicIds) {
            Store.Topic topic = store.topics.get(topicId);
            if (topic != null) {
                JsonObject json = store.embeddedTopic(topic);
                json.add("categories", topic.json.get("categories"));
                topics.add(json);
            }
        }
        return topics;
    }

    private JsonObject picture(String type, int width, int height, String id) {
        JsonObject picture = new JsonObject();
        picture.addProperty("type", type);
        picture.addProperty("width", width);
        picture.addProperty("height", height);
        picture.addProperty("url", store.root + "/img/youtube/" + id + "/" + type + ".png");
        return picture;
    }

    /** GET /api/images/posturl?size=&type=&prefix=: an upload URL on this server. */
    Object uploadUrl(Call c) {
        c.user();
        long size = Long.parseLong(c.requireQuery("size"));
        String type = c.requireQuery("type");
        if (size > store.maxUploadBytes) {
            throw new Failure(400, 4001, "the image is larger than " + store.maxUploadBytes + " bytes");
        }
        if (!type.toLowerCase().startsWith("image/")) {
            throw new Failure(400, 4002, "not an image type: " + type);
        }
        String ticket = Store.randomHex(12);
        store.tickets.put(ticket, c.query("prefix") == null ? "klips" : c.query("prefix"));
        JsonObject json = new JsonObject();
        json.addProperty("uploadUrl", store.root + "/storage/t/" + ticket);
        return json;
    }

    /** POST {uploadUrl}/new?prefix=: stores the multipart part "file" if it is an image. */
    Object upload(Call c) {
        String prefix = store.tickets.get(c.param(0));
        if (prefix == null) {
            throw Failure.notFound("upload URL");
        }
        byte[] data = filePart(c.body, c.header("Content-Type"));
        if (data.length > store.maxUploadBytes) {
            throw new Failure(400, 4001, "the image is larger than " + store.maxUploadBytes + " bytes");
        }
        String type = imageType(data);
        if (type == null) {
            throw new Failure(400, 4002, "the file is not a PNG, JPEG, GIF, WebP or BMP image");
        }
        Store.Upload upload = new Store.Upload();
        upload.id = Store.newId("f");
        upload.ticket = c.param(0);
        upload.prefix = c.query("prefix") == null ? prefix : c.query("prefix");
        upload.contentType = type;
        upload.data = data;
        store.uploads.put(upload.id, upload);
        return uploadJson(upload);
    }

    /** DELETE {uploadUrl}/{id}: removes a file uploaded through that URL. */
    Object delete(Call c) {
        Store.Upload upload = store.uploads.get(c.param(1));
        if (upload == null || !upload.ticket.equals(c.param(0))) {
            throw Failure.notFound("file " + c.param(1));
        }
        store.uploads.remove(upload.id);
        return uploadJson(upload);
    }

    Object file(Call c) {
        Store.Upload upload = store.uploads.get(c.param(0));
        if (upload == null) {
            throw Failure.notFound("file " + c.param(0));
        }
        return new Reply(200, upload.contentType, upload.data);
    }

    private JsonObject uploadJson(Store.Upload upload) {
        JsonObject json = new JsonObject();
        json.addProperty("id", upload.id);
        json.addProperty("url", store.root + "/storage/files/" + upload.id);
        json.addProperty("fileSize", upload.data.length);
        return json;
    }

    /** The bytes of the part named "file" of a multipart/form-data body. */
    private static byte[] filePart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw Failure.badRequest("a multipart/form-data body is expected");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it.
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            // Past "--boundary" and its line break.
            int headersStart = start + delimiter.length;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.toLowerCase().matches("(?s).*content-disposition:[^\r\n]*name=\"file\".*")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            start = next + 2;
        }
        throw Failure.badRequest("the multipart body has no part named \"file\"");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The image type told by the file's first bytes, or null. */
    static String imageType(byte[] d) {
        if (d.length >= 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length >= 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 && (d[2] & 0xff) == 0xFF) {
            return "image/jpeg";
        }
        if (d.length >= 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') {
            return "image/gif";
        }
        if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F'
                && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        if (d.length >= 2 && d[0] == 'B' && d[1] == 'M') {
            return "image/bmp";
        }
        return null;
    }

    /**
     * GET /img/{kind}/{id}/{name}.png: a one-colour PNG, sized by the picture's name and coloured
     * by what it belongs to.
     */
    Object placeholder(Call c) throws IOException {
        String name = c.param(2).replaceAll("\\.[a-z]+$", "");
        int width = 200;
        int height = 200;
        switch (name) {
            case "portrait":
                width = 300;
                height = 400;
                break;
            case "cover":
                width = 640;
                height = 360;
                break;
            case "default":
                width = 120;
                height = 90;
                break;
            case "mqdefault":
                width = 320;
                height = 180;
                break;
            case "hqdefault":
                width = 480;
                height = 360;
                break;
            default:
                break;
        }
        float hue = ((c.param(0) + "/" + c.param(1)).hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.75f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
