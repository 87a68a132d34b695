/*
 * Loads every ranking in KEYS with one listFeatured call and builds one panel for each ranking the
 * answer contains. reload shows the progress panel and passes a FeaturedFetchCallback with the
 * request. updateContent stores the result and, when a view is attached, replaces all panels with
 * views from the topic or klip adapters. The stored content lets a recreated view redraw in
 * onViewCreated without another request.
 */
package com.ellenor.allklips.featured;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.model.KlipsAndTopics;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.remote.service.RankingService;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.klip.KlipListFragment;
import com.ellenor.allklips.topic.FeaturedTopic;

import java.util.List;

/**
 * The ranking home: one panel per ranking, in the order of KEYS, with the first topics or klips of
 * that ranking and a "more" button for the whole ranking. The first topic ranking is drawn over
 * its first topic's cover. A failed load shows the retry panel.
 */
public class FeaturedFragment extends AkFragment {
    /**
     * This order is the panel order; keys starting with "topics" are drawn as topic rankings, all
     * others as klip rankings.
     */
    static final String[] KEYS = {
            RankingService.TOPIC_SCORE_KEY,
            RankingService.KLIP_SCORE_KEY,
            RankingService.TOPIC_MOST_VIEWED_KEY,
            RankingService.KLIP_MOST_VIEWED_KEY,
            RankingService.TOPIC_MOST_FOLLOWERS_KEY,
            RankingService.KLIP_MOST_BELOVED_KEY,
            RankingService.KLIP_MOST_COMMENTED_KEY,
    };

    /**
     * Topic fields the panels show.
     */
    static final String[] TOPIC_FIELDS = {"_id", "name", "profile", "portrait", "cover", "aka"};

    /**
     * The last result, kept so that a new view shows it without a request.
     */
    private KlipsAndTopics content;

    public static FeaturedFragment newInstance() {
        return new FeaturedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.frg_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (content != null) {
            updateContent(content);
        } else {
            reload();
        }
    }

    void reload() {
        // Hides an error panel left by an earlier failure before the new request starts.
        ViewUtils.setVisibility(getView(), R.id.empty_error, View.GONE);
        setLoading(true);
        Resources res = getResources();
        // One limit serves both kinds, so it is the larger count: with 4 topics and 6 klips each
        // ranking asks for 6, and each adapter is given its own count.
        int limit = Math.max(res.getInteger(R.integer.featured_topic_count),
                res.getInteger(R.integer.featured_klip_count));
        ApiClient.getService(TopicApi.class).listFeatured(KEYS, TOPIC_FIELDS, KlipListFragment.columns,
                limit, new FeaturedFetchCallback(this));
    }

    /**
     * Safe without a view: the progress panel is only looked up in the current view.
     */
    void setLoading(boolean loading) {
        ViewUtils.setVisibility(getView(), R.id.pnl_progress, loading ? View.VISIBLE : View.GONE);
    }

    void updateContent(KlipsAndTopics result) {
        // Stored before the view check, so a result that arrives with no view is shown by the next
        // onViewCreated; a null result clears it, so that view reloads instead.
        content = result;
        View view = getView();
        if (!isAdded() || view == null || result == null) {
            return;
        }
        ViewGroup container = ViewUtils.findViewById2(view, R.id.pnl_featured);
        // Removing the old panels first lets repeated results replace the panels instead of
        // stacking them.
        container.removeAllViews();

        Resources res = getResources();
        int topicCount = res.getInteger(R.integer.featured_topic_count);
        int klipCount = res.getInteger(R.integer.featured_klip_count);
        // Each klip cell gets an equal share of the screen width: 1080 px with 6 klips gives 180
        // px.
        int klipWidth = DimensionUtil.getDisplayMetrics().widthPixels / klipCount;
        boolean firstTopics = true;
        for (String key : KEYS) {
            // A ranking the answer lacks gets no panel.
            FeaturedAdapter<?> adapter = null;
            if (key.startsWith("topics")) {
                List<FeaturedTopic> topics = result.getTopics(key);
                if (topics != null) {
                    // Only the first topic ranking present gets the cover-background adapter; if
                    // the first topic key is missing, the next topic ranking present gets it.
                    adapter = firstTopics
                            ? new FeaturedTopicBgAdapter(getActivity(), key, topics, topicCount)
                            : new FeaturedTopicAdapter(getActivity(), key, topics, topicCount);
                    firstTopics = false;
                }
            } else {
                List<Klip> klips = result.getKlips(key);
                if (klips != null) {
                    adapter = new FeaturedKlipAdapter(getActivity(), key, klips, klipCount, klipWidth);
                }
            }
            if (adapter != null) {
                container.addView(adapter.createView(container));
            }
        }
    }
}
