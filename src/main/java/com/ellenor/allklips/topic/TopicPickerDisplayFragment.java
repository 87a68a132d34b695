/*
 * Shows each selected topic as a tag view with a Glide-loaded thumbnail, a name and a delete
 * button. The delete button's view tag holds the topic, and two paths use it. isSameTag uses it to
 * find the child that shows a given topic. onDeleteClicked uses it to remove that topic when the
 * button is clicked. Topics compare by MinimalTopic.equals, that is, by id and class.
 */
package com.ellenor.allklips.topic;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ViewUtils;

public class TopicPickerDisplayFragment extends TagFlowDisplayFragment {

  /**
   * Delete-button click handler
   */
  private View.OnClickListener deleteClickListener
      = TopicPickerDisplayClickListener.create(this);


  @Override
  protected final boolean isSameTag(Parcelable t, View child) {
    MinimalTopic topic = (MinimalTopic)t;
    // The topic is read back from the delete button's view tag, which createTagView sets.
    View deleteButton = ViewUtils.findOptionalView(child, R.id.btn_delete);
    return ObjectUtils.equalsNullSafe(topic, deleteButton == null ? null : deleteButton.getTag());
  }

  @Override
  protected View createTagView(Parcelable tag, ViewGroup parent) {
    return createTagView((MinimalTopic)tag, parent);
  }

  /**
   * Shows the given topics as tags
   * @param selectedTopics SelectedTopics object
   */
  public final void setSelectedTopics(SelectedTopics selectedTopics) {
    // A null argument leaves the current tags unchanged.
    if (selectedTopics != null) {
      setTags(selectedTopics.getTopics());
    }
  }

  protected View createTagView(MinimalTopic topic, ViewGroup parent) {
    View view = getLayoutInflater(null).inflate(
        R.layout.pnl_tag_topic, parent, false);

    // thumbnail
    ImageView thumbnailView = ViewUtils.findViewById2(view, R.id.img_avatar);
    Glide.with(this)
        .load(topic.thumbnail)
        .crossFade()
        .into(thumbnailView);

    // name
    ViewUtils.setText(view, R.id.txt_name, topic.name);

    // remove-button
    View deleteButton = ViewUtils.setOnClick(view, R.id.btn_delete,
        deleteClickListener);
    // The topic stored here is what isSameTag compares and what onDeleteClicked removes.
    deleteButton.setTag(topic);

    return view;
  }

  /**
   * Removes the topic stored as tag of the clicked delete button.
   */
  static void onDeleteClicked(TopicPickerDisplayFragment fragment, View view) {
    Object tag = view.getTag();
    // Views whose tag is not a MinimalTopic are ignored.
    if (tag instanceof MinimalTopic) {
      fragment.removeTag((MinimalTopic)tag);
    }
  }

}
