/*
 * Lets the user attach media to a klip from the gallery, the camera or a YouTube URL, and reports
 * the choice to its listeners under the key "mediaData". Gallery and camera results go into
 * pendingImage and then through uploadPendingImage. That method shows a loading dialog while an
 * ImageResizeTask runs and passes the result to a MediaResizeCallback. A YouTube URL becomes
 * MediaData directly. The camera file survives recreation, and a dialog requested while the
 * fragment is not resumed is shown in onResume.
 */
package com.ellenor.allklips.klip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.ListenableFragment;
import com.ellenor.allklips.common.app.LoadingDialogFragment;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.data.MutableImageData;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.FileUtils;
import com.ellenor.allklips.common.util.CallbackAsyncTask;
import com.ellenor.allklips.common.util.IntentUtils;
import com.ellenor.allklips.common.util.LayoutTransitions;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ViewUtils;

import java.io.File;
import java.util.Map;

public class MediaPickerFragment
        extends ListenableFragment {
    public static final int FROM_CAMERA = 1;
    public static final int FROM_GALLERY = 2;
    public static final int FROM_YOUTUBE = 3;

    /**
     * Reads back what onMediaSelected commits; a null map, a missing key or an entry that is not
     * MediaData gives null.
     */
    public static MediaData getMediaData(Map<String, ?> values) {
        return values == null ? null : ObjectUtils.cast(values.get("mediaData"), MediaData.class);
    }

    /**
     * Image being picked or captured; a new one is made in each onViewCreated.
     */
    MutableImageData pendingImage;
    /**
     * Set when the loading dialog was requested while the fragment was not resumed, so that
     * onResume can show it.
     */
    private boolean loadingPending;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.frg_klip_media_picker, container, false);
        LayoutTransitions.applyRecursively(ViewUtils.asViewGroup(view));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pendingImage = new MutableImageData();
        // The camera may still be writing to the file kept before this fragment was recreated.
        File pendingFile = savedInstanceState == null ? null : (File) savedInstanceState.getSerializable("pendingFile");
        if (pendingFile != null) {
            pendingImage.setFile(pendingFile);
        }

        View.OnClickListener listener = this::onMediaButtonClick;
        ViewUtils.setOnClick(view, R.id.btn_add_image, listener);
        ViewUtils.setOnClick(view, R.id.btn_take_photo, listener);
        ViewUtils.setOnClick(view, R.id.btn_add_video, listener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingImage != null) {
            // Only the camera file is saved, so that onViewCreated can give it back to the new
            // pendingImage.
            outState.putSerializable("pendingFile", pendingImage.file);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadingPending) {
            setLoading(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Gallery pick: the chosen content URI arrives in the result data and becomes the
            // pending image.
            case 112: {
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    Uri uri = data.getData();
                    pendingImage.setUri(uri);
                    uploadPendingImage(FROM_GALLERY);
                }
                break;
            }
            // Camera capture: the picture goes to the file set in onMediaButtonClick, so the
            // result data is not read.
            case 113: {
                if (resultCode == Activity.RESULT_OK) {
                    uploadPendingImage(FROM_CAMERA);
                }
                break;
            }
        }
    }

    /**
     * Shows or hides the dialog tagged "loadingDlg" in the child fragment manager. Showing does
     * nothing while that dialog already exists. Showing while not resumed only sets loadingPending
     * for onResume. Hiding either dismisses the dialog, allowing state loss so that it also works
     * after state is saved, or only clears the pending flag.
     */
    private void setLoading(boolean isLoading) {
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag("loadingDlg");
        if (f instanceof DialogFragment) {
            if (isLoading) {
                loadingPending = false;
            } else {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        } else {
            if (isLoading) {
                if (!isResumed()) {
                    loadingPending = true;
                } else {
                    loadingPending = false;
                    LoadingDialogFragment loadingFragment =
                            LoadingDialogFragment.newInstanceWithMessageId(
                                    R.string.msg_loading_image);
                    loadingFragment.show(fm, "loadingDlg");
                }
            } else {
                loadingPending = false;
            }
        }
    }

    private void uploadPendingImage(final int uploadType) {
        // Nothing happens unless the pending image has a URI.
        if (pendingImage != null && pendingImage.hasUri()) {
            setLoading(true);
            CallbackAsyncTask<ImageData, Void, ImageData> resize = new ImageResizeTask();
            resize.setCallback(new MediaResizeCallback(this, uploadType));
            // The dialog is hidden through the task's done actions once the resize finishes.
            resize.doneActions.add(() -> setLoading(false));
            resize.execute(pendingImage);
        }
    }

    /**
     * Logs the source, labelling unknown codes "unknown", then commits the data under "mediaData",
     * which getMediaData reads.
     */
    final void onMediaSelected(MediaData data, int from) {
        String fromLabel;
        switch (from) {
            case FROM_CAMERA:
                fromLabel = "camera";
                break;
            case FROM_GALLERY:
                fromLabel = "gallery";
                break;
            case FROM_YOUTUBE:
                fromLabel = "youtube";
                break;
            default:
                fromLabel = "unknown";
                break;
        }
        Analytics.getInstance().trackEvent("media", "selectedFrom", fromLabel);
        // Callbacks must be set up before builder() is used.
        super.ensureCallbacks();
        callbacks.builder()
                .put("mediaData", data)
                .commit();
    }

    void onMediaButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_take_photo: {
                // The file is named by the current time in milliseconds plus ".jpg", inside the
                // public DCIM directory.
                pendingImage.setFile(new File(FileUtils.getPublicDirectory(Environment.DIRECTORY_DCIM),
                        System.currentTimeMillis() + ".jpg"));
                // The camera app gets a content URI for the file; starting the intent grants it
                // write access.
                Uri uri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".fileprovider", pendingImage.file);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The "output" extra tells the camera app where to write the picture.
                intent.putExtra("output", uri);
                ActivityNavigator.startForResult(this, intent, 113);
                break;
            }
            case R.id.btn_add_image:
                ActivityNavigator.startForResult(this, IntentUtils.createPickIntent("image/*"), 112);
                break;
            case R.id.btn_add_video: {
                YouTubeUrlInputFragment inputFragment = new YouTubeUrlInputFragment();
                // Media is selected only for an OK result with video data that can be extracted; a
                // cancelled dialog or an unusable URL changes nothing.
                inputFragment.setListener((resultCode, values) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        VideoData video = YouTubeUrlInputFragment.extractVideoData(values);
                        if (video != null) {
                            onMediaSelected(MediaData.fromVideo(video), FROM_YOUTUBE);
                        }
                    }
                });
                inputFragment.show(getChildFragmentManager(), "ytUrlInputDialog");
                break;
            }
            default:
                break;
        }
    }
}
