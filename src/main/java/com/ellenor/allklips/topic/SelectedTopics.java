/*
 * A parcelable set of MinimalTopics, distinct by id, passed in intent extras between the topic
 * picker and its caller. Both the collection constructor and getTopics copy the set, so outside
 * changes never reach the internal set.
 */
package com.ellenor.allklips.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellenor.allklips.common.util.ArrayUtils;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SelectedTopics implements Parcelable {

  private AbstractSet<MinimalTopic> topics = new HashSet<>();

  SelectedTopics() {}

  public SelectedTopics(Collection<MinimalTopic> topics) {
    this.topics = new HashSet<>(topics);
  }

  SelectedTopics(Parcel source) {
    this();

    // Each item is cast to MinimalTopic, and addTopic skips null items.
    Parcelable[] items = source.readParcelableArray(
        MinimalTopic.class.getClassLoader());

    if (!ArrayUtils.isEmpty(items)) {
      for (Parcelable item : items) {
        addTopic((MinimalTopic)item);
      }
    }
  }

  final boolean addTopic(MinimalTopic topic) {
    // Returns false for null or for a topic whose id is already present.
    return topic != null && topics.add(topic);
  }


  public final Set<MinimalTopic> getTopics() {
    return new HashSet<>(topics);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written as an array in HashSet iteration order, so the order of topics is not kept across
    // parcelling.
    dest.writeParcelableArray(topics.toArray(
        new MinimalTopic[topics.size()]), flags);
  }

  public static final Creator<SelectedTopics> CREATOR =
      new SelectedTopicsCreator();


}
