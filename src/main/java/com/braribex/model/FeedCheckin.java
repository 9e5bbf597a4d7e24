/*
 * Extends a check-in with the social data shown in a feed: owner name and photo, likes, comments,
 * and whether the current user owns or liked it. Instances come from a Parcel, from a local
 * check-in plus the current user, or from a full field list. addLike, removeLike and addComment
 * change both the lists and their counters, so the two stay in step. getText builds the sentence
 * shown for the row, and getName shortens long names for display.
 */
package com.braribex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The counters are stored apart from the lists, so a count can be larger than the list of likes or
 * comments it belongs to.
 */
public class FeedCheckin extends Checkin {

    @Expose
    private String smilePath;
    @Expose
    private String userPhotoPath;
    @Expose
    private String name;
    @Expose
    private boolean mine;
    @Expose
    private boolean liked;
    @Expose
    private int likesCount;
    @Expose
    private int commentsCount;
    @Expose
    private List<Like> likes = new ArrayList<Like>();
    @Expose
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * Fields are read in exactly the order writeToParcel writes them, after the superclass part.
     * The field initializers have already run when these reads happen, so readTypedList appends
     * into the empty lists.
     */
    public FeedCheckin(Parcel source) {
        super(source);
        this.smilePath = source.readString();
        this.userPhotoPath = source.readString();
        this.name = source.readString();
        this.mine = source.readInt() == 1;
        this.liked = source.readInt() == 1;
        this.likesCount = source.readInt();
        this.commentsCount = source.readInt();
        source.readTypedList(likes, Like.CREATOR);
        source.readTypedList(comments, Comment.CREATOR);
    }

    /**
     * Wraps a check-in made by the current user. Mine is set to true, and likes and comments start
     * as empty lists with zero counts.
     */
    public FeedCheckin(Checkin checkin, InflowUser inflowUser) {
        super(checkin.getServerID(), checkin.getComment(), checkin.getTime(), checkin.getPersons(), checkin.getActions(),
                checkin.getVenue(), checkin.getEnergy(), checkin.getEmotion(), checkin.isPublic, checkin.getPhotoPath());
        this.name = inflowUser.getName();
        this.userPhotoPath = inflowUser.getPicturePath();
        this.mine = true;
    }

    public FeedCheckin(String serverID, String ownerComment, long time, List<Person> persons, List<Action> activities,
            Venue venue, int energy, int emotion, boolean isPublic, String photoPath, String userPhotoPath, String name,
            String smilePath, List<Like> likes, List<Comment> comments, int likesCount, int commentsCount, boolean mine, boolean liked) {
        super(serverID, ownerComment, time, persons, activities, venue, energy, emotion, isPublic, photoPath);
        this.likes = likes;
        this.comments = comments;
        this.name = name;
        this.userPhotoPath = userPhotoPath;
        this.smilePath = smilePath;
        this.mine = mine;
        this.liked = liked;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
    }

    /**
     * Any change to this write order must be matched in the Parcel constructor, or the fields will
     * be read back in the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(smilePath);
        dest.writeString(userPhotoPath);
        dest.writeString(name);
        dest.writeInt(mine ? 1 : 0);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(likesCount);
        dest.writeInt(commentsCount);
        dest.writeTypedList(likes);
        dest.writeTypedList(comments);
    }

    public List<Like> getLikes() {
        return likes;
    }

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public boolean isMine() {
        return mine;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * A non-empty owner comment counts as one extra comment. For example, commentsCount 2 with
     * ownerComment "hi" gives 3, and with an empty owner comment it gives 2.
     */
    public int getCommentsCount() {
        return (this.ownerComment != null && !this.ownerComment.equals("")) ? commentsCount + 1 : commentsCount;
    }

    public int getCommentsCountWithoutOwnerComment() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getUserPhotoPath() {
        return userPhotoPath;
    }

    /**
     * Names of 12 characters or fewer are returned as they are. For a longer name, runs of
     * whitespace in the stored field are collapsed first, so the field itself is changed.
     * "Alexander   Smith" then gives "Alexander S.".
     */
    public String getName() {
        if (name.length() > 12) {
            name = name.replaceAll("\\s+", " ");
            String[] words = name.split(" ");
            // a single long word cannot be shortened to "First L."
            if (words.length > 1) {
                return String.format("%s %s.", words[0], words[1].charAt(0));
            }
        }
        return name;
    }

