/*
 * Gson model for one notification: its id, timestamp, message, type, read action and payload. The
 * fragment appends these to its list, checks the type to choose between opening a trip and opening
 * a URL, and changes the action when an item is tapped or its update fails.
 */
package com.pelredor.tripigator.notifications.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("notification_id")
    @Expose
    private Integer notificationId;
	@SerializedName("notification_timestamp")
    @Expose
    private Long notificationTimestamp;
	@SerializedName("notification_message")
    @Expose
    private String notificationMessage;
	@SerializedName("notification_type")
	@Expose
	private Integer notificationType;
	@SerializedName("notification_action")
	@Expose
	private char notificationAction;

    @Expose
	private Data data;
	public Integer getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(Integer notificationId) {
		this.notificationId = notificationId;
	}
	public Long getNotificationTimestamp() {
		return notificationTimestamp;
	}
	public void setNotificationTimestamp(Long notificationTimestamp) {
		this.notificationTimestamp = notificationTimestamp;
	}
	/**
	 * 
	 * @return
	 * The notificationMessage
	 */
	public String getNotificationMessage() {
		return notificationMessage;
	}
	/**
	 * 
	 * @param notificationMessage
	 * The notification_message
	 */
	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}
	public Integer getNotificationType() {
		return notificationType;
	}
	public void setNotificationType(Integer notificationType) {
		this.notificationType = notificationType;
	}
	/**
	 * 
	 * @return
	 * The data
	 */
	public Data getData() {
		return data;
	}
	/**
	 * 
	 * @param data
	 * The data
	 */
	public void setData(Data data) {
		this.data = data;
	}
	public char getNotificationAction() {
		return notificationAction;
	}
	public void setNotificationAction(char notificationAction) {
		this.notificationAction = notificationAction;
	}
	

}
