/*
 * Holds a user's profile as decoded from JSON by Gson, and passes it between Android components
 * through a Parcel. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them: id, names, dates, photos, email, gender, birthdate, salutation, a verification
 * byte, the counts, settings, accounts, then subscriptions. Nested Settings, Account and
 * Subscription objects travel as Parcelables. equalsIdentity compares only id, uniqueId, email and
 * created, while equals checks every other field too and hashCode mixes in all of them.
 */
package com.ellenor.allklips.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ParcelUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Comprehensive information for a user.
 */
public class User implements Parcelable {

	/**
	 * JSON keys: "_id" fills id, "username" uniqueId, "subscribes" subscriptions, "n_klips"
	 * nKlips, "n_loves" nLoves.
	 */
	@SerializedName("_id")
	public String id;

	public String displayName;
	public String name;
	@SerializedName("username")
	public String uniqueId;
	public Date updated;
	public Date created;
	public Account[] accounts;

	@SerializedName("subscribes")
	public Set<Subscription> subscriptions;
	public String[] photos;
	public String email;
	public Gender gender;
	public Date birthdate;
	public String salutation;
	// null or false means the user is verified
	public Boolean unverified;
	public Settings settings;

	@SerializedName("n_klips")
	public int nKlips = 0;
	@SerializedName("n_loves")
	public int nLoves = 0;

	public User() {
	}

	/**
	 * Copies field by field: accounts and photos get new arrays holding the same elements, and
	 * settings gets a new Settings, but the subscriptions set and the Date objects are shared with
	 * origin, so changing them in place affects both users; origin must not be null.
	 */
	public User(User origin) {
		this.id = origin.id;
		this.displayName = origin.displayName;
		this.name = origin.name;
		this.uniqueId = origin.uniqueId;
		this.updated = origin.updated;
		this.created = origin.created;
		this.accounts = origin.accounts == null ? null : Arrays.copyOf(
				origin.accounts, origin.accounts.length);
		this.subscriptions = origin.subscriptions;
		this.photos = origin.photos == null ? null : Arrays.copyOf(
				origin.photos, origin.photos.length);
		this.email = origin.email;
		this.gender = origin.gender;
		this.birthdate = origin.birthdate;
		this.salutation = origin.salutation;
		this.unverified = origin.unverified;
		this.nKlips = origin.nKlips;
		this.nLoves = origin.nLoves;
		this.settings = origin.settings == null ? null : new Settings(
				origin.settings);
	}

	public boolean isVerified() {
		return this.unverified == null || this.unverified == false;
	}

	/**
	 * Falls back from displayName to name to uniqueId, e.g. displayName null and name "Ann" gives
	 * "Ann"; with all three null it returns null.
	 */
	public String getDisplayableName() {
		return this.displayName != null ? this.displayName
				: this.name != null ? this.name : this.uniqueId;
	}

	@Override
	public String toString() {
		// Uses displayName even when it is null, giving text such as "null (ann01)".
		return this.displayName + " (" + this.uniqueId + ")";
	}

	// ------------------------------------------------------------------------
	// Parcelable Interface Overriding Methods
	// ------------------------------------------------------------------------
	public static final Parcelable.Creator<User> CREATOR = new UserCreator();

