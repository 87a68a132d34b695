/*
 * Carries the fields of a user profile update: ProfileEditor fills the profile fields,
 * PhotoUploadCallback the photos, and SettingsEditor the settings.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.annotation.TypeMarker;
import com.ellenor.allklips.common.model.Gender;
import com.ellenor.allklips.common.model.Settings;

import java.util.Date;

@TypeMarker 
public final class ProfileUpdate {
	
	public String displayName;
	public Date birthdate;
	public Gender gender;
	public String salutation;
	public String[] photos;
	public Settings settings;

}
