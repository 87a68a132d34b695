/*
 * Shows the Google Play services error dialog for a given error code. The code and a fixed request
 * code of 1002 are stored in the fragment arguments, so the dialog can be rebuilt after the
 * fragment is recreated, and onCreateDialog reads both back.
 */
package com.ellenor.allklips.auth;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ellenor.allklips.common.app.AkDialogFragment;

public class GooglePlayServicesErrorDialogFragment extends AkDialogFragment {

    public static GooglePlayServicesErrorDialogFragment newInstance(int errorCode) {
        Bundle args = new Bundle();
        args.putInt("errorCode", errorCode);
        args.putInt("requestCode", 1002);

        GooglePlayServicesErrorDialogFragment fragment = new GooglePlayServicesErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return GooglePlayServicesUtil.getErrorDialog(args.getInt("errorCode"), getActivity(),
            args.getInt("requestCode"));
    }

}
