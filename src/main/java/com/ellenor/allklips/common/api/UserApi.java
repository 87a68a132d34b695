/*
 * Profile-photo uploads, each placed in the given user's own folder. Both overloads share the
 * measuring and URL-request path of MediaUploader.upload().
 */
package com.ellenor.allklips.common.api;

import android.net.Uri;

import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.io.FileSource;
import com.ellenor.allklips.common.io.UriSource;
import com.ellenor.allklips.common.remote.service.MediaService;

import java.io.File;

/**
 * Uploads a profile photo the way MediaUploader uploads a klip picture, into the user's own
 * folder "users/{userId}".
 */
public class UserApi extends MediaUploader {

    public UserApi(final MediaService api) {
        super(api);
    }

    /**
     * The folder is built by plain concatenation: userId "42" gives "users/42", and a null userId
     * gives "users/null".
     */
    public final void updatePhoto(final String userId, final File file, final ListCallback<UploadFile> callback) {
        upload("users/" + userId, new SourceOutput(new FileSource(file), file.getName()), callback);
    }

    /**
     * As with klip uploads, a URI without a last path segment leaves the type to the content's
     * first bytes.
     */
    public final void updatePhoto(final String userId, final Uri uri, final ListCallback<UploadFile> callback) {
        upload("users/" + userId, new SourceOutput(new UriSource(uri), uri.getLastPathSegment()), callback);
    }
}
