/*
 * Shows a user's profile as a header with avatar, name, birthdate and gender, and salutation,
 * above a pager with a klips tab and a following-topics tab for the same user id. onCreate takes
 * the id from the arguments and restores a saved User. onViewCreated either binds that user or
 * calls loadUser, whose UserLoadCallback later sets user and calls bindProfile. Activity results
 * are passed down to the tab fragments.
 */
package com.ellenor.allklips.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.UserRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.app.EntryPagerAdapter;
import com.ellenor.allklips.common.app.TabInfo;
import com.ellenor.allklips.common.model.Gender;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.HeaderScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends AkFragment {


    /**
     * Pager adapter whose only addition is the name 'userProfile' reported for analytics.
     */
    private final class UserProfilePagerAdapter extends EntryPagerAdapter<TabInfo> {

        public UserProfilePagerAdapter(android.support.v4.app.FragmentManager fm, List<TabInfo> infos) {
            super(fm, infos);
        }

        @Override
        public final String getAnalyticsName() {
            return "userProfile";
        }
    }

    private String userId;
    /**
     * Null until loaded or restored, and package-private so UserLoadCallback can set it.
     */
    User user;


    public static UserProfileFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);

        UserProfileFragment f = new UserProfileFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing arguments bundle leaves userId null, which is then passed to both tabs and to
        // loadUser.
        userId = (args == null) ? null : args.getString("userId");

        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root must be a HeaderScrollView, since it is cast to one below.
        View root = inflater.inflate(R.layout.frg_profile_user, container, false);

        ViewPager pager = ViewUtils.findViewById2(root, R.id.profile_pager_lists);

        List<TabInfo> infos = new ArrayList<>();
        // The list order sets the tab order: klips first, then following topics.
        infos.add(new TabInfo("klips", R.string.klips, UserKlipsFragment.newInstance(userId)));
        infos.add(new TabInfo("following_topics", R.string.following,
                UserFollowingTopicListFragment.newInstance(userId)));

        // The child fragment manager makes the tab fragments children of this fragment, which is
        // where passResultToTabs looks for them.
        pager.setAdapter(new UserProfilePagerAdapter(getChildFragmentManager(), infos));

        PagerSlidingTabStrip tabs = ViewUtils.findViewById2(root, R.id.profile_tabs);
        tabs.setViewPager(pager);
        // The header asks the pager's current tab whether it can still scroll up.
        ((HeaderScrollView) root).setContent(pager);

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // Binding needs the view, so it waits until here, and a restored user avoids a new
        // request.
        if (user != null) {
            bindProfile();
        } else {
            loadUser(userId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The user may still be null if loading has not finished, and it is stored as is.
        outState.putParcelable("user", user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The klip tab opens the klip detail from this fragment, so its result is passed on.
        passResultToTabs(this, requestCode, resultCode, data);
    }

    /**
     * Hands a result to each tab of parent. ProfileFragment's tabs get theirs this way too.
     */
    static void passResultToTabs(Fragment parent, int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            // Null entries and fragments that are not added are skipped.
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each call starts a new request. The callback keeps this fragment and the id, so its retry
     * button can call back here.
     */
    final void loadUser(String userId) {
        UserRepository api = ApiClient.getService(UserRepository.class);
        api.getUser(userId, new UserLoadCallback(this, userId));
    }

    final void bindProfile() {
        bindHeader(this, user);
    }

    /**
     * Shows the user in the header of the fragment's view. ProfileFragment shares this header.
     */
    static void bindHeader(Fragment fragment, User user) {
        // A null user leaves the header as it is.
        if (user == null) {
            return;
        }

        // The root comes from getView, so this must run after the view is created.
        View root = fragment.getView();

        // Only the first photo is shown, and only if this layout has an avatar view.
        if (!ArrayUtils.isEmpty(user.photos)) {
            ImageView imgAvatar = ViewUtils.findViewById2(root, R.id.img_avatar);
            if (imgAvatar != null) {
                Glide.with(fragment)
                        .load(user.photos[0])
                        .crossFade()
                        .into(imgAvatar);
            }
        }

        ViewUtils.setText(root, R.id.txt_name, user.displayName);

        String birth = null, gender = null;
        if (user.birthdate != null) {
            // Formats in the default style for the default locale.
            java.text.DateFormat df = SimpleDateFormat.getDateInstance();
            birth = df.format(user.birthdate);
        }

        // Gender values other than FEMALE and MALE leave gender null, as if unset.
        if (user.gender != null) {
            if (user.gender == Gender.FEMALE) {
                gender = fragment.getString(R.string.female);
            } else if (user.gender == Gender.MALE) {
                gender = fragment.getString(R.string.male);
            }
        }

        // The line is removed from the layout when neither part is known.
        if (birth == null && gender == null) {
            ViewUtils.setVisibility(root, R.id.txt_birth_gender, View.GONE);
        } else {
            ViewUtils.setVisibility(root, R.id.txt_birth_gender, View.VISIBLE);

            String str;
            // For example, a formatted date D and 'Female' give 'D / Female', and if either part
            // is null the other is shown alone.
            if (birth == null) {
                str = gender;
            } else {
                if (gender == null) {
                    str = birth;
                } else {
                    str = birth + " / " + gender;
                }
            }

            ViewUtils.setText(root, R.id.txt_birth_gender, str);
        }

        // An empty salutation uses INVISIBLE, unlike the birth line, so the bio keeps its space in
        // the layout.
        if (StringUtils.isEmpty(user.salutation)) {
            ViewUtils.setVisibility(root, R.id.txt_bio, View.INVISIBLE);
        } else {
            ViewUtils.setVisibility(root, R.id.txt_bio, View.VISIBLE);
            ViewUtils.setText(root, R.id.txt_bio, user.salutation);
        }
    }
}
