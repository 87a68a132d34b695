/*
 * Builds a picture URI from a Media extra or the intent data and loads it with Glide into a
 * PhotoView-backed ImageView. PhotoMatrixListener, ImageLoadListener and the tap listener call
 * back into the package-private members here to toggle fullscreen, hide the progress view, mark
 * GIFs and show the picture's size. Without any picture URI, the screen closes at once.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;
import com.ellenor.allklips.klip.MediaUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one picture full screen, zoomable and pannable. A tap toggles fullscreen, and the first
 * zoom or pan turns it on.
 */
public class ImageViewerActivity extends BaseActivity {
    /**
     * Key of the Parcelable Media extra. When it is present, it takes precedence over the intent
     * data.
     */
    private static final String EXTRA_MEDIA = "media";

    /**
     * Package-private so the listeners can reach it; created in onCreate after the layout is set.
     */
    FullscreenController fullscreenController;
    private PhotoViewAttacher attacher;
    private View progressView;
    /**
     * Set by onGifLoaded; updateImageSize reads it to pick the GIF format, so it must be set
     * before the size is shown.
     */
    private boolean gif;

    /**
     * Shows the picture of a klip's media.
     */
    public static Intent createIntent(Context context, Media media) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(EXTRA_MEDIA, media);
        return intent;
    }

    /**
     * Shows the picture at the given address, e.g. one picked on the device.
     */
    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A media shows its picture closest to the screen width (a video's url is not a picture),
        // else its url.
        Media media = getIntent().getParcelableExtra(EXTRA_MEDIA);
        // The media's picture list is matched against the screen width, e.g. 1080 pixels.
        PictureInfo picture = media == null ? null : MediaUtils.findClosestPicture(media.pictures,
                getResources().getDisplayMetrics().widthPixels);
        // A closest picture with a null url falls back to media.url. A null media gives null here,
        // and the URI then comes from the intent data.
        String url = picture != null && picture.url != null ? picture.url : media != null ? media.url : null;
        Uri uri = url != null ? Uri.parse(url) : getIntent().getData();
        // Neither source gave a URI, so the screen closes before any layout or loading.
        if (uri == null) {
            finish();
            return;
        }

        setContentView(R.layout.act_image_viewer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressView = findViewById(R.id.progress_image);
        // Created after setContentView, since it works on this activity's views.
        fullscreenController = FullscreenController.create(this);

        ImageView imageView = (ImageView) findViewById(R.id.img_viewer);
        attacher = new PhotoViewAttacher(imageView);
        attacher.setOnMatrixChangeListener(new PhotoMatrixListener(this));
        // Every tap toggles fullscreen, whatever the zoom.
        attacher.setOnViewTapListener((view, x, y) -> fullscreenController.toggle());

        // The progress view shows before the load starts.
        setLoading(true);
        Glide.with(this).load(uri).listener(new ImageLoadListener(this)).into(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The attacher is null when onCreate finished early for lack of a URI.
        if (attacher != null) {
            attacher.cleanup();
        }
    }

    /**
     * The picture is in the view: the zoom works on its new bounds.
     */
    void onImageReady() {
        // Without this update, the zoom and pan limits stay tied to the drawable the attacher saw
        // before loading.
        attacher.update();
    }

    void setLoading(boolean loading) {
        // Requires onCreate to have set progressView.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void onGifLoaded() {
        gif = true;
    }

    /**
     * Shows the picture's size, and whether it is animated, under the title.
     */
    void updateImageSize(int width, int height) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Both formats take the width and the height, in that order.
            actionBar.setSubtitle(getString(gif ? R.string.fmt_image_size_gif : R.string.fmt_image_size,
                    width, height));
        }
    }
}
