/*
 * One search hit that may carry an institution, a classroom mapped onto Channel, or a course.
 */
package net.zenlevo.tuition24.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 * All the search detail
 * 
 */
public class Search {

	@Expose
	@SerializedName("institution")
	public Institute institution;
	@Expose
	@SerializedName("classroom")
	public Channel classroom;
	@Expose
	@SerializedName("course")
	public Courses course;

}
