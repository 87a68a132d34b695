/*
 * Bridges an image upload into klip creation. On a successful upload it attaches the uploaded
 * picture to the klip as its only media, then creates the klip with the same callback. The caller
 * therefore receives either the upload failure or the creation result.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ImageSize;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;

final class PictureUploadCallback implements ListCallback<UploadFile> {

    final KlipApi klipApi;
    final ImageSize size;
    final Klip klip;
    final ListCallback<Klip> callback;

    public PictureUploadCallback(final KlipApi klipApi, final ImageSize size, final Klip klip, final ListCallback<Klip> callback) {
        this.klipApi = klipApi;
        this.size = size;
        this.klip = klip;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final UploadFile uploadFile) {
        // Without a size, no media is attached and the klip is created as given. With a size,
        // width and height come from the size, while url, file size and id come from the upload.
        if (size != null) {
            final PictureInfo picture = new PictureInfo();
            picture.url = uploadFile.url;
            picture.width = size.width;
            picture.height = size.height;
            picture.fileSize = uploadFile.fileSize;

            final Media media = new Media();
            media.provider = "atk";
            media.type = "photo";
            media.uniqueId = uploadFile.id;
            media.url = uploadFile.url;
            media.fileSize = uploadFile.fileSize;
            media.pictures = new PictureInfo[] { picture };

            // This replaces any media already on the klip, which is the caller's own object.
            klip.mediaInfos = new Media[] { media };

        }
        klipApi.createKlip(klip, callback);
    }

    @Override
    public final void onFailure(final Exception e) {
        callback.onFailure(e);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
