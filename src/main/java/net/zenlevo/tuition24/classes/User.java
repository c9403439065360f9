/*
 * Signed-in user profile whose private name, contact and type fields are read through getters.
 */
package net.zenlevo.tuition24.classes;

import net.zenlevo.tuition24.Global;

public class User {

	public int id = -11;

	private String name;

	private String username;

	private String email;

	private String phone;

	private String type;

	public String getType() {
		// An unset type falls back on Global.isTutor.
		if (type == null)
			return Global.isTutor ? "tutor" : "student";
		return type;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

}
