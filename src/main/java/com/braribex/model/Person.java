/*
 * Represents a person tied to a check-in, stored in the ORMLite PERSON table, serialized by Gson,
 * and passed in a Parcel. It adds a Facebook ID and an alone flag to CheckinItem. The constructors
 * that take a server ID without an explicit flag set alone to true. getShortName and
 * getPersonsCheckinsCount both depend on that flag.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.braribex.util.PhotoUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PERSON")
public class Person extends CheckinItem implements Parcelable {

    /**
     * Defaults to an empty string, which is why it can still be null only when one of the
     * constructors sets it that way.
     */
    @Expose
    @DatabaseField(columnName = "facebook_id")
    protected String facebookID = "";
    /**
     * In JSON this appears as "isAlone", while the field and the column are named alone.
     */
    @Expose
    @SerializedName("isAlone")
    @DatabaseField
    protected boolean alone;

    public Person() {

    }

    /**
     * Reads the superclass part first, then the fields in the order writeToParcel writes them.
     */
    public Person(Parcel source) {
        super(source);
        facebookID = source.readString();
        alone = (source.readInt() == 1) ? true : false;
    }

    public Person(String fbId) {
        this.facebookID = fbId;
    }

    public Person(String name, String picturePath, boolean custom) {
        super(name, picturePath, custom);
    }

    public Person(String name, String picturePath, String facebookID, boolean alone) {
        super(name, picturePath);
        this.facebookID = facebookID;
        this.alone = alone;
    }

    public Person(String serverID, String name, String picturePath) {
        super(serverID, name, picturePath);
        this.alone = true;
    }

    public Person(boolean custom, boolean isAlone) {
        super(custom);
        this.alone = isAlone;
    }

    public Person(String serverID, String name, String picturePath, String facebookID) {
        super(serverID, name, picturePath);
        this.alone = true;
        this.facebookID = facebookID;
    }

    public Person(String uid, String serverID, String name, String picturePath, boolean alone, int checkinsCount) {
        super(uid, serverID, name, picturePath, checkinsCount);
        this.alone = alone;
    }

    public Person(String uid, String serverID, String name, String picturePath, String facebookID, boolean alone) {
        super(uid, serverID, name, picturePath);
        this.facebookID = facebookID;
        this.alone = alone;
    }

    public String getFacebookId() {
        return facebookID;
    }

    public void setFacebookId(String facebookId) {
        this.facebookID = facebookId;
    }

    public boolean isAlone() {
        return alone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(facebookID);
        dest.writeInt(alone ? 1 : 0);
    }

    /**
     * An alone person always shows as "Alone". Other names longer than 22 characters are cut. For
     * example, a 30-character name becomes its first 22 characters plus "...", which is 25
     * characters in all.
     */
    @Override
    public String getShortName() {
        if (alone) {
            return "Alone";
        } else {
            return name.length() > 22 ? name.substring(0, 22) + "..." : name;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((facebookID == null) ? 0 : facebookID.hashCode());
        // 1231 and 1237 are the values that Boolean.hashCode gives for true and false.
        result = prime * result + (alone ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Because getClass is compared, a Person never equals a subclass instance such as
        // InflowUser or PossibleFriend.
        if (getClass() != obj.getClass())
            return false;
        Person other = (Person) obj;
        if (facebookID == null) {
            if (other.facebookID != null)
                return false;
        } else if (!facebookID.equals(other.facebookID))
            return false;
        if (alone != other.alone)
            return false;
        return true;
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }

        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }
    };

    @Override
    public String toString() {
        return "Person [facebookID=" + facebookID + ", alone=" + alone + ", name=" + name + ", selected=" + selected + ", deleted="
                + deleted + ", picturePath=" + picturePath + ", checkinsCount=" + checkinsCount + ", custom=" + custom + ", uid=" + uid
                + ", serverID=" + serverID + "]";
    }

    /**
     * An alone person reports Integer.MAX_VALUE, which is larger than any real check-in count.
     */
    public int getPersonsCheckinsCount() {
        return alone ? Integer.MAX_VALUE : checkinsCount;
    }

    /**
     * Builds an alone person whose picture URL comes from PhotoUtil for the given Facebook ID.
     */
    public static Person createAlonePerson(String name, String facebookID, int screenSize) {
        return new Person(name, PhotoUtil.getFacebookPersonsUrl(facebookID), facebookID, true);
    }

}
