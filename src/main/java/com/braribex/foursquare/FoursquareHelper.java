/*
 * Queries the Foursquare venue search endpoint over HTTP and converts the JSON reply into Venue
 * objects, wrapped in a Venues result with a status code. Both public methods build the request
 * URL with the client credentials and a version date from getDate. They read the body as a string
 * and map each entry of response.venues through getVenue. The status code is 200 on success, 0 on
 * an IOException, and 1 on a JSON or any other exception. Venues parsed before a failure stay in
 * the returned list.
 */
package com.braribex.foursquare;

import com.braribex.model.Venue;
import com.braribex.model.support.Venues;
import com.braribex.util.PhotoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareHelper {
    private static final String ID = "YOUR_FOURSQUARE_CLIENT_ID";
    private static final String SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

    public static Venues getFsqVenues(String location) {
        ArrayList<Venue> venues = new ArrayList<Venue>();
        // Starts at 200 and is replaced only in the catch blocks.
        int responseCode = 200;

        try {
            HttpClient client = new DefaultHttpClient();
            // location is inserted unencoded right after the "?", so it must already be a
            // query-string fragment such as a key=value pair.
            HttpGet get = new HttpGet(String.format(
                    "https://api.foursquare.com/v2/venues/search?%s&client_id=%s&client_secret=%s&v=%s",
                    location, ID, SECRET, getDate()));

            HttpResponse responseGet = client.execute(get);
            String outputSearch = EntityUtils.toString(responseGet.getEntity());

            JSONObject responseJson = new JSONObject(outputSearch);

            // A reply without a response object or venues array throws JSONException, which ends
            // with code 1 and an empty list.
            JSONArray venuesArray = responseJson.getJSONObject("response")
                    .getJSONArray("venues");
            for (int i = 0; i < venuesArray.length(); i++) {
                Venue venue = getVenue(venuesArray.getJSONObject(i));
                venues.add(venue);
            }
        } catch (IOException e) {
            responseCode = 0;
            e.printStackTrace();
        } catch (JSONException e) {
            responseCode = 1;
            e.printStackTrace();
        } catch (Exception e) {
            responseCode = 1;
            e.printStackTrace();
        }

        return new Venues(venues, responseCode);
    }

    public static Venues getSearchVenues(String location, String query) {
        ArrayList<Venue> venues = new ArrayList<Venue>();
        int responseCode = 200;

        try {
            HttpClient client = new DefaultHttpClient();
            // Only the search term is URL-encoded; location is appended as given, as in
            // getFsqVenues.
            query = URLEncoder.encode(query, "UTF-8");
            HttpGet get = new HttpGet(
                    "https://api.foursquare.com/v2/venues/search?" + location + "&query=" + query +
                            "&client_id=" + ID + "&client_secret=" + SECRET + "&v=" + getDate()
            );
            HttpResponse responseGet = client.execute(get);
            String outputSearch = EntityUtils.toString(responseGet.getEntity());
            JSONObject responseJson = new JSONObject(outputSearch);
            JSONArray venuesArray = responseJson.getJSONObject("response").getJSONArray("venues");

            for (int i = 0; i < venuesArray.length(); i++) {
                Venue venue = getVenue(venuesArray.getJSONObject(i));
                venues.add(venue);
            }

        } catch (IOException e) {
            responseCode = 0;
            e.printStackTrace();
        } catch (JSONException e) {
            responseCode = 1;
            e.printStackTrace();
        } catch (Exception e) {
            responseCode = 1;
            e.printStackTrace();
        }

        return new Venues(venues, responseCode);
    }

    private static Venue getVenue(JSONObject venue) throws JSONException {
        double lat = venue.getJSONObject("location").getDouble("lat");
        double lon = venue.getJSONObject("location").getDouble("lng");
        // lat, lng and distance are required; a missing one throws JSONException, which aborts the
        // whole search rather than skipping the venue.
        int distance = venue.getJSONObject("location").getInt("distance");
        String id = venue.getString("id");
        // Line breaks of any style inside the venue name become single spaces.
        String name = venue.getString("name").replaceAll("\\r\\n|\\r|\\n", " ");
        // The address falls back to an empty string when the location has none.
        String address = "";
        if (venue.getJSONObject("location").has("address")) {
            address = venue.getJSONObject("location").getString("address");
        }
        // url and category stay null when the venue lists no categories; only the first category
        // is used.
        String url = null;
        String category = null;
        if (venue.has("categories") && venue.getJSONArray("categories").length() > 0) {
            url = PhotoUtil.getFoursquareUrl(venue.getJSONArray("categories").getJSONObject(0).getString("id"));
            // Category name is the last path segment of the icon prefix
            String iconPrefix = venue.getJSONArray("categories").getJSONObject(0).getJSONObject("icon").getString("prefix");
            // Takes the text after the last slash and drops the final character, so a prefix
            // ending "/food/pizza_" gives "pizza". With no slash, the whole string minus its last
            // character is used.
            category = iconPrefix.substring(iconPrefix.lastIndexOf("/") + 1, iconPrefix.length() - 1);
        }

        return new Venue(name, url, lat, lon, id, address, distance, category);
    }

    /**
     * Builds the yyyyMMdd version string from the device clock. Calendar.MONTH is zero-based,
     * hence the +1, and a month or day below 10 gets a leading zero, so month 3, day 5 appends
     * "0305" to the year.
     */
    private static String getDate() {
    	Calendar calendar = Calendar.getInstance();
    	String year = String.valueOf(calendar.get(Calendar.YEAR));
    	String month = null;
    	if (calendar.get(Calendar.MONTH)+1 > 9) {
    		month = String.valueOf(calendar.get(Calendar.MONTH)+1);
    	} else {
    		month = "0"+String.valueOf(calendar.get(Calendar.MONTH)+1);
    	}
    	String day = null;
    	if (calendar.get(Calendar.DAY_OF_MONTH) > 9) {
    		day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    	} else {
    		day = "0"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    	}
        return year+month+day;
    }
}
