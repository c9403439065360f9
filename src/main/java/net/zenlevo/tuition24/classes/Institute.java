/*
 * Serializable institution record that builds CDN image URLs under media/institutions/ and reports
 * whether access is free.
 */
package net.zenlevo.tuition24.classes;

import android.text.TextUtils;

import java.io.Serializable;

import net.zenlevo.tuition24.Global;

/**
 * 
 * All the institution detail
 * 
 */
public class Institute implements Serializable {

	private static final long serialVersionUID = 6578591451285157346L;

	public static final String DIR_MEDIA = "media/institutions/";

	public int id;

	public String name;

	public String description;

	private String image = null;

	private String splash;
	
	public String email;

	public boolean my_institution;

	public String status;

	public String visibility;

	public String access;
	
	public String username;

	public String phone;

	public boolean is_superadmin;

	public int order_id;
	
	public boolean isFreeAccess() {
		// Only access matters here: it returns true when access equals Free, ignoring case. Null
		// or empty gives false, and unlike Courses, status is never consulted.
		return (access != null && !TextUtils.isEmpty(access) && access
				.equalsIgnoreCase("Free"));
	}

	public String getImage() {
		// A null image joins into the URL as the text null.
		return Global.cdnUrl + DIR_MEDIA + image;
	}

	public String getSplash() {
		return Global.cdnUrl + DIR_MEDIA + splash;
	}

}
