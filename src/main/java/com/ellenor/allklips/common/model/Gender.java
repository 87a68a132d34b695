/*
 * Lists the user genders and supplies a Gson adapter built on AbstractEnumAdapter, which is handed
 * UNSPECIFIED at construction.
 */
package com.ellenor.allklips.common.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.ellenor.allklips.common.util.AbstractEnumAdapter;

/**
 * User gender
 */
public enum Gender {
	MALE, FEMALE, UNSPECIFIED;

	public static final class GenderAdapter extends
			AbstractEnumAdapter<Gender> {

		public GenderAdapter() {
			super(Gender.class, UNSPECIFIED);
		}

		/**
		 * UNSPECIFIED becomes an empty string and the others their lowercase name, e.g. FEMALE
		 * gives "female".
		 */
		@Override
		protected final JsonElement createJson(Gender gender) {
			return new JsonPrimitive(gender.equals(UNSPECIFIED) ? "" : gender
					.name().toLowerCase());
		}
	}
}
