/*
 * Builds klip requests for KlipService. Every list method turns a field array into one joined
 * string or null, and turns a Date into an ISO 8601 string or null, before forwarding to a service
 * call with an adapter from createCallback. Category lists go through fetchKlips and the mine,
 * loved and timeline feeds go through fetchKlipsBy. User and topic lists repeat the same
 * conversions inline. createKlipWithImage chains an image upload into PictureUploadCallback, which
 * then calls createKlip on the given instance.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.remote.service.KlipService;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.data.ImageSize;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Mention;
import com.ellenor.allklips.common.model.klip.Translation;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.Iso8601Utils;
import com.ellenor.allklips.common.util.StringUtils;

import retrofit.client.Response;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Klip 관련 서버와의 통신을 담당한다.
 */
@ApiService(apiType = KlipService.class)
public class KlipApi extends BaseApi<KlipService> {

    public KlipApi(final KlipService api) {
        super(api);
    }

    /**
     * Web link for a klip: id "abc" gives the web base URL followed by "/klips/abc", with the id
     * appended exactly as given.
     */
    public static String buildUrl(final String id) {
        return AppUtils.getWebUrl() + "/" + "klips" + "/" + id;
    }

    public final void listKlips(final String[] fields, int count, ListCallback<List<Klip>> listCallback) {
        // A null date means no "before" bound is sent.
        listKlipsBefore(fields, count, null, listCallback);
    }

    /**
     * Same as searchKlips with a null category id.
     */
    public final void listKlipsBefore(final String[] fields, final int size, final Date before, final ListCallback<List<Klip>> listCallback) {
        fetchKlips(fields, null, size, before, listCallback);
    }

    private void fetchKlips(final String[] fields, final String categoryId, final int size, final Date before, final
    ListCallback<List<Klip>> listCallback) {

        // Fields collapse to null when the array is empty; otherwise they are joined into one
        // string.
        final String joinedFields = ArrayUtils.isEmpty(fields) ? null : ArrayUtils.join(fields, null);
        final String mediaFilters = ArrayUtils.isEmpty(null) ? null : ArrayUtils.join(null, null);
        // A Date is sent as its ISO 8601 text from Iso8601Utils; null passes through unchanged.
        final String beforeString = before == null ? null : Iso8601Utils.format(before);

        // categoryId is null when this is reached through listKlipsBefore and is the caller's
        // value when reached from searchKlips; both paths use loadKlipsByCategory.
        api.loadKlipsByCategory(joinedFields, categoryId,  mediaFilters, size, beforeString, createCallback(listCallback));

    }

    /**
     * Differs from listKlipsBefore only by passing a category id, so a null id gives the same
     * request.
     */
    public final void searchKlips(final String[] fields, final String categoryId, final int size, final Date before, final ListCallback<List<Klip>> listCallback) {
        fetchKlips(fields, categoryId, size, before, listCallback);
    }

    /**
     * Same as listKlipsByUserBefore with no date.
     */
    public final void listKlipsByUser(final String userId, final String[] fields, final int size, final ListCallback<List<Klip>> listCallback) {
        listKlipsByUserBefore(userId, fields, size, null, listCallback);
    }

    public final void listKlipsByUserBefore(final String userId, final String[] fields, final int size, final Date before, final ListCallback<List<Klip>> listCallback) {
        // Same conversions as fetchKlips: empty fields become null, and before is formatted or
        // left null.
        final String joinedFields = ArrayUtils.isEmpty(fields) ? null : ArrayUtils.join(fields, null);
        final String beforeString = before == null ? null : Iso8601Utils.format(before);

        api.loadUserKlips(userId, joinedFields, size, beforeString, createCallback(listCallback));
    }

    /**
     * Same field and date handling as fetchKlips; idFilter is passed through unchanged.
     */
    public final void listKlipsByTopic(final String topicId, final String idFilter, final String[] fields, final int size, final Date before, final ListCallback<List<Klip>> callback) {
        final String joinedFields = ArrayUtils.isEmpty(fields) ? null : ArrayUtils.join(fields, null);
        final String beforeString = before == null ? null : Iso8601Utils.format(before);
        api.loadTopicKlips(topicId, idFilter, joinedFields, size, beforeString, createCallback(callback));
    }

    public final void listMineKlips(final String[] fields, int size, final Date before, final ListCallback<List<Klip>>
            listCallback) {
        fetchKlipsBy("mine", fields, size, before, listCallback);
    }

    public final void listLovedKlips(final String[] fields, int size, final Date before, final ListCallback<List<Klip>>
            listCallback) {
        fetchKlipsBy("loved", fields, size, before, listCallback);
    }

