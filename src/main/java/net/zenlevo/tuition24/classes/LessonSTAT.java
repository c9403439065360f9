/*
 * Gson-mapped lesson statistics covering duration, views and students.
 */
package net.zenlevo.tuition24.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LessonSTAT {

	@Expose
	@SerializedName("totalDuration")
	private int totalDuration;
	@Expose
	@SerializedName("totalViews")
	public int totalViews;
	@Expose
	@SerializedName("totalStudents")
	public int totalStudents;

	public String getTotalDuration(){
		// The raw value stays private; integer division by 60000 drops the remainder, so 150000
		// gives "2".
		return String.valueOf(totalDuration / (1000*60));
	}

}
