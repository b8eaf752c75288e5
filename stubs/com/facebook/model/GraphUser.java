// Stand-in for the Facebook SDK 3.x GraphUser: the signed-in Facebook account.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, where the SDK's GraphUser is an interface built over JSON.
 */
public class GraphUser {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String id, String name, String email) {
        properties.put("id", id);
        properties.put("name", name);
        properties.put("email", email);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    /** A field of the account by its Graph name: "id", "name" or "email". */
    public Object getProperty(String name) {
        return properties.get(name);
    }
}
