/*
 * Dialog button handler that asks Facebook again for only the email permission, using the login
 * handler's activity; the answer reaches FacebookLoginHandler.onSuccess through the callback
 * registered in start.
 */
package com.ellenor.allklips.auth;

import android.content.DialogInterface;

import com.facebook.login.LoginManager;

import java.util.Arrays;

final class FbPermissionClickListener implements DialogInterface.OnClickListener {

    private final FacebookLoginHandler owner;

    private FbPermissionClickListener(FacebookLoginHandler owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(FacebookLoginHandler owner) {
        return new FbPermissionClickListener(owner);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoginManager.getInstance().logInWithReadPermissions(owner.activity, Arrays.asList("email"));
    }
}
