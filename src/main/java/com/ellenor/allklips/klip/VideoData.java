/*
 * Holds a Media and an optional array of related topics, and can be written to and read from a
 * Parcel. It also defines Topic, a parcelable topic that carries only id, name, slug, profile and
 * categories. The Parcel constructors read fields in the same order writeToParcel writes them:
 * media and then the topic array, and for Topic the parent's fields and then categories. An empty
 * topic array is read back as null.
 */
package com.ellenor.allklips.klip;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellenor.allklips.common.annotation.TypeMarker;
import com.ellenor.allklips.common.model.klip.EmbeddedTopic;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.topic.Account;
import com.ellenor.allklips.common.model.topic.Alias;
import com.ellenor.allklips.common.model.topic.Relation;
import com.ellenor.allklips.common.model.topic.WebLink;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.ObjectUtils;

@TypeMarker
public class VideoData implements Parcelable {
	/**
	 * Android looks up this static CREATOR field by name to rebuild VideoData from a parcel.
	 */
	public static final Creator<VideoData> CREATOR = new VideoDataCreator();

	private final Media media;
	private final Topic[] relatedTopics;

	/**
	 * The read order must match writeToParcel. Changing one side without the other misreads every
	 * later field.
	 */
	VideoData(Parcel in) {
		media = in.readParcelable(Media.class.getClassLoader());
		// The Topic class loader lets the elements be rebuilt as VideoData.Topic. The array comes
		// back typed as Parcelable[], so it is copied into a Topic[]. For example, three elements
		// become a Topic[3].
		Parcelable[] rawTopics = in
				.readParcelableArray(Topic.class
						.getClassLoader());
		// An empty array is stored as null, so callers see null rather than a zero-length array.
		if (ArrayUtils.isEmpty(rawTopics)) {
			relatedTopics = null;
		} else {
			relatedTopics = ObjectUtils.copyArray(rawTopics, new Topic[rawTopics.length]);
		}
	}

	/**
	 * Returns the media.
	 * @return the media.
	 */
	public Media getMedia() {
		return media;
	}

	/**
	 * Returns the relatedTopics.
	 * @return the relatedTopics.
	 */
	public com.ellenor.allklips.common.model.topic.Topic[] getRelatedTopics() {
		// The stored VideoData.Topic[] is returned as is through the interface array type. Callers
		// share it, and storing a different Topic implementation into it throws
		// ArrayStoreException.
		return relatedTopics;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are set.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(media, 0);
		// A null array is written as null and is read back as null by the constructor.
		dest.writeParcelableArray(relatedTopics, 0);
	}

	/**
	 * A topic embedded in video data that carries only the fields its parcel holds. Getters for
	 * data it lacks return null.
	 */
	@TypeMarker
	public static class Topic extends EmbeddedTopic implements
			com.ellenor.allklips.common.model.topic.Topic {

		public static final Creator<Topic> CREATOR = new VideoTopicCreator();
		/**
		 * Five field keys: the four inherited values read by the getters below, plus the
		 * categories held here.
		 */
		private static final String[] declairedFields = new String[] {
			"_id", "name", "profile", "slug", "categories"
		};
		private String[] categories;

		Topic(Parcel in) {
			super(in);
			// Categories come after the parent's fields, which matches writeToParcel.
			categories = in.createStringArray();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.ellenor.allklips.common.model.klip.EmbeddedTopic#writeToParcel
		 * (android.os.Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeStringArray(categories);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getId()
		 */
		@Override
		public String getId() {
			return id;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getName()
		 */
		@Override
		public String getName() {
			return name;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getSlug()
		 */
		@Override
		public String getSlug() {
			return slug;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getThumbnail()
		 */
		@Override
		public String getThumbnail() {
			// The thumbnail is the profile value.
			return profile;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getCategories()
		 */
		@Override
		public String[] getCategories() {
			return categories;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.ellenor.allklips.common.model.topic.Topic#getPortraitImage()
		 */
		@Override
		public String getPortraitImage() {
			// This type carries no portrait image, and likewise no cover, aliases, description,
			// links, type displays, relations or accounts. Each of those getters returns null, and
			// callers must handle that.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getCoverImage()
		 */
		@Override
		public String getCoverImage() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getAliases()
		 */
		@Override
		public Alias[] getAliases() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.ellenor.allklips.common.model.topic.Topic#getDescription()
		 */
		@Override
		public String getDescription() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getWebLinks()
		 */
		@Override
		public WebLink[] getWebLinks() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.ellenor.allklips.common.model.topic.Topic#getTypeDisplays()
		 */
		@Override
		public String[] getTypeDisplays() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getRelations()
		 */
		@Override
		public Relation[] getRelations() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ellenor.allklips.common.model.topic.Topic#getAccounts()
		 */
		@Override
		public Account[] getAccounts() {
			return null;
		}

	}

}
