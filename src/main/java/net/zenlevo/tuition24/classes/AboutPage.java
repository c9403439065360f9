/*
 * Holds About page content and builds each image URL by joining Global.cdnUrl, a caller-given
 * media directory and the stored file name.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;

import net.zenlevo.tuition24.Global;

/**
 * 
 * All the About page detail
 * 
 */
public class AboutPage implements Serializable {

	private static final long serialVersionUID = 6599514251254186346L;

	public int id;

	public String name;

	public boolean is_useurl;

	public String url;

	public String rich_description;

	private String splash;

	private String header_image;

	private String footer_image;

	/**
	 * Nothing is inserted between the three parts, so mediaDir needs its trailing slash, and a
	 * null file name turns into the text null.
	 */
	public String getFooterImage(String mediaDir) {
		return Global.cdnUrl + mediaDir + footer_image;
	}

	public String getHeaderImage(String mediaDir) {
		return Global.cdnUrl + mediaDir + header_image;
	}

	public String getSplashImage(String mediaDir) {
		return Global.cdnUrl + mediaDir + splash;
	}

}
