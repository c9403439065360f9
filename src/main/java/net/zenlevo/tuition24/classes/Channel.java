/*
 * Serializable classroom record that builds CDN image URLs under media/channels/ and answers
 * ownership questions from the signed-in state in Global. isMychannel combines Global.isTutor with
 * a local flag that subscribe and unSubscribe toggle, while isTutor compares tutor_id against the
 * current user's id.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;

import net.zenlevo.tuition24.Global;

import com.google.gson.Gson;

/**
 * 
 * All the channel detail
 * 
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 6578591253295487346L;

	public static final String DIR_MEDIA = "media/channels/";

	public int id;

	public String name;

	public String description;

	public String image;

	public String splash;

	public int institution_id;

	public String visibility;

	/**
	 * Defaults to the NO_PREVIEW value declared below; the other declared access values are
	 * FULL_ACCESS and CAN_PREVIEW.
	 */
	public String access = "NO_PREVIEW";

	public int tutor_id;

	/**
	 * Defaults to TUTOR; AUTO_APPROVE and COURSE are the other declared values.
	 */
	public String manage_student_by = TUTOR;

	public static final String TUTOR = "TUTOR";
	public static final String AUTO_APPROVE = "AUTO_APPROVE";
	public static final String COURSE = "COURSE";

	/*
	 * access parameters
	 */
	public static final String FULL_ACCESS = "FULL_ACCESS";

	public static final String CAN_PREVIEW = "CAN_PREVIEW";

	public static final String NO_PREVIEW = "NO_PREVIEW";

	/*
	 * Student status parameters
	 */
	public static final String REQUESTED = "REQUESTED";

	public static final String ACTIVE = "ACTIVE";

	public static final String SUSPENDED = "SUSPENDED";

	public static final String EXPIRED = "EXPIRED";

	public static final String UNSUBSCRIBED = "UNSUBSCRIBED";

	public static final String REJECTED = "REJECTED";

	public static final String FREE = "FREE";

	/**
	 * Empty until set; the upper-case constants from REQUESTED to FREE are the declared status
	 * values, and they differ in case from those in Join.
	 */
	public String status = "";

	public int department_id;

	public int order_id;

	public int price_lesson;

	public int price_subscribe;

	public Lesson lesson;

	public String subjects;

	/**
	 * Set by subscribe() and cleared by unSubscribe()
	 * */
	private boolean my_channel;

	/**
	 * Always true for a tutor, otherwise true when subscribed
	 * */
	public boolean isMychannel() {
		return Global.isTutor || my_channel;
	}

	/**
	 * Logged in user is tutor then its his channel which he is tutoring
	 * */
	public boolean isTutor() {
		// Needs a signed-in user whose type is exactly tutor and whose id equals tutor_id.
		// User.getType falls back on Global.isTutor when the user's type is unset.
		return Global.getCurrentUser() != null
				&& Global.getCurrentUser().getType().equals("tutor")
				&& tutor_id == Global.getCurrentUser().id;
	}

	public void subscribe() {
		my_channel = true;
	}

	public void unSubscribe() {
		my_channel = false;
	}

	public String getName() {
		return name;
	}

	public String getGrade() {
		return name;
	}

	public String getImage() {
		return Global.cdnUrl + DIR_MEDIA + image;
	}

	/**
	 * Always concatenates, so a missing splash still yields a URL ending in null; getSplashUrl
	 * returns an empty string in that case instead.
	 */
	public String getSplash() {
		return Global.cdnUrl + DIR_MEDIA + splash;
	}

	public String getSplashUrl() {
		if (splash == null || splash.equals(""))
			return "";
		return Global.cdnUrl + DIR_MEDIA + splash;
	}

	public String getImageUrl() {
		return Global.cdnUrl + DIR_MEDIA + image;
	}

	public boolean equals(Channel chnl) {
		// Matches on id alone, whatever the other fields hold.
		return this.id == chnl.id;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
