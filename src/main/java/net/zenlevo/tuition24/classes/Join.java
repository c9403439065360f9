/*
 * Serializable membership of a user in a channel, with start, expiry, status and timestamps.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.util.Date;

public class Join implements Serializable{

	private static final long serialVersionUID = 6578591253295598457L;

	/**
	 * These values are lower case, so a case-sensitive comparison never matches Channel's
	 * upper-case REQUESTED and ACTIVE.
	 */
	public static final String REQUESTED = "requested";
	public static final String ACTIVE = "active";
	
	public int id;
	
	public int user_id;
	
	public int channel_id;
	
	public Date starts_at;
	
	public Date expires_at;
	
	public String status;
	
	public Date created_at;
	
	public Date updated_at;

}
