package net.zenlevo.tuition24.classes;

import com.google.gson.Gson;

/**
 * A phone contact sent with the sign-up. Each one goes as a "contacts" form field, whose value is
 * toString(): the JSON object {"name": ..., "phone": ...}.
 */
public class Contact {

	public String name;

	public String phone;

	public Contact(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
