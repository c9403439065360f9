/*
 * Serializable chapter with its order and lessons; string conversion yields just the name.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.util.List;

public class Chapter implements Serializable {
	
	public int id;

	public int order_id;

	public String name;
	
	public List<Lesson> lessons ;

	@Override
	public String toString() {
		return name;
	}

	private static final long serialVersionUID = -7335606106007465672L;

}
