/*
 * A plain mutable bean for one recent-activity row. Every String starts as null and
 * lastAccessedTime starts as 0. Each value is set on its own through the setters, with no checks,
 * no copying and no equality defined.
 */
package com.pelredor.tripigator.model;

/**
 * A row of the recent activities table: a viewed activity, hotel or destination and when it was
 * last opened (millis).
 */
public class RecentActivity {
    private String id;
    private String name;
    private String type;
    /**
     * Kept apart from destinationName, and nothing here keeps the two in step, so whoever fills
     * the row sets both.
     */
    private String destinationId;
    private String destinationName;
    /**
     * Milliseconds since the epoch; stays 0 until setLastAccessedTime is called.
     */
    private long lastAccessedTime;

    public RecentActivity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    public void setLastAccessedTime(long lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }
}
