/*
 * Upload reply with a message, a code and the savedpackets count the server reports.
 */
package net.zenlevo.tuition24.classes;

public class ApiDbUpload {

	public String message;

	public int code;

	public int savedpackets;

}
