/*
 * Hosts the sign-in screen: it places SigninFragment in its content panel, keeps the
 * AuthStateHolder for its fragments, and returns the login result to its caller. Activity results
 * are passed on to attached fragments so they can see results of flows started with this activity.
 */
package com.ellenor.allklips.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.auth.LoginInfo;

import java.util.List;

public class SigninActivity extends android.support.v7.app.AppCompatActivity implements SigninHost {

    public static Intent createIntent(Context context) {
        return new Intent(context, SigninActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The holder is carried across configuration changes through
        // onRetainCustomNonConfigurationInstance. After the process is recreated no object is
        // retained, so a new one is made.
        if (savedInstanceState != null) {
            authState = (AuthStateHolder) getLastCustomNonConfigurationInstance();
        } else {
            authState = new AuthStateHolder();
        }
        if (authState == null) authState = new AuthStateHolder();

        setContentView(R.layout.act_signin);

        FragmentManager fm = getSupportFragmentManager();
        Fragment contentFragment = fm.findFragmentById(R.id.pnl_content);
        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation to avoid a duplicate.
        if (contentFragment == null) {
            contentFragment = SigninFragment.newInstance();

            FragmentTransaction tx = fm.beginTransaction();
            tx.replace(R.id.pnl_content, contentFragment, "SigninFragment");
            tx.commit();
        }
    }

    private AuthStateHolder authState;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return authState;
    }

    @Override
    public final AuthStateHolder getAuthState() {
        return authState;
    }

    @Override
    public final void onLoginSuccess(LoginInfo loginInfo) {
        Intent intent = new Intent();
        // This putExtra overload needs LoginInfo to be Parcelable or Serializable.
        intent.putExtra("loginInfo", loginInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every added fragment receives the result, so each must ignore request codes it did not
        // start; null entries and detached fragments are skipped.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(reqCode, resultCode, intent);
            }
        }
    }

}
