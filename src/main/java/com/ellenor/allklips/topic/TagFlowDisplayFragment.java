/*
 * The tags list is the single source of the display, and it is saved in onSaveInstanceState and
 * restored in onCreate. onViewCreated rebuilds every child view from it. addTag, removeTag and
 * setTags change the list first and, while a view with a tag group exists, update the children to
 * match. Without a view only the list changes, and the next onViewCreated catches up.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.AkFragment;
import com.ellenor.allklips.common.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows a list of tags, each once, as child views of a flow layout (the tag group), and keeps the
 * list across recreation. Subclasses make the view of a tag and tell which view shows a tag.
 */
public abstract class TagFlowDisplayFragment<T extends Parcelable> extends AkFragment {
    /**
     * Bundle key for the saved tag list.
     */
    private static final String SI_TAGS = "tags";

    /**
     * The tags in the order they were added, without duplicates (by equals) or nulls.
     */
    protected final ArrayList<T> tags = new ArrayList<>();

    /**
     * Tells whether a child of the tag group shows the given tag; removeTag uses it to pick the
     * views to drop.
     */
    protected abstract boolean isSameTag(T tag, View child);

    /**
     * Makes the view of a tag. parent is the tag group; the view is added to it afterwards.
     */
    protected abstract View createTagView(T tag, ViewGroup parent);

    /**
     * The view holding the tags, or null when there is no view.
     */
    protected static ViewGroup findTagGroup(View root) {
        // A subclass with its own layout must give the tag group the id pnl_tags; otherwise this
        // returns null and no tag view is ever added.
        return root == null ? null : (ViewGroup) root.findViewById(R.id.pnl_tags);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<T> saved = savedInstanceState.getParcelableArrayList(SI_TAGS);
            // A bundle without the key leaves tags unchanged.
            if (saved != null) {
                // Clearing first keeps restored tags from being appended to any already in the
                // list.
                tags.clear();
                tags.addAll(saved);
            }
        }
    }

    /**
     * By default the view is the tag group itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlowLayout group = new FlowLayout(inflater.getContext());
        group.setId(R.id.pnl_tags);
        return group;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup group = findTagGroup(view);
        if (group != null) {
            // Emptying the group first means a view created again shows each tag once.
            group.removeAllViews();
            for (T tag : tags) {
                group.addView(createTagView(tag, group));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SI_TAGS, tags);
    }

    /**
     * Called once a new tag is in the list while there is a view: adds the tag's view. Returns
     * false when there is no tag group.
     */
    protected boolean onTagAdded(T tag) {
        // getView() is null before onCreateView and after onDestroyView.
        ViewGroup group = findTagGroup(getView());
        if (group == null) {
            return false;
        }
        group.addView(createTagView(tag, group));
        return true;
    }

    /**
     * Adds a tag that is not shown yet. Returns false for null or a tag already in the list.
     */
    public boolean addTag(T tag) {
        // contains compares with equals, so a different object equal to a listed tag is refused.
        if (tag == null || tags.contains(tag)) {
            return false;
        }
        tags.add(tag);
        // Without a view the tag is only listed; onViewCreated adds its view later.
        if (getView() != null) {
            onTagAdded(tag);
        }
        return true;
    }

    /**
     * Removes a tag and its view. Returns false when the tag was not in the list.
     */
    public boolean removeTag(T tag) {
        // The children are searched even when the tag was not listed, so a view still showing it
        // is removed anyway.
        boolean removed = tags.remove(tag);
        ViewGroup group = findTagGroup(getView());
        if (group != null) {
            // Walking from the end keeps the indexes of the unchecked children valid after
            // removeViewAt.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (isSameTag(tag, group.getChildAt(i))) {
                    group.removeViewAt(i);
                }
            }
        }
        return removed;
    }

    /**
     * Replaces all tags, and their views, with the given ones.
     */
    public void setTags(Collection<? extends T> newTags) {
        tags.clear();
        ViewGroup group = findTagGroup(getView());
        if (group != null) {
            group.removeAllViews();
        }
        // A null collection leaves everything cleared.
        if (newTags != null) {
            for (T tag : newTags) {
                // Going through addTag drops nulls and duplicates and adds a view for each tag
                // when a view exists; for example, [a, null, a, b] leaves [a, b].
                addTag(tag);
            }
        }
    }
}
