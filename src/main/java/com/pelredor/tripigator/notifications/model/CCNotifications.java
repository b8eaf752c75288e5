/*
 * Gson target for the notification answer. A missing "notification_count" leaves the count at 0,
 * and a missing list leaves the empty list created here.
 */
package com.pelredor.tripigator.notifications.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the notification list, with the total count over all pages.
 */
public class CCNotifications {
    @SerializedName("notification_count")
    @Expose
    private int notificationCount;
    @Expose
    private ArrayList<Notification> notifications = new ArrayList<Notification>();

    public int getNotificationCount() {
        return notificationCount;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Notification> getNotifications() {
        return notifications;
    }
}
