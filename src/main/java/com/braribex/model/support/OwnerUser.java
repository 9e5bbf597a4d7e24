/*
 * OwnerUser is a Parcelable snapshot of a user's name, picture path and server id, with the uid
 * inherited from ServerObject. The Parcel layout is the ServerObject fields first, then the name,
 * then the picture path. The constructor that reads a Parcel and writeToParcel must keep that
 * order.
 */
package com.braribex.model.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.braribex.model.InflowUser;
import com.braribex.model.ServerObject;

public class OwnerUser extends ServerObject implements Parcelable {
	
	private @Expose String name;
	private @Expose String picturePath;
	
	/**
	 * Copies the name, picture path and server id from the user. The uid stays a fresh random
	 * UUID, so two snapshots of one user are not equal.
	 */
	public OwnerUser(InflowUser user) {
		
		this.name = user.getName();
		this.picturePath = user.getPicturePath();
		this.serverID = user.getServerID();
	}
	
	public OwnerUser(String serverID) {
		
		super(serverID);
	}
	
	public OwnerUser(Parcel in) {
		
		super(in);
		name = in.readString();
		picturePath = in.readString();
	}
	
	public String getPicturePath() {
		
		return picturePath;
	}
	
	public String getName() {
		
		return name;
	}
	
	/**
	 * The name must not be null. For example, "Alpha Beta Gamma" gives "Alpha B.". A double space
	 * in "Alpha  Beta" splits to an empty second part, so the full name is returned.
	 */
	public String getShortName() {
		
		String[] splitName = name.split(" ");
		// a single-word name has no last name to abbreviate
		if (splitName.length < 2 || splitName[1].isEmpty()) {
			return name;
		}
		return String.format("%s %s.", splitName[0], splitName[1].charAt(0));
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		super.writeToParcel(out, flags);
		out.writeString(name);
		out.writeString(picturePath);
	}
	
	public static final Parcelable.Creator<OwnerUser> CREATOR = new Parcelable.Creator<OwnerUser>() {
		
		public OwnerUser createFromParcel(Parcel in) {
			return new OwnerUser(in);
		}
		
		public OwnerUser[] newArray(int size) {
			return new OwnerUser[size];
		}
	};
	
	@Override
	public String toString() {
		
		return "OwnerUser [name=" + name + ", picturePath=" + picturePath + ", uid=" + uid + ", serverID="
				+ serverID + "]";
	}
	
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((picturePath == null) ? 0 : picturePath.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		// The superclass equals checks the uid and server id. The name and picture path must then
		// match, and each null matches only another null.
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		OwnerUser other = (OwnerUser) obj;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (picturePath == null) {
			if (other.picturePath != null) return false;
		} else if (!picturePath.equals(other.picturePath)) return false;
		return true;
	}
}
