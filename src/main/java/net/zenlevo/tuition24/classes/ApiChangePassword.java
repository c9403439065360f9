/*
 * Server reply to a password change, carrying a message and a numeric code.
 */
package net.zenlevo.tuition24.classes;

public class ApiChangePassword {

	public String message;

	public int code;

}
