/*
 * Venue is a place that is persisted in the VENUE table, serialized with Gson and passed around as
 * a Parcelable. Its coordinates, Foursquare id, address, distance and category are layered on top
 * of the fields from CheckinItem. The Parcel layout is the superclass fields first, then latitude,
 * longitude, Foursquare id, address, distance and category. Venue(Parcel) and writeToParcel must
 * keep this order, because fields are read purely by position. Equality and hashing use the
 * inherited fields plus address, category and Foursquare id.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VENUE")
public class Venue extends CheckinItem implements Parcelable {
	
	@DatabaseField
	private @Expose double latitude;
	@DatabaseField
	private @Expose double longitude;
	@DatabaseField(columnName = "foursquare_id")
	private @Expose String foursquareID = "";
	@DatabaseField(canBeNull = true)
	private @Expose String address;
	private int distance;
	@DatabaseField(canBeNull = true)
	private String category;
	
	public Venue() {
		
		super();
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Any reordering would assign values to the
	 * wrong fields.
	 */
	public Venue(Parcel in) {
		
		super(in);
		latitude = in.readDouble();
		longitude = in.readDouble();
		foursquareID = in.readString();
		address = in.readString();
		distance = in.readInt();
		category = in.readString();
	}
	
	public Venue(String name, String picturePath, double lat, double lon, String fsqId,
			String address, int distance, String category) {
		
		super(name, picturePath);
		latitude = lat;
		longitude = lon;
		foursquareID = fsqId;
		this.address = address;
		this.distance = distance;
		this.category = category;
	}
	
	/**
	 * Latitude and longitude stay 0.0, distance stays 0, and address and category stay null.
	 */
	public Venue(String name, String picturePath, String foursquareId) {
		
		super(name, picturePath);
		foursquareID = foursquareId;
	}
	
	public Venue(String uid, String serverID, String name,
			String picturePath, double lat, double lon, String fsqId,
			String address, int distance, String category) {
		
		super(uid, serverID, name, picturePath);
		this.latitude = lat;
		this.longitude = lon;
		this.foursquareID = fsqId;
		this.address = address;
		this.distance = distance;
		this.category = category;
	}
	
	/**
	 * Only the inherited fields and the checkins count are set, so the Foursquare id keeps its ""
	 * default.
	 */
	public Venue(String uid, String serverID, String name,
			String picturePath, int checkinsCount) {
		
		super(uid, serverID, name, picturePath, checkinsCount);
	}
	
	public Venue(String name, String picturePath, boolean isCustom) {
		
		super(name, picturePath, isCustom);
	}
	
	public double getLat() {
		
		return latitude;
	}
	
	public double getLon() {
		
		return longitude;
	}
	
	public String getFoursquareId() {
		
		return foursquareID;
	}
	
	public String getAddress() {
		
		return address;
	}
	
	public int getDistance() {
		
		return distance;
	}
	
	public String getCategory() {
		
		return category;
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	/**
	 * The superclass writes first, which matches super(in) being the first step when reading.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		super.writeToParcel(out, flags);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(foursquareID);
		out.writeString(address);
		out.writeInt(distance);
		out.writeString(category);
	}
	
	/**
	 * Android rebuilds a Venue from a Parcel through this creator, which delegates to
	 * Venue(Parcel).
	 */
	public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
		
		public Venue createFromParcel(Parcel in) {
			return new Venue(in);
		}
		
		public Venue[] newArray(int size) {
			return new Venue[size];
		}
	};
	
	/**
	 * Latitude, longitude and distance do not take part in this hash, as in equals.
	 */
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((foursquareID == null) ? 0 : foursquareID.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		// The superclass equals decides the inherited fields first. After that, only address,
		// category and Foursquare id are compared, and each null matches only another null.
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		Venue other = (Venue) obj;
		if (address == null) {
			if (other.address != null) return false;
		} else if (!address.equals(other.address)) return false;
		if (category == null) {
			if (other.category != null) return false;
		} else if (!category.equals(other.category)) return false;
		if (foursquareID == null) {
			if (other.foursquareID != null) return false;
		} else if (!foursquareID.equals(other.foursquareID)) return false;
		return true;
	}
	
	@Override
	public String toString() {
		
		return "Venue [latitude=" + latitude + ", longitude=" + longitude + ", foursquareID=" + foursquareID
				+ ", address=" + address + ", distance=" + distance + ", category=" + category + ", name=" + name
				+ ", selected=" + selected + ", deleted=" + deleted + ", picturePath=" + picturePath
				+ ", checkinsCount=" + checkinsCount + ", custom=" + custom + ", uid=" + uid + ", serverID="
				+ serverID + "]";
	}
}
