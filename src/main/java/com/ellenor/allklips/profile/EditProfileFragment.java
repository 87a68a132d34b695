/*
 * The user arrives as a Parcelable argument; onCreate wires the rows and copies that user's fields
 * into them through the static refresh methods. A changed row goes to onPreferenceChange. It first
 * snapshots AuthManager's user into editedUser, then writes the value both to the shown user and
 * to the ProfileEditor's profile, redraws the row and sends the edit with a callback for that
 * field. A new photo takes two activity results: a pick result starts a square crop into the
 * cache, and the crop result shows the file and uploads it. Failures are reported through
 * showUpdateError and showPhotoUpdateError.
 */
package com.ellenor.allklips.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.api.ImageApi;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.ProfileEditor;
import com.ellenor.allklips.common.data.MutableImageData;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.model.Gender;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.widget.AKIconPreference;
import com.ellenor.allklips.common.widget.ButtonPreference;
import com.ellenor.allklips.common.widget.PickDatePreference;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Edits the signed-in user's photo, name, birthdate, gender and bio, each saved on the server as
 * soon as it is changed, and asks for the e-mail verification. user is what the screen shows;
 * editedUser is the user as the server last accepted it, to which a change it refuses goes back.
 */
public class EditProfileFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Changed in place as rows are edited, so the screen shows a new value before the server
     * answers.
     */
    User user;
    /**
     * Replaced by a fresh copy of AuthManager's user just before each edit is sent.
     */
    User editedUser;

    /**
     * The user is stored under the key "user", which onCreate reads back and uses at once, so it
     * must not be null.
     */
    public static EditProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);

        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across rotation, so the edits shown so far stay.
        setRetainInstance(true);
        addPreferencesFromResource(R.xml.edit_profile);

        // Only arguments set by newInstance carry this key; without them user is null and the
        // email row below fails.
        user = getArguments().getParcelable("user");

        // Only the photo row reacts to clicks; the name, birthdate, gender and bio rows report
        // through onPreferenceChange.
        findPreference("key_photo").setOnPreferenceClickListener(this);
        for (String key : new String[] {"key_display_name", "key_birthdate", "key_gender",
                "key_salutation"}) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }
        ButtonPreference emailPreference = (ButtonPreference) findPreference("key_email");
        emailPreference.setTitle(user.isVerified() ? R.string.email : R.string.email_unverified);
        emailPreference.setSummary(user.email);
        // The row is enabled only while the address is unverified.
        emailPreference.enabled = !user.isVerified();
        emailPreference.setButtonClickListener(
                PreferenceClickListener.create(this, emailPreference));

        // The rows are filled only after every listener is set.
        refreshAvatar(this);
        refreshDisplayName(this);
        refreshBirthdate(this);
        refreshGender(this);
        refreshSalutation(this);
    }

    /**
     * The photo row: an image is picked, then cropped (request Crop.REQUEST_CROP, which
     * EditProfileActivity passes on here).
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Crop.pickImage(getActivity(), this);
        return true;
    }

    /**
     * Only the four keys wired in onCreate change anything; for any other key editedUser is still
     * snapshotted, but nothing is sent.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // editedUser is copied before any field changes, so it keeps the last accepted values
        // while the request runs.
        ProfileEditor editor = AuthManager.getInstance().editProfile();
        editedUser = new User(AuthManager.getInstance().user);
        String key = preference.getKey();
        if ("key_display_name".equals(key)) {
            // The chained assignment puts one value both on the shown user and on the editor's
            // profile, which edit works from.
            user.displayName = editor.profile.displayName = (String) newValue;
            refreshDisplayName(this);
            editor.edit(new DisplayNameUpdateCallback(this));
        } else if ("key_birthdate".equals(key)) {
            user.birthdate = editor.profile.birthdate = (Date) newValue;
            refreshBirthdate(this);
            editor.edit(new BirthdateUpdateCallback(this));
        } else if ("key_gender".equals(key)) {
            // The gender list's values must be Gender constant names; valueOf throws
            // IllegalArgumentException for any other string.
            user.gender = editor.profile.gender = Gender.valueOf((String) newValue);
            refreshGender(this);
            editor.edit(new GenderUpdateCallback(this));
        } else if ("key_salutation".equals(key)) {
            user.salutation = editor.profile.salutation = (String) newValue;
            refreshSalutation(this);
            editor.edit(new SalutationUpdateCallback(this));
        }
        // The refresh methods have shown the new value already.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the screen and the server untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Crop.REQUEST_PICK) {
            // Every crop writes to the same cache file, so each new crop overwrites the previous
            // one.
            Uri output = Uri.fromFile(new File(getActivity().getCacheDir(), "profile_photo.jpg"));
            // asSquare fixes the crop to equal width and height.
            Crop.of(data.getData(), output).asSquare().start(getActivity());
        } else if (requestCode == Crop.REQUEST_CROP) {
            Uri output = Crop.getOutput(data);
            MutableImageData photo = new MutableImageData();
            photo.setFile(new File(output.getPath()));

            // The cropped picture shows until the uploaded one replaces it.
            user.photos = new String[] {output.toString()};
            refreshAvatar(this);
            // Here the editor carries only the photo; what follows success or failure is up to
            // PhotoUpdateCallback.
            ProfileEditor editor = AuthManager.getInstance().editProfile();
            editedUser = new User(AuthManager.getInstance().user);
            editor.photo = photo;
            editor.edit(new PhotoUpdateCallback(this));
        }
    }

    static void refreshAvatar(EditProfileFragment fragment) {
        AKIconPreference preference = (AKIconPreference) fragment.findPreference("key_photo");
        // The first photo, or null when the array is empty or missing, is the one shown.
        preference.setIconUrl(ArrayUtils.firstOrNull(fragment.user.photos));
    }

    static void refreshDisplayName(EditProfileFragment fragment) {
        showText(fragment, "key_display_name", fragment.user.displayName);
    }

    static void refreshBirthdate(EditProfileFragment fragment) {
        PickDatePreference preference =
                (PickDatePreference) fragment.findPreference("key_birthdate");
        Date birthdate = fragment.user.birthdate;
        preference.date = birthdate;
        // A null birthdate clears the summary; otherwise it is formatted in the default locale's
        // default date style.
        preference.setSummary(birthdate == null ? null
                : DateFormat.getDateInstance().format(birthdate));
    }

    static void refreshGender(EditProfileFragment fragment) {
        ListPreference preference = (ListPreference) fragment.findPreference("key_gender");
        // A missing gender shows as UNSPECIFIED; the summary is the list entry matching that name,
        // so the list's values must be Gender names.
        Gender gender = fragment.user.gender == null ? Gender.UNSPECIFIED : fragment.user.gender;
        preference.setValue(gender.name());
        preference.setSummary(preference.getEntry());
    }

    static void refreshSalutation(EditProfileFragment fragment) {
        showText(fragment, "key_salutation", fragment.user.salutation);
    }

    /**
     * The same text becomes both the edit field's value and the row summary.
     */
    private static void showText(EditProfileFragment fragment, String key, String text) {
        EditTextPreference preference = (EditTextPreference) fragment.findPreference(key);
        preference.setText(text);
        preference.setSummary(text);
    }

    /**
     * Logs and tracks the failure, then shows one generic toast whatever the cause.
     */
    static void showUpdateError(Exception e) {
        Logger.logDebugAndTrack("Failed to update the profile", e);
        ToastBuilder.showShortMessageRes(R.string.err_edt_profile);
    }

    /**
     * A picture the server refuses (too large, not an image) is named; any other failure is not.
     */
    static void showPhotoUpdateError(Exception e) {
        Logger.logDebugAndTrack("Failed to update the profile photo", e);
        ResultResponse body = ApiErrors.getErrorBody(e);
        // A resource of 0 means there is no specific message; for example, a failure without an
        // error body gives 0, so the generic photo message is shown.
        int messageRes = body == null ? 0 : ImageApi.getErrorMessageRes(body.getErrorCode());
        ToastBuilder.showShortMessageRes(
                messageRes != 0 ? messageRes : R.string.err_edt_profile_photo);
    }

    /**
     * The e-mail row's button: sends the verification request.
     */
    static void handlePreferenceClick(EditProfileFragment fragment, ButtonPreference preference) {
        // The callback is given both the fragment and the email row.
        AuthManager.getInstance().verifyEmail(new EmailVerificationCallback(fragment, preference));
    }
}
