/*
 * Gson-mapped viewing record that ties a student, device and lesson to a duration, a location and
 * start and end times. The times stay private and reach callers only as text from getStartTime and
 * getEndTime. Both use a US-locale formatter created by the no-argument constructor, which Gson
 * uses when parsing.
 */
package net.zenlevo.tuition24.classes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class STAT {
	
	@Expose
	@SerializedName("_id")
	public String id;
	@Expose
	@SerializedName("location")
	public Location location;
	@Expose
	@SerializedName("duration")
	public Integer duration;
	@Expose
	@SerializedName("device_id")
	public String deviceId;
	@Expose
	@SerializedName("end_time")
	private Date endTime;
	@Expose
	@SerializedName("start_time")
	private Date startTime;
	@Expose
	@SerializedName("lesson_id")
	public Integer lessonId;
	@Expose
	@SerializedName("lesson")
	public LessonName lesson;
	@Expose
	@SerializedName("student_id")
	public Integer studentId;

	private SimpleDateFormat simpleDateFormat;

	final String format = "MMM dd,yyyy HH:mm";

	public STAT() {
		simpleDateFormat = new SimpleDateFormat(format, Locale.US);
	}

	public String getEndTime() {
		return simpleDateFormat.format(endTime);
	}

	public String getStartTime() {
		return simpleDateFormat.format(startTime);
	}

	public class Location {

		/**
		 * Coordinates arrive as a list of floats alongside a type string.
		 */
		@Expose
		@SerializedName("coordinates")
		public List<Float> coordinates = null;
		@Expose
		@SerializedName("type")
		public String type;

	}

	public class LessonName {

		@Expose
		@SerializedName("name")
		public String name;
		@Expose
		@SerializedName("id")
		public String id;

	}

}
