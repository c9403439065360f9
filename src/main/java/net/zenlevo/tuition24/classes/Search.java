package net.zenlevo.tuition24.classes;

import unnamed.Expose;
import unnamed.SerializedName;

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
