/*
 * Shows the picked topics as tags inside a FullScrollView and lets the expander button switch the
 * tag group between a full-width state and a wrap-content state. In the wrap-content state each
 * tag's name and delete button are hidden. The expander click goes through
 * CollapsibleTopicPickerClickListener to toggleExpanded, which changes the group's width and every
 * child's visibility in place. createTagView reads that same width, so tags added later match the
 * current state. Each added tag triggers a delayed scroll so the new tag comes into view.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.widget.FullScrollView;

public class CollapsibleTopicPickerDisplayFragment extends
          TopicPickerDisplayFragment {


  @Override
  protected final boolean onTagAdded(Parcelable parcelable) {

    // The cast means only MinimalTopic instances may reach this method; any other Parcelable
    // throws ClassCastException.
    boolean result = super.onTagAdded((MinimalTopic)parcelable);

    ViewGroup tagGroup = findTagGroup(getView());
    // The layout must place the tag group directly inside a FullScrollView, or this cast fails.
    FullScrollView scrollView = (FullScrollView)tagGroup.getParent();
    // A wrap-content group grows sideways, so it scrolls right; a full-width group wraps its tags
    // into new lines, so it scrolls down.
    int direction = isWrapContent(tagGroup) ? View.FOCUS_RIGHT : View.FOCUS_DOWN;

    // The 500 ms delay gives the new tag time to be laid out before the scroll measures the
    // content.
    scrollView.postDelayed(new FullScrollTask(this, scrollView,
        direction), 500);

    return result;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return  inflater.inflate(R.layout.frg_collapsible_tags_display,
        container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The listener calls toggleExpanded on this fragment when the expander is clicked.
    ViewUtils.setOnClick(view, R.id.btn_expander,
        CollapsibleTopicPickerClickListener.create(this));
  }


  @Override
  protected final View createTagView(MinimalTopic topic, ViewGroup parent) {
    View view = super.createTagView(topic, parent);

    // Tags created while the group is collapsed must hide the same views that toggleExpanded
    // hides, so all tags look alike.
    if (isWrapContent(parent)) {
      // hide name and delete button
      ViewUtils.setVisibility(view, R.id.txt_name, View.GONE);
      ViewUtils.setVisibility(view, R.id.btn_delete, View.GONE);
    }
    return view;
  }

  /**
   * Returns false for a null group or missing layout params, so callers treat the group as
   * expanded.
   */
  private static boolean isWrapContent(ViewGroup flowLayout) {
    if (flowLayout != null) {
      ViewGroup.LayoutParams lp = flowLayout.getLayoutParams();
      return (lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    return false;
  }

  /**
   * Switches the tag group between full width and wrap-content width;
   * names and delete buttons are shown only at full width.
   */
  static void toggleExpanded(CollapsibleTopicPickerDisplayFragment fragment) {
    ViewGroup tagGroup = findTagGroup(fragment.getView());
    if (tagGroup != null) {
      ViewGroup.LayoutParams lp = tagGroup.getLayoutParams();
      if (lp != null) {
        int visibility;
        // MATCH_PARENT switches to WRAP_CONTENT and hides the views. WRAP_CONTENT switches to
        // MATCH_PARENT and shows them. A fixed pixel width keeps its value, but the views are
        // still shown.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
          lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
          visibility = View.GONE;
        } else {
          if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
          }
          visibility = View.VISIBLE;
        }
        int childCount = tagGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
          View child = tagGroup.getChildAt(i);
          ViewUtils.setVisibility(child, R.id.txt_name, visibility);
          ViewUtils.setVisibility(child, R.id.btn_delete, visibility);
        }
        // The params object was changed in place, so a new layout pass is needed for the width
        // change to take effect.
        tagGroup.requestLayout();
      }
    }
  }

}
