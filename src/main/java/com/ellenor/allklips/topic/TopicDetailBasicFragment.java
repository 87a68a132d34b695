/*
 * onCreate reads the id or slug, and onViewCreated wires the panel and button listeners. It then
 * binds a topic held from an earlier view, or requests one from TopicRepository. bindTopic fills
 * the description, relation rows and link rows from the loaded topic. The static helpers for rows,
 * links and the share intent are also used by TopicDetailFragment; clicks arrive through small
 * listener objects that call the static handlers.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.topic.Relation;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.model.topic.WebLink;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.ExpandablePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The basic information of a topic: its description, related topics and links, with refresh,
 * share and web page actions. The arguments are TopicDetailBasicActivity's extras.
 */
public class TopicDetailBasicFragment extends AkFragment {
    /**
     * Fields of a topic that the detail screens show.
     */
    static final String[] FIELDS = {"_id", "name", "slug", "profile", "portrait", "cover", "aka",
            "desc", "links", "type_displays", "categories", "relations"};

    /**
     * Read from the arguments in onCreate; it stays null without them and is passed to the
     * repository as is.
     */
    private String topicIdOrSlug;
    /**
     * Set only by bindTopic and kept across view recreation, so a new view is bound without
     * another request.
     */
    Topic topic;

    public static TopicDetailBasicFragment newInstance() {
        return new TopicDetailBasicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            topicIdOrSlug = args.getString("topicIdOrSlug");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_topic_detail_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandablePanel panel = ViewUtils.findViewById2(view, R.id.pnl_desc);
        panel.setOnExpandListener(new TopicDetailPanelListener(this));
        ViewUtils.setOnClick(view, R.id.btn_refresh, TopicDetailRefreshClickListener.create(this));
        ViewUtils.setOnClick(view, R.id.btn_share, TopicDetailShareClickListener.create(this));
        ViewUtils.setOnClick(view, R.id.btn_option, TopicDetailOptionClickListener.create(this));
        // A topic kept from an earlier view is bound at once and saves a request; otherwise a
        // normal, non-reload request is made.
        if (topic != null) {
            bindTopic(topic);
        } else {
            loadTopic(false);
        }
    }

    /**
     * A reload skips the cached copy.
     */
    final void loadTopic(boolean reload) {
        TopicRepository repository = ApiClient.getService(TopicRepository.class);
        // Without a loaded topic there is no id to remove, so the request goes out as in a first
        // load.
        if (reload && topic != null) {
            repository.topicCache.remove(topic.getId());
        }
        // The callback binds the result only while the fragment is added and has a view.
        repository.loadTopic(topicIdOrSlug, FIELDS, new BasicLoadCallback(this));
    }

    final void bindTopic(Topic topic) {
        this.topic = topic;
        // The rows are looked up in this view, so callers make sure one exists, as onViewCreated
        // and BasicLoadCallback do.
        View view = getView();
        ViewUtils.setText(view, R.id.txt_desc, topic.getDescription());
        // Each returned row holds its Relation as the tag, and that tag is what its click listener
        // is built with.
        for (View row : bindRelations(ViewUtils.findViewById2(view, R.id.pnl_relations), topic.getRelations())) {
            row.setOnClickListener(TopicDetailRelationClickListener.create(this, (Relation) row.getTag()));
        }
        // All link rows share one listener, which works from the tapped row itself.
        bindLinks(ViewUtils.findViewById2(view, R.id.pnl_links), topic.getWebLinks(),
                TopicDetailLinkClickListener.create(this));
    }

    static void onOptionClick(TopicDetailBasicFragment fragment, View view) {
        // Opens the topic's page on the web site.
        if (fragment.topic != null) {
            // Before a topic loads the option does nothing; afterwards the web address comes from
            // buildTopicUrl with the topic's id.
            ActivityNavigator.startActivity(fragment, new Intent(Intent.ACTION_VIEW,
                    Uri.parse(TopicRepository.buildTopicUrl(fragment.topic.getId()))));
        }
    }

