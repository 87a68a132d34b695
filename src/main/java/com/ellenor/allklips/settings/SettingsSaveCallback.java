/*
 * Handles the reply to the notification settings save sent from SettingsFragment.onDestroy. On
 * success it copies the three flags the server returned into the "settings" shared preferences,
 * under the same keys as the checkboxes. Failure shows a short toast, and cancellation goes to
 * CancelUtil.
 */
package com.ellenor.allklips.settings;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.Settings;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ToastBuilder;

final class SettingsSaveCallback implements ListCallback
{
    final SettingsFragment fragment;

    SettingsSaveCallback(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onSuccess(Object data)
    {
        // A null result writes nothing; a non-Settings result would throw on the cast.
        final Settings settings = (Settings) data;
        if(settings != null) {
            // Update local settings cache
            AppUtils.getSharedPreferences("settings")
                .edit()
                .putBoolean("key_noti_love_klip", settings.notifyKlipLoved)
                .putBoolean("key_noti_comment_klip", settings.notifyKlipCommented)
                .putBoolean("key_noti_mention", settings.notifyMentioned)
                .apply();
        }
    }

    @Override
    public final void onFailure(Object err)
    {
        ToastBuilder.showShortMessageRes(R.string.err_edt_settings);
    }

    @Override
    public final void onCancel()
    {
        CancelUtil.cancel(this);
    }
}
