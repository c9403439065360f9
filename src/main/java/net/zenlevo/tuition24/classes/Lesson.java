/*
 * Serializable lesson with its order, schedule time, chapter, publish and subscription flags, and
 * view statistics; string conversion yields the name.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.util.Date;

public class Lesson implements Serializable{

	public int id;
	public int order_id;
	public Date scheduled_at;
	public String name;
	public Chapter chapter;
	public boolean published;
	public LessonSTAT lessonSTAT;

	public boolean subscription;

	@Override
	public String toString() {
		return name;
	}
}
