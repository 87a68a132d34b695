/*
 * A MinimalTopic that also carries a cover image URL, taken from a Topic or a Parcel and mapped to
 * the JSON key "cover".
 */
package com.ellenor.allklips.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.annotation.TypeMarker;
import com.ellenor.allklips.common.model.topic.Topic;

@TypeMarker
public class FeaturedTopic extends MinimalTopic implements Parcelable {

  @SerializedName("cover")
  public final String coverImage;

  public FeaturedTopic(Topic topic) {
    super(topic);
    this.coverImage = topic.getCoverImage();
  }

  FeaturedTopic(Parcel source) {
    // The parcel holds the MinimalTopic fields first and the cover last, matching the order in
    // writeToParcel.
    super(source);
    this.coverImage =  source.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.coverImage);
  }

  @Override
  public String getCoverImage() {
    return coverImage;
  }

  /**
   * Rebuilds FeaturedTopic objects from parcels, so a subclass instance is not read back as a
   * plain MinimalTopic.
   */
  public static final Creator<FeaturedTopic> CREATOR =
      new FeaturedTopicCreator();


}
