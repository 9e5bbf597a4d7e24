/*
 * Models a single check-in: a time, an energy and an emotion score, an optional comment and photo,
 * the people, actions and venue it involves, and flags for publishing, sharing and upload state.
 * Scalar fields map to columns of the CHECKIN table, and the exposed fields go to JSON through
 * Gson. The whole object travels between components as a Parcelable whose read order mirrors
 * writeToParcel. Latitude and longitude are never set directly; they are copied from the venue
 * whenever one is given. The mood value and the text description are computed from the two scores.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "CHECKIN")
public class Checkin extends ServerObject implements Parcelable {

	public static final Parcelable.Creator<Checkin> CREATOR = new Parcelable.Creator<Checkin>() {

		@Override
		public Checkin[] newArray(int size) {
			return new Checkin[size];
		}

		@Override
		public Checkin createFromParcel(Parcel source) {
			return new Checkin(source);
		}

	};

	@Expose
	@DatabaseField(columnName = "photo_path")
	protected String photoPath;

	@Expose
	@DatabaseField(columnName = "owner_comment")
	protected String ownerComment;

	@Expose
	@DatabaseField
	protected long time;

	/**
	 * Persons, actions and venue have no column in CHECKIN; the CheckinRelation rows pair a
	 * checkin uid with an element uid typed PERSON, ACTION or VENUE. The lists start empty so the
	 * parcel constructor has lists to fill.
	 */
	@Expose
	protected List<Person> persons = new ArrayList<Person>();

	@Expose
	protected List<Action> actions = new ArrayList<Action>();

	@Expose
	protected Venue venue = null;

	@DatabaseField(columnName = "uploaded")
	private boolean isUploaded;

	@Expose
	@DatabaseField
	protected int energy;

	@Expose
	@DatabaseField
	protected int emotion;

	@Expose
	@DatabaseField(columnName = "is_public")
	protected boolean isPublic = true;

	@DatabaseField(columnName = "share_facebook")
	private boolean shareInFacebook;

	@DatabaseField(columnName = "share_twitter")
	private boolean shareInTwitter;

	/**
	 * Exposed to JSON but neither stored nor parcelled; the constructors and setVenue fill it from
	 * the venue's coordinates, and it stays 0.0 when no venue was given.
	 */
	@Expose
	private double latitude;

	@Expose
	private double longitude;

	public Checkin() {
	}

	public Checkin(int emotion, int energy, long time) {
		this.emotion = emotion;
		this.energy = energy;
		this.time = time;
	}

	/**
	 * Field initializers run after super(source) returns, so persons and actions already hold
	 * empty lists for readTypedList to fill. Booleans arrive as ints, where 1 means true and any
	 * other value means false.
	 */
	public Checkin(Parcel source) {
		super(source);
		photoPath = source.readString();
		ownerComment = source.readString();
		time = source.readLong();
		source.readTypedList(persons, Person.CREATOR);
		source.readTypedList(actions, Action.CREATOR);
		venue = source.readParcelable(Venue.class.getClassLoader());
		energy = source.readInt();
		emotion = source.readInt();
		isUploaded = source.readInt() == 1 ? true : false;
		isPublic = source.readInt() == 1 ? true : false;
		shareInFacebook = source.readInt() == 1 ? true : false;
		shareInTwitter = source.readInt() == 1 ? true : false;
		// Coordinates are not in the parcel, so they are derived again from the restored venue.
		if (venue != null) {
			latitude = venue.getLat();
			longitude = venue.getLon();
		}
	}

	/**
	 * Copies field by field, but the two lists and the venue are shared by reference, so adding a
	 * person to one check-in's list also shows up in the copy.
	 */
	public Checkin(Checkin source) {
		this.uid = source.uid;
		this.serverID = source.serverID;
		this.photoPath = source.photoPath;
		this.ownerComment = source.ownerComment;
		this.time = source.time;
		this.persons = source.persons;
		this.actions = source.actions;
		this.venue = source.venue;
		this.energy = source.energy;
		this.emotion = source.emotion;
		this.isUploaded = source.isUploaded;
		this.isPublic = source.isPublic;
		this.shareInFacebook = source.shareInFacebook;
		this.shareInTwitter = source.shareInTwitter;
		// A venue marked deleted contributes no coordinates, which leaves both at 0.0.
		if (source.venue != null && !source.venue.isDeleted()) {
			latitude = source.venue.getLat();
			longitude = source.venue.getLon();
		}
	}

	public Checkin(String serverID, String comment, long time,
			List<Person> persons, List<Action> actions, Venue venue,
			int energy, int emotion, boolean isUploaded, boolean isPublic) {
		super(serverID);
		this.ownerComment = comment;
		this.time = time;
		this.persons = persons;
		this.actions = actions;
		this.venue = venue;
		this.energy = energy;
		this.emotion = emotion;
		this.isUploaded = isUploaded;
		this.isPublic = isPublic;
		if (venue != null && !venue.isDeleted()) {
			latitude = venue.getLat();
			longitude = venue.getLon();
		}
	}

	public Checkin(String serverID, String comment, long time,
			List<Person> persons, List<Action> actions, Venue venue,
			int energy, int emotion, boolean isPublic, String photoPath) {
		super(serverID);
		this.ownerComment = comment;
		this.time = time;
		this.persons = persons;
		this.actions = actions;
		this.venue = venue;
		this.energy = energy;
		this.emotion = emotion;
		this.isPublic = isPublic;
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getComment() {
		return ownerComment;
	}

	/**
	 * Weights emotion more heavily than energy: energy 2 with emotion -1 gives 0.6 - 0.7 = -0.1,
	 * and scores of 3 and 3 give 3.0.
	 */
	public double getMood() {
		return energy * 0.3 + emotion * 0.7;
	}

	public long getTime() {
		return time;
	}

	public List<Person> getPersons() {
		return persons;
	}

	public List<Action> getActions() {
		return actions;
	}

	public Venue getVenue() {
		return venue;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public int getEnergy() {
		return energy;
	}

	public int getEmotion() {
		return emotion;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean isShareInFacebook() {
		return shareInFacebook;
	}

	public boolean isShareInTwitter() {
		return shareInTwitter;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setComment(String comment) {
		this.ownerComment = comment;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * Keeps the coordinates in step with the new venue; passing null leaves the previous
	 * coordinates in place.
	 */
	public void setVenue(Venue venue) {
		this.venue = venue;
		if (venue != null) {
			latitude = venue.getLat();
			longitude = venue.getLon();
		}
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void setShareInFacebook(boolean shareInFacebook) {
		this.shareInFacebook = shareInFacebook;
	}

	public void setShareInTwitter(boolean shareInTwitter) {
		this.shareInTwitter = shareInTwitter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor exactly, so a new field has to be added at
	 * the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(photoPath);
		dest.writeString(ownerComment);
		dest.writeLong(time);
		dest.writeTypedList(getPersons());
		dest.writeTypedList(getActions());
		// writeParcelable also records a null venue, so the reader gets null back.
		dest.writeParcelable(venue, 0);
		dest.writeInt(energy);
		dest.writeInt(emotion);
		dest.writeInt(isUploaded ? 1 : 0);
		dest.writeInt(isPublic ? 1 : 0);
		dest.writeInt(shareInFacebook ? 1 : 0);
		dest.writeInt(shareInTwitter ? 1 : 0);
	}

	@Override
	public String toString() {
		return "Checkin [photoPath=" + photoPath + ", ownerComment="
				+ ownerComment + ", time=" + time + ", persons=" + persons
				+ ", actions=" + actions + ", venue=" + venue
				+ ", isUploaded=" + isUploaded + ", energy=" + energy
				+ ", emotion=" + emotion + ", isPublic=" + isPublic
				+ ", shareInFacebook=" + shareInFacebook + ", shareInTwitter="
				+ shareInTwitter + ", latitude=" + latitude + ", longitude="
				+ longitude + ", uid=" + uid + ", serverID=" + serverID + "]";
	}

	public String getEnergyAndEmotionStringDescription() {
		StringBuilder s = new StringBuilder();
		s.append("I feel ");
		switch (emotion) {
		case -3:
			s.append("awful ");
			break;
		case -2:
			s.append("depressed ");
			break;
		case -1:
			s.append("upset ");
			break;
		case 0:
			s.append("OK ");
			break;
		case 1:
			s.append("good ");
			break;
		case 2:
			s.append("great ");
			break;
		case 3:
			s.append("excited ");
			break;
		}
		s.append("and I am ");
		switch (energy) {
		case -3:
			s.append("quite tired ");
			break;
		case -2:
			s.append("tired ");
			break;
		case -1:
			s.append("relaxed ");
			break;
		case 0:
			s.append("calm ");
			break;
		case 1:
			s.append("active ");
			break;
		case 2:
			s.append("energetic ");
			break;
		case 3:
			s.append("quite energetic ");
			break;
		}
		return s.toString();
	}
}
