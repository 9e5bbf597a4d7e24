/*
 * Defines an action that a check-in can carry. It is stored as a row of the ACTION table through
 * ORMLite, sent and read as JSON through Gson, and passed between Android components as a
 * Parcelable. It adds a string code and two timestamps to the name, picture and count fields it
 * inherits from CheckinItem. Equality and hashing extend the inherited ones with that code, and
 * parcelling writes the inherited fields first and the code after them.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ACTION")
public class Action extends CheckinItem implements Parcelable {

	/**
	 * Rebuilds an Action by delegating to the Parcel constructor, which must read fields in the
	 * order writeToParcel writes them.
	 */
	public final static Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {

		@Override
		public Action[] newArray(int size) {
			return new Action[size];
		}

		@Override
		public Action createFromParcel(Parcel source) {
			return new Action(source);
		}
	};

	@DatabaseField
	private long changed;

	@DatabaseField
	private long created;

	/**
	 * Read from the JSON key "code" and kept in the action_id column; it starts as "" so
	 * constructors that skip it leave an empty string rather than null.
	 */
	@SerializedName("code")
	@DatabaseField(columnName = "action_id")
	@Expose
	private String actionID = "";

	public Action() {
	}

	public String getActionId() {
		return actionID;
	}

	/**
	 * Reads the CheckinItem fields first and the code last, mirroring writeToParcel; changed and
	 * created are not written to the parcel, so they stay 0 after a round trip.
	 */
	public Action(Parcel source) {
		super(source);
		actionID = source.readString();

	}

	public Action(String uid, String serverID, String name, String picturePath,
			String actionID) {
		super(uid, serverID, name, picturePath);
		this.actionID = actionID;
	}

	public Action(String name, String picturePath) {
		super(name, picturePath);
	}

	public Action(String uid, String serverID, String name, String picturePath,
			int checkinsCount) {
		super(uid, serverID, name, picturePath, checkinsCount);
	}

	public Action(String name, String picturePath, String actionID,
			boolean custom) {
		super(name, picturePath, custom);
		this.actionID = actionID;
	}

	public Action(String name, String picturePath, boolean custom) {
		super(name, picturePath, custom);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(actionID);
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getChanged() {
		return changed;
	}

	public void setChanged(long changed) {
		this.changed = changed;
	}

	/**
	 * Mixes the code into the parent hash: a parent hash h with a null code gives 31*h, and a
	 * non-null code adds its String hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((actionID == null) ? 0 : actionID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Action other = (Action) obj;
		if (actionID == null) {
			if (other.actionID != null)
				return false;
		} else if (!actionID.equals(other.actionID))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Action [actionID=" + actionID + ", name=" + name
				+ ", selected=" + selected + ", deleted=" + deleted
				+ ", picturePath=" + picturePath + ", checkinsCount="
				+ checkinsCount + ", custom=" + custom + ", uid=" + uid
				+ ", serverID=" + serverID + "]";
	}
}
