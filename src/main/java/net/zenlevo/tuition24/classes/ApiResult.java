/*
 * Generic server reply holding a message, a code and untyped data, plus nested login, schedule and
 * drawing shapes.
 */
package net.zenlevo.tuition24.classes;

import java.util.List;

public class ApiResult {

	public String message;

	public int code;

	public Object data;

	public static class Draw {
		public DrawData data;
		public long time;

		public Draw(byte[] data, long time) {
			this.data = new DrawData(data);
			this.time = time;
		}
	}

	public static class DrawData {

		public byte[] data;

		/**
		 * Only code in this package can construct it.
		 */
		DrawData(byte[] data) {
			this.data = data;
		}

	}
	
	public class Login{
		
		public String message;

		public int code;
		
		public String token;
		
		public User user ;
		
	}
	
	public class ScheduleAndChapters
	{
		public List<Lesson> schedule ;
		public List<Chapter> chapters ;
	}

	@Override
	public String toString() {
		// The parts are joined with no separators: code 200, message "OK" and null data give
		// "200OKnull".
		return code+message+data;
	}

}
