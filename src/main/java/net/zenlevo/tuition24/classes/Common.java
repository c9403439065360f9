/*
 * Minimal reply holding only a message and a numeric code.
 */
package net.zenlevo.tuition24.classes;

public class Common {

	public String message;

	public int code;

}