    static void onRefreshClick(TopicDetailBasicFragment fragment) {
        fragment.loadTopic(true);
    }

    static void onShareClick(TopicDetailBasicFragment fragment) {
        // Before a topic loads a share tap does nothing.
        if (fragment.topic != null) {
            ActivityNavigator.startActivity(fragment, createShareIntent(fragment.getActivity(), fragment.topic));
        }
    }

    /**
     * Opens the link that the tapped row holds.
     */
    static void onLinkClick(TopicDetailBasicFragment fragment, View view) {
        openLink(fragment, view);
    }

    static void onRelationClick(TopicDetailBasicFragment fragment, Relation relation, View view) {
        // Opens another topic detail screen by the related topic's id.
        ActivityNavigator.startActivity(fragment,
                TopicDetailActivity.createIntent(fragment.getActivity(), relation.topicId));
    }

    /**
     * A chooser for sending the topic's web address.
     */
    static Intent createShareIntent(Context context, Topic topic) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is the topic's name and the text its web address.
        intent.putExtra(Intent.EXTRA_SUBJECT, topic.getName());
        intent.putExtra(Intent.EXTRA_TEXT, TopicRepository.buildTopicUrl(topic.getId()));
        return Intent.createChooser(intent, context.getString(R.string.share_topic));
    }

    /**
     * One row per related topic, holding its relation as the tag; returns the rows.
     */
    static List<View> bindRelations(ViewGroup group, Relation[] relations) {
        // Old rows are removed first, so binding again never doubles them.
        group.removeAllViews();
        List<View> rows = new ArrayList<>();
        // Null or empty relations leave the group empty and return an empty list.
        if (!ArrayUtils.isEmpty(relations)) {
            LayoutInflater inflater = LayoutInflater.from(group.getContext());
            for (Relation relation : relations) {
                TextView row = (TextView) inflater.inflate(R.layout.lsi_topic_relation, group, false);
                // Without a type the row shows only the name; otherwise fmt_topic_relation gets
                // the name and then the type as its arguments.
                row.setText(relation.type == null ? relation.name
                        : group.getContext().getString(R.string.fmt_topic_relation, relation.name, relation.type));
                row.setTag(relation);
                group.addView(row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * One row per link, holding its address as the tag.
     */
    static void bindLinks(ViewGroup group, WebLink[] links, View.OnClickListener listener) {
        group.removeAllViews();
        if (!ArrayUtils.isEmpty(links)) {
            LayoutInflater inflater = LayoutInflater.from(group.getContext());
            for (WebLink link : links) {
                TextView row = (TextView) inflater.inflate(R.layout.lsi_topic_link, group, false);
                // The description is shown when there is one, otherwise the bare address.
                row.setText(link.description != null ? link.description : link.url);
                // openLink reads this tag back when the row is tapped.
                row.setTag(link.url);
                row.setOnClickListener(listener);
                group.addView(row);
            }
        }
    }

    static void openLink(Fragment fragment, View row) {
        Object url = row.getTag();
        // A row without a tag does nothing; otherwise the tag's text is parsed as a URI and opened
        // with ACTION_VIEW.
        if (url != null) {
            ActivityNavigator.startActivity(fragment, new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
        }
    }

    /**
     * Holds the fragment strongly for as long as the request keeps the callback.
     */
    private static final class BasicLoadCallback implements ListCallback {
        private final TopicDetailBasicFragment fragment;

        BasicLoadCallback(TopicDetailBasicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onSuccess(Object data) {
            // A result arriving after the fragment was detached or lost its view is dropped.
            if (fragment.isAdded() && fragment.getView() != null) {
                fragment.bindTopic((Topic) data);
            }
        }

        @Override
        public final void onFailure(Object error) {
            // The error toast shows only while a view exists.
            if (fragment.getView() != null) {
                ToastBuilder.showMessageRes(R.string.err_load_topic);
            }
        }

        @Override
        public final void onCancel() {
            CancelUtil.cancel(this);
        }
    }
}