	User(Parcel src) {
		this.id = src.readString();
		this.displayName = src.readString();
		this.name = src.readString();
		this.uniqueId = src.readString();
		this.updated = ParcelUtils.readDate(src);
		this.created = ParcelUtils.readDate(src);
		this.photos = src.createStringArray();
		this.email = src.readString();
		// A gender string that StringUtils.isEmpty accepts, as written for a null gender, yields
		// null; any other value must match a Gender constant name, or Enum.valueOf throws
		// IllegalArgumentException.
		String gender = src.readString();
		this.gender = StringUtils.isEmpty(gender) ? null : Enum.valueOf(
				Gender.class, gender);
		this.birthdate = ParcelUtils.readDate(src);
		this.salutation = src.readString();
		// A negative byte stands for null
		byte unverified = src.readByte();
		// Only 1 maps to true; 0 or any other nonnegative byte gives false, and a negative byte
		// leaves unverified at null.
		if (unverified >= 0) {
			this.unverified = unverified == 1;
		}
		this.nKlips = src.readInt();
		this.nLoves = src.readInt();

		// The app's class loader lets readParcelable and readParcelableArray find the Settings,
		// Account and Subscription classes and their CREATOR fields.
		ClassLoader currentAppClassLoader = User.class.getClassLoader();
		this.settings = src.readParcelable(currentAppClassLoader);
		Parcelable[] parcelables = null;
		parcelables = src.readParcelableArray(currentAppClassLoader);
		// A null accounts array written by writeToParcel reads back as null, so accounts stays
		// null.
		if (parcelables != null) {
			this.accounts = ObjectUtils.copyArray(parcelables, new Account[parcelables.length]);
		}
		parcelables = src.readParcelableArray(currentAppClassLoader);
		if (parcelables != null) {
			Subscription[] subscriptions = ObjectUtils.copyArray(parcelables,
					new Subscription[parcelables.length]);
			// Subscriptions with the same topicId collapse into one set entry, since Subscription
			// equality uses topicId only.
			if (subscriptions == null) {
				this.subscriptions = new HashSet<Subscription>();
			} else {
				this.subscriptions = new HashSet<Subscription>(
						Arrays.asList(subscriptions));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.displayName);
		dest.writeString(this.name);
		dest.writeString(this.uniqueId);
		ParcelUtils.writeDate(dest, this.updated);
		ParcelUtils.writeDate(dest, this.created);
		dest.writeStringArray(this.photos);
		dest.writeString(this.email);
		// Writes the constant name, e.g. FEMALE, which the Parcel constructor turns back with
		// Enum.valueOf; a null gender is written as a null string.
		dest.writeString(this.gender == null ? null : this.gender.name());
		ParcelUtils.writeDate(dest, this.birthdate);
		dest.writeString(this.salutation);
		// -1 encodes null, 1 true and 0 false
		dest.writeByte((this.unverified == null) ? -1
				: (byte) (this.unverified ? 1 : 0));
		dest.writeInt(this.nKlips);
		dest.writeInt(this.nLoves);
		dest.writeParcelable(this.settings, flags);
		dest.writeParcelableArray(this.accounts, flags);
		// Replaces a null set with an empty one on this object before writing, so a round trip
		// through a Parcel always yields a non-null, possibly empty, subscriptions set.
		if (this.subscriptions == null) {
			this.subscriptions = new HashSet<Subscription>();
		}
		dest.writeParcelableArray(this.subscriptions
				.toArray(new Subscription[this.subscriptions.size()]), flags);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		User user = (User) o;
		// Identity fields are checked first; the remaining checks compare arrays element by
		// element, and dates, settings and subscriptions with null-safe equals.
		if (!this.equalsIdentity(user)) {
			return false;
		}
		if (nKlips != user.nKlips) {
			return false;
		}
		if (nLoves != user.nLoves) {
			return false;
		}
		if (gender != user.gender) {
			return false;
		}
		if (!Arrays.equals(photos, user.photos)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(this.name, user.name)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(displayName, user.displayName)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(birthdate, user.birthdate)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(salutation, user.salutation)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(settings, user.settings)) {
			return false;
		}
		if (!Arrays.equals(accounts, user.accounts)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(updated, user.updated)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(subscriptions, user.subscriptions)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(unverified, user.unverified)) {
			return false;
		}

		return true;
	}

	/**
	 * Compares only id, uniqueId, email and created, each null-safe, so two snapshots of one user
	 * with different counts or names still match here; user must not be null.
	 */
	public boolean equalsIdentity(User user) {
		if (!ObjectUtils.equalsNullSafe(id, user.id)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(uniqueId, user.uniqueId)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(email, user.email)) {
			return false;
		}
		if (!ObjectUtils.equalsNullSafe(created, user.created)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines every field with the usual multiply-by-31 scheme; with every reference field
		// null and both counts zero, the result stays 0.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
		result = 31 * result + (updated != null ? updated.hashCode() : 0);
		result = 31 * result + (created != null ? created.hashCode() : 0);
		result = 31 * result + (accounts != null ? Arrays.hashCode(accounts) : 0);
		result = 31 * result + (subscriptions != null ? subscriptions.hashCode() : 0);
		result = 31 * result + (photos != null ? Arrays.hashCode(photos) : 0);
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result + (gender != null ? gender.hashCode() : 0);
		result = 31 * result + (birthdate != null ? birthdate.hashCode() : 0);
		result = 31 * result + (salutation != null ? salutation.hashCode() : 0);
		result = 31 * result + (settings != null ? settings.hashCode() : 0);
		result = 31 * result + (unverified != null ? unverified.hashCode() : 0);
		result = 31 * result + nKlips;
		result = 31 * result + nLoves;
		return result;
	}
}