    public final void listTimelineKlips(final String[] fields, int size, final Date before, final ListCallback<List<Klip>>
            listCallback) {
        fetchKlipsBy("timeline", fields, size, before, listCallback);
    }

    /**
     * which names the feed, one of "mine", "loved" or "timeline" from the public methods above,
     * and is passed as the first argument of loadKlips.
     */
    private void fetchKlipsBy(final String which, final String[] fields, final int size, final Date before, final
    ListCallback<List<Klip>> listCallback) {

        final String joinedFields = ArrayUtils.isEmpty(fields) ? null : ArrayUtils.join(fields, null);
        final String beforeString = before == null ? null : Iso8601Utils.format(before);

        api.loadKlips(which, joinedFields, size, beforeString, createCallback(listCallback));
    }

    public final void getKlip(final String[] fields, final String id, final ListCallback<Klip> callback) {
        // Fields are joined the same way, and no date applies to a single klip.
        final String joinedFields = ArrayUtils.isEmpty(fields) ? null : ArrayUtils.join(fields, null);
        api.loadKlip(joinedFields, id, createCallback(callback));
    }

    public final void createKlip(final Klip klip, final ListCallback<Klip> callback) {
        // The klip is sent as the request body as is; PictureUploadCallback also reaches this
        // method after an upload.
        api.createKlip(klip, createCallback(callback));
    }

    public final void deleteKlip(final String id, final ListCallback<Klip> callback) {
        api.deleteKlip(id, createCallback(callback));
    }

    /**
     * Unlike most methods here, this returns the requestId of the adapter given to the service,
     * and the callback receives a Boolean rather than the Response.
     */
    public final int loveKlip(final String klipId, final ListCallback<Boolean> callback) {
        final ApiCallback<Response> apiCallback = createBooleanCallback(callback);
        api.loveKlip(klipId, apiCallback);
        return apiCallback.requestId;
    }

    /**
     * Mirrors loveKlip, including the returned request id.
     */
    public final int unloveKlip(final String klipId, final ListCallback<Boolean> callback) {
        final ApiCallback<Response> apiCallback = createBooleanCallback(callback);
        api.unloveKlip(klipId, apiCallback);
        return apiCallback.requestId;
    }

    public final void addComment(final String klipId, final String content, final Mention[] mentions, final ListCallback<Comment> callback) {
        // The body is a map so that "mentions" can be left out: "text" is always put, even when
        // content is null, while an empty mentions array adds no key.
        final HashMap<String, Object> comment = new HashMap<>();
        comment.put("text", content);
        if (!ArrayUtils.isEmpty(mentions)) {
            comment.put("mentions", mentions);
        }

        api.postComment(klipId, comment, createCallback(callback));
    }

    public final void deleteComment(final String klipId, final String commentId, final ListCallback<Comment> callback) {
        api.deleteComment(klipId, commentId, createCallback(callback));
    }

    public final void requestTranslation(final String klipId, final String lang, final ListCallback<Translation>
            callback) {
        // lang is forwarded as given; no trimming or checking happens here.
        api.loadTranslatedKlip(klipId, lang, createCallback(callback));
    }

    public final void requestCommentTranslation(final String klipId, final String commentId, final String lang, final
    ListCallback<Translation> callback) {
        // Same as requestTranslation, but for one comment of the klip.
        api.loadTranslatedComment(klipId, commentId, lang, createCallback(callback));
    }

    /**
     * Uploads the picture, then creates the klip with the uploaded media.
     */
    public static void createKlipWithImage(final KlipApi klipApi, final Klip klip, final ImageData data,
            final ListCallback<Klip> callback, final ImageSize size) {
        // The upload's result goes to this adapter, which fills in the klip's media and then calls
        // createKlip on klipApi.
        final PictureUploadCallback uploadCallback = new PictureUploadCallback(klipApi, size, klip, callback);
        final MediaUploader uploader = ApiClient.getService(MediaUploader.class);
        // The token is read once, when the upload starts.
        final String token = AuthManager.getInstance().getAccessToken();
        // There are three paths. A file with a size carrying a non-empty fileName uploads under
        // that name. Any other file uploads without a name. Data without a file uploads from its
        // uri.
        if (data.hasFile()) {
            if (size != null && !StringUtils.isEmpty(size.fileName)) {
                uploader.uploadFile(token, data.file, size.fileName, uploadCallback);
            } else {
                uploader.uploadFile(token, data.file, uploadCallback);
            }
        } else {
            uploader.uploadFromUri(token, data.uri, uploadCallback);
        }
    }

}
