/*
 * Preference that puts a remote image into the standard icon view. setIconUrl stores the address
 * and requests a rebind, onBindView makes the icon slot visible and starts a Glide load into it,
 * and the saved-state pair keeps the address across recreation.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Preference whose icon can be a picture loaded from an address (the user's avatar).
 */
public class AKIconPreference extends BasePreference {
    private String iconUrl;

    public AKIconPreference(Context context) {
        super(context);
    }

    public AKIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture at url as the icon; null goes back to the icon set with setIcon.
     */
    public void setIconUrl(String url) {
        iconUrl = url;
        // notifyChanged makes the list rebind the row, which is where the image is actually
        // loaded.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        // Without a URL nothing is touched here, so the row shows whatever the base preference
        // bound.
        if (icon != null && iconUrl != null) {
            // Preference hides the icon and its frame when it holds no icon drawable.
            icon.setVisibility(View.VISIBLE);
            View frame = view.findViewById(android.R.id.icon_frame);
            if (frame != null) {
                frame.setVisibility(View.VISIBLE);
            }
            // Runs on every bind; the Glide request is tied to the preference's context.
            Glide.with(getContext()).load(iconUrl).into(icon);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.iconUrl = iconUrl;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State saved by another class goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Goes through the setter so the restored address also triggers a rebind.
        setIconUrl(savedState.iconUrl);
    }

    /**
     * Keeps the icon address across recreation.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new IconPreferenceStateCreator();

        String iconUrl;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source) {
            super(source);
            // Fields must be read in the order writeToParcel writes them: superclass state first,
            // then the address.
            iconUrl = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(iconUrl);
        }
    }
}
