/*
 * Server reply to a forgotten-password request, with a message and a numeric code.
 */
package net.zenlevo.tuition24.classes;

public class ApiForgetPassword {

	public String message;

	public int code;

}
