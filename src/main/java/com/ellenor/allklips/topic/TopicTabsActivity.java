/*
 * Screen that hosts a TopicTabsBaseFragment in its content panel and follows or unfollows topics
 * when their items are tapped. Display options, an initial category key and an auto-finish count
 * come from the intent. The follow callback closes the screen once the user's subscription count
 * reaches that count.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ToolbarActivity;
import com.ellenor.allklips.common.util.ViewUtils;

public class TopicTabsActivity extends ToolbarActivity {
    /**
     * -1 turns auto-finishing off; only values above 0 are checked.
     */
    int autoFinishCount = -1;

    public static Intent createIntent(Context context, String categoryKey) {
        Intent intent = new Intent(context, TopicTabsActivity.class);
        intent.putExtra("displayOptions", 28);
        intent.putExtra("initCategoryKey", categoryKey);
        intent.putExtra("autoFinish", -1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getIntent().getExtras();
        String initCategoryKey = null;
        // 30 is used when the intent has no extras or no displayOptions entry; createIntent itself
        // sends 28.
        int displayOptions = 30;
        if (args != null) {
            initCategoryKey = args.getString("initCategoryKey");
            displayOptions = args.getInt("displayOptions", 30);
            autoFinishCount = args.getInt("autoFinish", -1);
        }

        setContentView(R.layout.act_toolbar_container);
        setupToolbar();

        TopicTabsItemClickListener clickListener = new TopicTabsItemClickListener(this);

        // Check if the fragment is already created
        FragmentManager fm = getSupportFragmentManager();
        Fragment child = fm.findFragmentById(R.id.pnl_content);
        // After recreation the fragment manager restores the fragment but not its plain listener
        // field, so the new listener is set on it instead of adding a second fragment.
        if (child instanceof TopicTabsBaseFragment) {
            ((TopicTabsBaseFragment) child).itemClickListener = clickListener;
        } else {
            TopicTabsBaseFragment fragment = TopicTabsBaseFragment.create(displayOptions, initCategoryKey);
            fragment.itemClickListener = clickListener;
            fm.beginTransaction().add(R.id.pnl_content, fragment).commit();
        }
    }

    final void setLoading(boolean loading) {
        // Does nothing while the activity is finishing, so callbacks that arrive late leave the
        // views alone.
        if (!isFinishing()) {
            if (loading) {
                ViewUtils.createProgressView(this).setId(R.id.view_progress);
            } else {
                ViewUtils.findProgressView(this);
            }
        }
    }

}
