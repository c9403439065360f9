/*
 * Serializable course record that builds CDN image URLs under media/courses/ and decides whether
 * the course is open.
 */
package net.zenlevo.tuition24.classes;

import android.text.TextUtils;

import java.io.Serializable;

import net.zenlevo.tuition24.Global;

/**
 * 
 * All the course detail
 * 
 */
public class Courses implements Serializable {

	private static final long serialVersionUID = 6578523451285158946L;

	public static final String DIR_MEDIA = "media/courses/";

	public int id;

	public String name;

	public String description;

	private String image = null;

	private String splash;

	public int institution_id;

	private String access;

	public String status = "";
	
	public String phone;
	
	public boolean my_course;

	public int order_id;

	public boolean isFreeAccess() {
		// Returns true when access equals free, ignoring case; failing that, true when status
		// equals active, ignoring case; a null or empty value counts as no match. For example,
		// access null with status ACTIVE gives true.
		if (access == null || TextUtils.isEmpty(access)
				|| !access.toLowerCase().equalsIgnoreCase("free"))
			if (status == null || TextUtils.isEmpty(status)
					|| !status.toLowerCase().equalsIgnoreCase("active"))
				return false;
		return true;
	}

	public void setFreeCourse() {
		this.status = "Free";
	}

	public String getImage() {
		return Global.cdnUrl + DIR_MEDIA + image;
	}

	public String getSplash() {
		return Global.cdnUrl + DIR_MEDIA + splash;
	}

}
