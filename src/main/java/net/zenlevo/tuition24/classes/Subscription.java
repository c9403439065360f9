/*
 * Serializable subscription with the lesson, device, user and expiry all held as strings.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;

public class Subscription implements Serializable{
	
	public String lesson_id;
	public String device_id;
	public String user_id;
	public String expires;

}
