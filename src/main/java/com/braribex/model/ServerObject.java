/*
 * ServerObject is the base for models that are stored with OrmLite, serialized with Gson and
 * passed between Android components as Parcelables. Each object carries a local UUID and a server
 * id. The two fields are written to a Parcel as the uid, as a nullable string, followed by the
 * server id. Subclasses call super.writeToParcel first and super(Parcel) first, so their own
 * fields follow these two in the same order.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

public abstract class ServerObject implements Parcelable {

	/**
	 * Every new instance gets a fresh random UUID unless a constructor or setUID replaces it. As a
	 * result, two objects built separately with the same server id are not equal.
	 */
	@DatabaseField(generatedId = true)
	protected @Expose UUID uid = UUID.randomUUID();
	@DatabaseField(columnName = "server_id")
	protected @Expose @SerializedName("id") String serverID = "";
	
	public ServerObject() {
	}
	
	public ServerObject(Parcel in) {
		
		// The uid was written with writeValue so that null survives. A null string is therefore
		// restored as a null uid instead of being passed to UUID.fromString.
		String temp = (String) in.readValue(String.class.getClassLoader());
		uid = (temp == null) ? null : UUID.fromString(temp);
		serverID = in.readString();
	}
	
	public ServerObject(String serverID) {
		
		this.serverID = serverID;
	}
	
	public ServerObject(String uid, String serverID) {
		
		this.uid = UUID.fromString(uid);
		this.serverID = serverID;
	}
	
	public String getUID() {
		
		return uid.toString();
	}
	
	public String getServerID() {
		
		return serverID;
	}
	
	public void setUID(String id) {
		
		uid = UUID.fromString(id);
	}
	
	public void setServerID(String id) {
		
		serverID = id;
	}
	
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serverID == null) ? 0 : serverID.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		if (obj == null) return false;
		// Equality needs the same runtime class plus equal server id and uid. A null field matches
		// only another null field.
		if (getClass() != obj.getClass()) return false;
		ServerObject other = (ServerObject) obj;
		if (serverID == null) {
			if (other.serverID != null) return false;
		} else if (!serverID.equals(other.serverID)) return false;
		if (uid == null) {
			if (other.uid != null) return false;
		} else if (!uid.equals(other.uid)) return false;
		return true;
	}
	
	@Override
	public String toString() {
		
		return "ServerObject [uid=" + uid + ", serverID=" + serverID + "]";
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeValue( (uid == null) ? null : uid.toString() );
		out.writeString(serverID);
	}
}