    /**
     * Emotion values of zero or below count as a hug, and positive values do not.
     */
    public boolean isHug() {
        return emotion <= 0;
    }

    /**
     * The new like records the current time in seconds. The liked flag and the counter are both
     * updated, with no check for an existing like by the same user.
     */
    public void addLike(InflowUser inflowUser) {
        likes.add(new Like(inflowUser, serverID));
        liked = true;
        likesCount++;
    }

    /**
     * Matches on the server ID of the user who gave the like, and removes only the first match.
     * When no like matches, the list, the flag and the count are all left as they are.
     */
    public void removeLike(InflowUser inflowUser) {
        for (int i = 0; i < likes.size(); i++) {
            if (likes.get(i).getFrom().getServerID().equals(inflowUser.getServerID())) {
                likes.remove(i);
                liked = false;
                likesCount--;
                break;
            }
        }
    }

    /**
     * The counter goes up along with the list, while the owner comment stays outside both.
     */
    public void addComment(InflowUser inflowUser, String text) {
        comments.add(new Comment(inflowUser, serverID, text));
        commentsCount++;
    }

    /**
     * When there is an owner comment, it is used unless isOneFeed is true; otherwise a sentence is
     * built from the actions, the venue, or the mood. Every branch leaves a trailing space.
     */
    public String getText(boolean isOneFeed) {
        if ((ownerComment != null && !ownerComment.equals("")) && !isOneFeed) {
            return ownerComment;
        }

        StringBuilder builder = new StringBuilder();

        // Joins the action names in the usual English way. For example, three actions
        // ["running","reading","coding"] give "am running, reading and coding ".
        if (actions != null && !actions.isEmpty()) {
            builder.append("am ");
            switch (actions.size()) {
                case 1:
                    builder.append(actions.get(0).getName() + " ");
                    break;

                case 2:
                    builder.append(actions.get(0).getName() + " and ");
                    builder.append(actions.get(1).getName() + " ");
                    break;

                default:
                    for (int i = 0; i < actions.size() - 2; i++) {
                        builder.append(actions.get(i).getName() + ", ");
                    }
                    builder.append(actions.get(actions.size() - 2).getName() + " and ");
                    builder.append(actions.get(actions.size() - 1).getName() + " ");
                    break;
            }
        }

        if ((venue != null && venue.getName().length() > 0) && (actions == null || actions.isEmpty())) {
            builder.append("am at " + venue.getName() + " ");
        }

        if ((venue != null && venue.getName().length() > 0) && actions != null && !actions.isEmpty()) {
            builder.append("at " + venue.getName() + " ");
        }

        if (builder.length() == 0) {
            builder.append("feel ");
            switch (emotion) {
                case -3:
                    builder.append("awful ");
                    break;

                case -2:
                    builder.append("depressed ");
                    break;

                case -1:
                    builder.append("upset ");
                    break;

                case 0:
                    builder.append("OK ");
                    break;

                case 1:
                    builder.append("good ");
                    break;

                case 2:
                    builder.append("great ");
                    break;

                case 3:
                    builder.append("excited ");
                    break;
            }
            builder.append("and I am ");
            switch (energy) {
                case -3:
                    builder.append("quite tired ");
                    break;

                case -2:
                    builder.append("tired ");
                    break;

                case -1:
                    builder.append("relaxed ");
                    break;

                case 0:
                    builder.append("calm ");
                    break;

                case 1:
                    builder.append("active ");
                    break;

                case 2:
                    builder.append("energetic ");
                    break;

                case 3:
                    builder.append("quite energetic ");
                    break;
            }
        }
        return "I " + builder.toString();
    }

    public static final Parcelable.Creator<FeedCheckin> CREATOR = new Parcelable.Creator<FeedCheckin>() {
        @Override
        public FeedCheckin[] newArray(int size) {
            return new FeedCheckin[size];
        }

        @Override
        public FeedCheckin createFromParcel(Parcel source) {
            return new FeedCheckin(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FeedCheckin [likes=" + likes + ", comments=" + comments + ", smilePath=" + smilePath + ", mine=" + mine + ", liked="
                + liked + ", userPhotoPath=" + userPhotoPath + ", photoPath=" + photoPath + ", ownerComment=" + ownerComment + ", time="
                + time + ", persons=" + persons + ", actions=" + actions + ", venue=" + venue + ", energy=" + energy + ", emotion="
                + emotion + ", isPublic=" + isPublic + ", uid=" + uid + ", serverID=" + serverID + "]";
    }

}
