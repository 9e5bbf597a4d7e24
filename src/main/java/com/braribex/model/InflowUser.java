/*
 * Represents the signed-in user as a Person with an email address, a gender and a list of login
 * credentials. It also provides static helpers that keep the user and the Twitter credentials in
 * SharedPreferences. saveInflowUser writes only the @Expose fields as JSON under the "user" key,
 * and createInflowUser reads that key back. The first AuthInfo in the list supplies the token and
 * secret for the OAuth consumer.
 */
package com.braribex.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.braribex.model.support.AuthInfo;
import com.parse.ParseFacebookUtils;
import com.parse.signpost.OAuthConsumer;
import com.parse.signpost.commonshttp.CommonsHttpOAuthConsumer;

import java.util.List;

public class InflowUser extends Person {

    /**
     * The consumer key and secret that getOAuthConsumer combines with the user's own token and
     * secret.
     */
    private static final String APP_OAUTH_KEY = "YOUR_OAUTH_CONSUMER_KEY";
    private static final String APP_OAUTH_SECRET = "YOUR_OAUTH_CONSUMER_SECRET";
    @Expose
    private String email;
    @Expose
    private String gender;
    @Expose
    private List<AuthInfo> authInfos;

    /**
     * The display name is "firstname lastname" joined by one space, which is the form getFirstname
     * and getLastname split apart again.
     */
    public InflowUser(String serverID, String firstname, String lastname, String email, String gender, String photoPath,
            List<AuthInfo> authInfos) {
        super(serverID, String.format("%s %s", firstname, lastname), photoPath);
        this.email = email;
        this.gender = gender;
        this.authInfos = authInfos;
    }

    public InflowUser(String firstname, String lastname, String email, String gender, List<AuthInfo> authInfos) {
        super(null, String.format("%s %s", firstname, lastname), null);
        this.email = email;
        this.gender = gender;
        this.authInfos = authInfos;
    }

    /**
     * The login flag is not used here. As with the other server-ID constructors of Person, this
     * marks the user as alone.
     */
    public InflowUser(String serverID, String name, String picturePath, String facebookID, List<AuthInfo> authInfos, boolean login) {
        super(serverID, name, picturePath, facebookID);
        this.authInfos = authInfos;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the text before the first space, or the whole name when there is no space.
     */
    public String getFirstname() {
        return name.split(" ")[0];
    }

    public String getLastname() {
        // Returns everything after the first word, so "Mary Ann Lee" gives "Ann Lee". A one-word
        // name throws ArrayIndexOutOfBoundsException.
        return name.split(" ", 2)[1];
    }

    /**
     * Takes the first AuthInfo only, so authInfos must hold at least one entry.
     */
    public String getOauthToken() {
        return authInfos.get(0).getAuthToken();
    }

    public String getOauthSecret() {
        return authInfos.get(0).getSecret();
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns null when there are no credentials. Otherwise it signs with the app key and secret,
     * plus the token and secret of the first AuthInfo.
     */
    public OAuthConsumer getOAuthConsumer() {
        if ((authInfos == null || authInfos.isEmpty())) {
            return null;
        }

        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(APP_OAUTH_KEY, APP_OAUTH_SECRET);
        consumer.setTokenWithSecret(authInfos.get(0).getAuthToken(), authInfos.get(0).getSecret());
        return consumer;
    }

    public static AuthInfo createInflowAuthInfo() {
        return new AuthInfo("InFlow");
    }

    /**
     * Uses the access token of the current Parse Facebook session, so that session must already be
     * open.
     */
    public static AuthInfo createFacebookAuthInfo() {
        return new AuthInfo("Facebook", ParseFacebookUtils.getSession().getAccessToken());
    }

    public static AuthInfo createTwitterAuthInfo(SharedPreferences settings) {
        // Token and secret are null when saveTwitterCredentials was never called or the prefs
        // were cleared.
        String token = settings.getString("twitter_token", null);
        String secret = settings.getString("twitter_secret", null);
        return new AuthInfo("Twitter", token, secret);
    }

    public static void saveTwitterCredentials(SharedPreferences prefs, String token, String secret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("twitter_token", token);
        editor.putString("twitter_secret", secret);
        editor.commit();
    }

    /**
     * The editor always applies clear before the puts, whatever order they are called in. After
     * commit, every stored value is gone except the two flags written here.
     */
    public static void logoutUser(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putBoolean("first_launch", false);
        editor.putBoolean("is_logout", true);
        editor.commit();
    }

    /**
     * Returns true only when both the token and the secret are stored.
     */
    public static boolean isTwitterLogged(SharedPreferences prefs) {
        String token = prefs.getString("twitter_token", null);
        String secret = prefs.getString("twitter_secret", null);

        return (token == null || secret == null) ? false : true;
    }

    public List<AuthInfo> getAuthInfos() {
        return authInfos;
    }

    public void setAuthInfos(List<AuthInfo> authInfos) {
        this.authInfos = authInfos;
    }

    public void saveInflowUser(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        alone = true;
        Gson inflowGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        editor.putString("user", inflowGson.toJson(this));
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under "user", because Gson maps a null string to null.
     */
    public static InflowUser createInflowUser(SharedPreferences prefs) {
        Gson inflowGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String string = prefs.getString("user", null);
        return inflowGson.fromJson(string, InflowUser.class);
    }

    public static void removeInflowUser(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user");
        editor.commit();
    }

    @Override
    public String toString() {
        return "InflowUser [email=" + email + ", gender=" + gender + ", authInfos=" + authInfos + ", facebookID=" + facebookID
                + ", alone=" + alone + ", name=" + name + ", selected=" + selected + ", deleted=" + deleted + ", picturePath="
                + picturePath + ", checkinsCount=" + checkinsCount + ", custom=" + custom + ", uid=" + uid + ", serverID=" + serverID
                + "]";
    }
}
