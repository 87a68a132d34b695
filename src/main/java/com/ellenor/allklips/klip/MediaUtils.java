/*
 * Static helpers for media arrays. They pick the picture whose width is nearest a target, detect
 * YouTube video media, extract a YouTube id from a url, and count or find media that carry
 * pictures. KlipAdapter, MediaPagerAdapter and PictureLoader use them to decide which media and
 * which picture size to load.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaUtils {

    public static PictureInfo findClosestPicture(PictureInfo[] pictures, int targetWidth) {
        return ArrayUtils.isEmpty(pictures) ? null : findClosestPicture(
                ArrayUtils.newArrayList(pictures), targetWidth);
    }

    /**
     * Keeps the smallest absolute width difference, with ties keeping the earlier picture. For
     * widths 320, 640 and 1280 and a target of 800, the diffs are 480, 160 and 480, giving 640. A
     * null or empty list gives null.
     */
    public static PictureInfo findClosestPicture(List<PictureInfo> pictures, int targetWidth) {
        PictureInfo bestPicture = null;
        if (pictures != null) {
            int closestWidth = Integer.MAX_VALUE;
            for (PictureInfo picture : pictures) {
                int diff = Math.abs(picture.width - targetWidth);
                if (diff < closestWidth) {
                    closestWidth = diff;
                    bestPicture = picture;
                }
            }
        }

        return bestPicture;
    }

    /**
     * All three are required: type video, provider youtube and a non-empty uniqueId, which is the
     * id VideoClickListener plays.
     */
    public static boolean isYoutubeVideo(Media media) {
        return media != null &&
                "video".equals(media.type) && "youtube".equals(media.provider)
                && !StringUtils.isEmpty(media.uniqueId);
    }

    public static String extractYoutubeId(String url) {
        String id = null;
        if (!StringUtils.isEmpty(url)) {
            // Captures the 11 characters after youtu.be/ or after a youtube.com path such as /v/,
            // /embed/ or a v= parameter; e.g. youtu.be/abcdefghijk gives abcdefghijk. The pattern
            // is compiled on each call.
            Pattern p = Pattern.compile("(?:youtube\\.com/(?:[^/]+/.+/|(?:v|e(?:mbed)?)/|.*[?&]v=)"
                            + "|youtu\\.be/)([^\"&?/ ]{11})",
                    Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            if (m.find()) {
                if (m.groupCount() > 0) {
                    id = m.group(1);
                }
            }
        }

        return id;
    }

    public static int countPictureMedia(Media[] medias) {
        int count = 0;
        if (!ArrayUtils.isEmpty(medias)) {
            for (Media media : medias) {
                // Entries must be non-null; only media whose pictures array is non-empty are
                // counted.
                if (!ArrayUtils.isEmpty(media.pictures)) {
                    ++count;
                }
            }
        }

        return count;
    }

    public static Media firstPictureMedia(Media[] medias) {
        Media media = null;
        if (!ArrayUtils.isEmpty(medias)) {
            // Returns the first media with pictures, or null when there is none.
            for (Media candidate : medias) {
                if (!ArrayUtils.isEmpty(candidate.pictures)) {
                    media = candidate;
                    break;
                }
            }
        }

        return media;
    }


}
