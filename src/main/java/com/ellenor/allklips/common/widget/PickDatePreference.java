/*
 * A dialog preference that shows a spinner-style DatePicker and gives the picked date to the
 * change listener when OK is pressed. The date field holds both the starting value and the current
 * selection. onPrepareDialogBuilder seeds the picker from it, onDateChanged rewrites it on each
 * picker change, and onDialogClosed passes it to callChangeListener only for a positive result.
 * The field is also kept across instance-state saves by SavedState, which writes it to the parcel
 * as a Serializable.
 */
package com.ellenor.allklips.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.ellenor.allklips.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog preference with DatePicker.
 */
public class PickDatePreference extends BaseDialogPreference implements DatePicker.OnDateChangedListener {
    /**
     * Null until a caller sets it, the picker changes, state is restored, or the first dialog
     * fills in its default.
     */
    public Date date;

    public PickDatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickDatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only year, month (zero-based, as in Calendar) and day are replaced, so the result keeps the
     * hour, minute, second and millisecond of the moment of the call.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        date = cal.getTime();
    }

    @Override protected View onCreateView(ViewGroup parent) {
        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
        return super.onCreateView(parent);
    }

    @Override protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        int year, month, dayOfMonth;
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            // With no date, the picker starts at January 1 1980 and the field is set to the same
            // date, so pressing OK without touching the picker still reports it.
            year = 1980;
            month = Calendar.JANUARY;
            dayOfMonth = 1;
            setDate(year, month, dayOfMonth);
        }

        DatePicker picker = (DatePicker) LayoutInflater.from(getContext()).inflate(
                R.layout.date_picker, null);
        picker.init(year, month, dayOfMonth, this);
        // setMaxDate and the spinner and calendar switches exist only from Honeycomb, so older
        // platforms show the picker from the layout with no changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Dates after the moment the dialog is prepared cannot be picked.
            picker.setMaxDate(System.currentTimeMillis());
            picker.setSpinnersShown(true);
            picker.setCalendarViewShown(false);
        }
        builder.setView(picker);
    }

    @Override public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        setDate(year, month, dayOfMonth);
    }

    @Override protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Picker changes have already been written to date, so after a cancel the field holds
            // the last shown date but the listener is not told.
            callChangeListener(date);
        }
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; the date is restored first, and the
        // super state is then handed back to the framework.
        SavedState savedState = (SavedState) state;
        date = savedState.date;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.date = date;
        return savedState;
    }

    /**
     * Carries the date together with the preference's super state; writeToParcel and the Parcel
     * constructor must use the same order, super state first and date second.
     */
    static class SavedState extends Preference.BaseSavedState {
        Date date;

        public static final Parcelable.Creator<SavedState> CREATOR = new DatePreferenceStateCreator();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // Read after the super state so that it matches the write order in writeToParcel.
            date = (Date) source.readSerializable();
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(date);
        }
    }
}
