/*
 * Gson-mapped account data: a balance plus a list of transactions, each with a reason, amount,
 * params, id, type and creation time.
 */
package net.zenlevo.tuition24.classes;

import java.util.ArrayList;
import java.util.Date;

import com.google.gson.annotations.Expose;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Account {

	@Expose
	@SerializedName("transactions")
	public ArrayList<Transaction> transactions = null;
	@Expose
	@SerializedName("balance")
	public Integer balance;

	public class Transaction {

		@Expose
		@SerializedName("reason")
		public String reason;
		@Expose
		@SerializedName("amount")
		public Integer amount;
		@Expose
		@SerializedName("params")
		public Integer params;
		@Expose
		@SerializedName("id")
		public Integer id;
		@Expose
		@SerializedName("type")
		public String type;
		@Expose
		@SerializedName("created_at")
		public Date created_at;

	}
	
	/**
	 * Serializes through Gson, so the output follows the Expose and SerializedName
	 * mappings.
	 */
	@Override
	public String toString() {
		// A plain new Gson() does not filter on Expose, so every non-transient field, including
		// the nested transactions, is written under its SerializedName key.
		return new Gson().toJson(this);
	}

}
