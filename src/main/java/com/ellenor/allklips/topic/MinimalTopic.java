/*
 * Holds a topic's id, name, slug, images, categories, type labels and aliases in final fields. It
 * can be built from explicit values, from any Topic, or from a Parcel that writeToParcel produced.
 * Equality and hash code depend only on id and the exact class, so sets of topics, as in
 * SelectedTopics, keep one entry per id. FIELDS lists the JSON keys that match the serialized
 * names of the fields, for callers that request only these fields.
 */
package com.ellenor.allklips.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.model.topic.AbstractTopic;
import com.ellenor.allklips.common.model.topic.Alias;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ObjectUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MinimalTopic extends AbstractTopic implements Parcelable {

  @SerializedName("_id")
  public final String id;

  public final String name;

  public final String slug;

  @SerializedName("profile")
  public final String thumbnail;

  @SerializedName("portrait")
  public final String portraitImage;

  public final String[] categories;

  @SerializedName("type_displays")
  public final String[] typeDisplays;

  @SerializedName("aka")
  public final Alias[] aliases;


  public MinimalTopic(String id, String name, String slug,
                          String thumbnail, String portraitImage,
                          String[] categories,
                          String[] typeDisplays,
                          Alias[] aliases) {
    this.id = id;
    this.name = name;
    this.slug = slug;
    this.thumbnail = thumbnail;
    this.portraitImage = portraitImage;
    this.categories = categories;
    this.typeDisplays = typeDisplays;
    this.aliases = aliases;
  }

  public MinimalTopic(Topic topic) {
    this.id = topic.getId();
    this.name = topic.getName();
    this.slug = topic.getSlug();
    this.thumbnail = topic.getThumbnail();
    this.portraitImage = topic.getPortraitImage();
    this.categories = topic.getCategories();
    this.typeDisplays = topic.getTypeDisplays();
    this.aliases = topic.getAliases();
  }


  /**
   * Reads fields in exactly the order writeToParcel writes them. Any change to one method must be
   * mirrored in the other.
   */
  protected MinimalTopic(Parcel source) {
    this.id = source.readString();
    this.name = source.readString();
    this.slug = source.readString();
    this.thumbnail = source.readString();
    this.portraitImage = source.readString();
    this.categories = source.createStringArray();
    this.typeDisplays = source.createStringArray();
    // readParcelableArray returns a Parcelable[]. That array cannot be assigned to Alias[], so its
    // items are copied into a new typed array of the same length.
    Parcelable[] aliases = source.readParcelableArray(
        Alias.class.getClassLoader());
    if (aliases != null) {
      this.aliases = ObjectUtils.copyArray(aliases,
          new Alias[aliases.length]);
    } else {
      this.aliases = null;
    }

  }



  public static MinimalTopic valueOf(Topic topic) {
    // An existing MinimalTopic, including a FeaturedTopic, is returned as is. Any other Topic is
    // copied into a new MinimalTopic.
    return topic instanceof MinimalTopic ? (MinimalTopic)topic :
        new MinimalTopic(topic);
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.slug);
    dest.writeString(this.thumbnail);
    dest.writeString(this.portraitImage);
    dest.writeStringArray(this.categories);
    dest.writeStringArray(this.typeDisplays);
    // Null arrays and strings are written as null and come back as null through the parcel
    // constructor.
    dest.writeParcelableArray(this.aliases, 0);
  }

  @Override
  public String toString() {
    return name;
  }


  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getSlug() {
    return slug;
  }

  @Override
  public String getThumbnail() {
    return thumbnail;
  }

  @Override
  public String getPortraitImage() {
    return portraitImage;
  }

  @Override
  public String[] getCategories() {
    return categories;
  }

  @Override
  public String[] getTypeDisplays() {
    return typeDisplays;
  }

  @Override
  public Alias[] getAliases() {
    return aliases;
  }


  public static final Creator<MinimalTopic> CREATOR
      = new MinimalTopicCreator();

  static final String[] FIELDS = {"_id", "name", "slug", "profile",
      "categories", "type_displays", "aka", "portrait"};

  /**
   * Returns a copy, so callers cannot change the shared FIELDS array.
   */
  public static String[] declairedFields() {
    return FIELDS.clone();
  }

  private static Set<String> fieldSet;

  public static Set<String> declairedFieldSet() {
    // The set is built lazily on first call and wrapped as unmodifiable, so later callers share
    // one read-only instance.
    if (fieldSet == null) {
      HashSet<String> set = new HashSet<>(Arrays.asList(FIELDS));
      fieldSet = Collections.unmodifiableSet(set);
    }
    return fieldSet;
  }



  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means a FeaturedTopic never equals a MinimalTopic, even when the ids
    // match.
    if (o == null || getClass() != o.getClass()) return false;

    MinimalTopic minimalTopic = (MinimalTopic)o;

    // Only id is compared; two topics with the same id but different names are equal.
    return ObjectUtils.equalsNullSafe(id, minimalTopic.id);

  }

  @Override
  public int hashCode() {
    // Matches equals: a null id hashes to 0, and equal ids give equal hashes.
    return id != null ? id.hashCode() : 0;
  }

}
