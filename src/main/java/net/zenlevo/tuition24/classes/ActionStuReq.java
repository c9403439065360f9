/*
 * Serializable record of a student's request for a channel, with ids, start and expiry dates,
 * status text and timestamps.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.util.Date;

public class ActionStuReq  implements  Serializable  {
	
	public int id;
	public int user_id;
	public int channel_id;
	public Date starts_at;
	public Date expires_at;
	public String status;
	public Date created_at;
	public Date updated_at;

}
