/*
 * Holds the state shared by items a check-in can refer to, such as actions: a name, a picture
 * path, a check-in count, a custom flag, and two UI flags for selection and deletion. Subclasses
 * call these constructors and chain onto this class's Parcel constructor and writeToParcel, which
 * place these fields after those of ServerObject. Identity for equals and hashCode rests only on
 * the name, the picture path and the custom flag.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

public abstract class CheckinItem extends ServerObject implements Parcelable {

	@Expose
	@DatabaseField
	protected String name = "";

	protected boolean selected;

	protected boolean deleted;

	@Expose
	@DatabaseField(columnName = "picture_path")
	protected String picturePath = "";

	@DatabaseField(columnName = "checkins_count")
	protected int checkinsCount;

	@DatabaseField
	protected boolean custom;

	public CheckinItem() {
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public int getCheckinCount() {
		return checkinsCount;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setCheckinsCount(int checkinsCount) {
		this.checkinsCount = checkinsCount;
	}

	public void incrementCheckinsCount() {
		this.checkinsCount++;
	}

	public CheckinItem(boolean custom) {
		super();
		this.custom = custom;
	}

	public CheckinItem(String name, String picturePath) {
		super();
		this.name = name;
		this.picturePath = picturePath;
	}

	public CheckinItem(String uid, String serverID, String name,
			String picturePath, int checkinsCount) {

		super(uid, serverID);
		this.name = name;
		this.picturePath = picturePath;
		this.checkinsCount = checkinsCount;
	}

	public CheckinItem(String uid, String serverID, String name,
			String picturePath) {

		super(uid, serverID);
		this.name = name;
		this.picturePath = picturePath;
	}

	public CheckinItem(String serverID, String name, String picturePath) {

		super(serverID);
		this.name = name;
		this.picturePath = picturePath;
	}

	public CheckinItem(String uid, String serverID, String name,
			boolean selected, boolean deleted, String picturePath,
			int checkinsCount, boolean custom) {
		super(uid, serverID);
		this.name = name;
		this.selected = selected;
		this.deleted = deleted;
		this.picturePath = picturePath;
		this.checkinsCount = checkinsCount;
		this.custom = custom;
	}

	public CheckinItem(String name, String picturePath, boolean custom) {
		super();
		this.name = name;
		this.picturePath = picturePath;
		this.custom = custom;
	}

	/**
	 * Reads in the order writeToParcel writes: name, picture path, selected, deleted, count,
	 * custom. Each boolean is an int where 1 means true.
	 */
	public CheckinItem(Parcel source) {
		super(source);
		name = source.readString();
		picturePath = source.readString();
		selected = source.readInt() == 1 ? true : false;
		deleted = source.readInt() == 1 ? true : false;
		checkinsCount = source.readInt();
		custom = source.readInt() == 1 ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(picturePath);
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(deleted ? 1 : 0);
		dest.writeInt(this.checkinsCount);
		dest.writeInt(custom ? 1 : 0);
	}

	/**
	 * Cuts names longer than 22 characters down to their first 22 plus "...", so a 30-character
	 * name becomes 25 characters. name must not be null here.
	 */
	public String getShortName() {
		if (name.length() > 22) {
			return name.substring(0, 22) + "...";
		} else {
			return name;
		}
	}

	@Override
	public String toString() {
		return "CheckinItem [name=" + name + ", selected=" + selected
				+ ", deleted=" + deleted + ", picturePath=" + picturePath
				+ ", checkinsCount=" + checkinsCount + ", custom=" + custom
				+ ", uid=" + uid + ", serverID=" + serverID + "]";
	}

	/**
	 * Uses the same three fields as equals, so equal items hash alike; custom adds 1231 when true
	 * and 1237 when false. Uid, server id, count and the UI flags are left out.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (custom ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((picturePath != null) ? picturePath.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of one subclass never equals an instance
		// of another, even with the same name and picture.
		if (getClass() != obj.getClass())
			return false;
		CheckinItem other = (CheckinItem) obj;
		if (custom != other.custom)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (picturePath == null) {
			if (other.picturePath != null)
				return false;
		} else if (!picturePath.equals(other.picturePath))
			return false;
		return true;
	}

}
