/*
 * Hosts the new-klip editor fragment. onCreate reuses the fragment the manager restored. On a
 * fresh start it instead builds one from the initial text, media and topics in the launch intent,
 * which IntentBuilder writes. In both cases it attaches a NewKlipActivityCallback as the listener.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.BaseActivity;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.topic.MinimalTopic;

import java.util.ArrayList;

public class NewKlipActivity
        extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_klip);
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.frg_new_klip);

        NewKlipFragment result = null;
        // A restored fragment keeps its own state, so the intent extras are not read again.
        if (f instanceof NewKlipFragment) {
            result = (NewKlipFragment) f;
        } else {
            // Extras are used only on a fresh start; after recreation without a restored fragment,
            // an empty NewKlipFragment is added.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                Bundle args = intent == null ? null : intent.getExtras();
                if (args != null) {
                    result = NewKlipFragment.newInstance(
                            args.getString("initialText"),
                            args.getParcelable("initialMedia"),
                            args.getParcelableArrayList("topics"));
                }
            }
            if (result == null) result = new NewKlipFragment();
            fm.beginTransaction()
                    .add(R.id.frg_new_klip, result)
                    .commit();
        }
        // Set on every create, including for a restored fragment, so the listener refers to this
        // activity.
        result.setListener(new NewKlipActivityCallback(this));
    }

    /**
     * Finishes only when no finish is already under way.
     */
    static void finishIfNeeded(NewKlipActivity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Builds the intent that onCreate reads; its extra keys must match the ones read there.
     */
    public static final class IntentBuilder {
        String initialText;
        MediaData initialMedia;
        public Topic[] topics;

        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, NewKlipActivity.class);
            intent.putExtra("initialText", initialText);
            intent.putExtra("initialMedia", initialMedia);
            // Topics are sent as MinimalTopic parcels; when ArrayUtils.isEmpty reports none, no
            // "topics" extra is written and onCreate passes null for the topics.
            if (!ArrayUtils.isEmpty(topics)) {
                ArrayList<MinimalTopic> minimalTopics = new ArrayList<>(topics.length);
                for (Topic topic : topics) {
                    minimalTopics.add(MinimalTopic.valueOf(topic));
                }
                intent.putParcelableArrayListExtra("topics", minimalTopics);
            }
            return intent;
        }
    }
}
