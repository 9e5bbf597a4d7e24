// Stand-in for the Facebook SDK's GraphUser: a user's Graph API fields (id, name, first_name, ...).
package com.facebook.model;

import java.util.Map;

/**
 * A class over a map here; the SDK's GraphUser is an interface.
 */
public class GraphUser {
    private final Map<String, Object> properties;

    public GraphUser(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getId() {
        return (String) getProperty("id");
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public String getFirstName() {
        return (String) getProperty("first_name");
    }

    public String getLastName() {
        return (String) getProperty("last_name");
    }
}
