/*
 * Reply to a verification resend, where code is held as text rather than a number.
 */
package net.zenlevo.tuition24.classes;

public class ResendVerfication {
	
	public String message;
	public String code;

}
