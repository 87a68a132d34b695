/*
 * Runs the final welcome step in two parts. The step index and the picked topics are saved and
 * restored across recreation. The guide loads up to 24 recommended topics and lists them as check
 * boxes that feed selectedTopics. Each step change fades the description text in, with a listener
 * chosen for that transition. onNextClicked moves from the greeting to the guide or finishes
 * through complete, and handleBack steps from the guide back to the greeting.
 */
package com.ellenor.allklips.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ellenor.allklips.MainActivity;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.topic.FeaturedTopic;
import com.ellenor.allklips.topic.MinimalTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The last welcome step, for a signed-in user: a greeting, then ("Next") a guide with recommended
 * topics to pick. "Start" follows the picked topics, marks the welcome as completed and opens the
 * main screen.
 */
public class WelcomeFragment extends AkFragment implements WelcomeActivity.WelcomeStepCallbacks,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Picked topics in pick order, at most one entry each; saved in the instance state.
     */
    ArrayList<FeaturedTopic> selectedTopics = new ArrayList<FeaturedTopic>();

    View titleView;
    View subtitleView;
    TextView descText;
    View actionPanel;
    View topicPanel;
    private ViewGroup topicList;

    /** 0: the greeting; 1: the guide with the topics to follow. */
    private int step;
    /**
     * Loaded topics are kept so that reopening the guide does not load them again. They are not
     * saved, so a recreated fragment loads them anew.
     */
    private List<Topic> topics;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step");
            selectedTopics = savedInstanceState.getParcelableArrayList("selectedTopics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_welcome, container, false);
        titleView = ViewUtils.findViewById2(view, R.id.txt_title);
        subtitleView = ViewUtils.findViewById2(view, R.id.txt_subtitle);
        descText = ViewUtils.findViewById2(view, R.id.txt_desc);
        actionPanel = ViewUtils.findViewById2(view, R.id.pnl_action);
        topicPanel = ViewUtils.findViewById2(view, R.id.pnl_topics);
        topicList = ViewUtils.findViewById2(view, R.id.pnl_topic_list);

        NextClickListener nextClickListener = new NextClickListener(this);
        ViewUtils.setOnClick(view, R.id.btn_next, nextClickListener);
        ViewUtils.setOnClick(view, R.id.btn_done, nextClickListener);

        view.post(FragmentUpdateRunnable.create(this));
        // A guide restored after recreation needs its topic list again, because topics starts out
        // null.
        if (step == 1) {
            loadTopics();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
        outState.putParcelableArrayList("selectedTopics", selectedTopics);
    }

    /**
     * Shows the views of the current step.
     */
    void updateStep() {
        // Returns when there is no view, since the view fields belong to the last created view.
        if (getView() == null) {
            return;
        }
        boolean guide = step == 1;
        descText.setText(guide ? R.string.welcome_desc_follow_guide : R.string.welcome_desc);
        titleView.setVisibility(guide ? View.GONE : View.VISIBLE);
        subtitleView.setVisibility(guide ? View.GONE : View.VISIBLE);
        actionPanel.setVisibility(guide ? View.GONE : View.VISIBLE);
        topicPanel.setVisibility(guide ? View.VISIBLE : View.GONE);
    }

    /**
     * "Next" on the greeting opens the guide; "Start" on the guide ends the welcome.
     */
    void onNextClicked() {
        if (step == 0) {
            // The step changes first, so a topic response that arrives during the fade sees step 1
            // and plays the follow animation.
            step = 1;
            loadTopics();
            animate(new GuideAnimationListener(this));
        } else {
            complete();
        }
    }

    private void complete() {
        WelcomeActivity activity = (WelcomeActivity) getActivity();
        // The cast requires this fragment to be hosted by a WelcomeActivity.
        activity.welcomeCompleted = true;
        if (!selectedTopics.isEmpty()) {
            // Collects ids in pick order; with nothing picked, no subscribe call is made.
            String[] topicIds = new String[selectedTopics.size()];
            for (int i = 0; i < topicIds.length; i++) {
                topicIds[i] = selectedTopics.get(i).getId();
            }
            AuthManager.getInstance().subscribeAll(topicIds, new WelcomeFragmentTopicsCallback(this));
        }
        animate(new HideAnimationListener(this));
        ActivityNavigator.startActivity(activity, MainActivity.createIntent(activity));
        activity.finish();
    }

    private void loadTopics() {
        if (topics == null) {
            // Requests recommended topics, 24 from offset 0, with the minimal field set; the
            // callback is built with this fragment.
            ApiClient.getService(TopicRepository.class).loadTopicsByFilter("recommend",
                    MinimalTopic.declairedFields(), 24, 0, new WelcomeTopicsCallback(this));
        }
    }

    /**
     * Lists the topics as check boxes, checked for those already picked.
     */
    void showTopics(List<Topic> topics) {
        this.topics = topics;
        // Clears the old boxes first, so a second response replaces the list instead of adding to
        // it.
        topicList.removeAllViews();
        for (Topic topic : topics) {
            FeaturedTopic featuredTopic = new FeaturedTopic(topic);
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(topic.getName());
            checkBox.setTag(featuredTopic);
            // The checked state depends on FeaturedTopic equality with the saved picks. It is set
            // before the listener is attached, so it does not fire onCheckedChanged.
            checkBox.setChecked(selectedTopics.contains(featuredTopic));
            checkBox.setOnCheckedChangeListener(this);
            topicList.addView(checkBox);
        }
        // If the user went back to the greeting before the response, the list is filled without
        // the animation.
        if (step == 1) {
            animate(new FollowAnimationListener(this));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        FeaturedTopic topic = (FeaturedTopic) button.getTag();
        // Removing first keeps one entry per topic, and re-checking a topic moves it to the end.
        selectedTopics.remove(topic);
        if (isChecked) {
            selectedTopics.add(topic);
        }
    }

    private void animate(Animation.AnimationListener listener) {
        // Every transition fades in descText, and the given listener receives that animation's
        // events.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        animation.setAnimationListener(listener);
        descText.startAnimation(animation);
    }

    @Override
    public boolean isShowHomeAsUp() {
        return false;
    }

    /**
     * Back on the guide returns to the greeting.
     */
    @Override
    public boolean handleBack() {
        if (step == 1) {
            // topics is kept, so pressing Next again reuses the loaded list.
            step = 0;
            animate(new StepAnimationListener(this));
            return true;
        }
        return false;
    }
}
