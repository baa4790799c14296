/*
 * Carries a notification's title, body and target URL as three plain strings, set together by the
 * constructor or singly by setters. No value is checked or trimmed, and the class is not
 * Serializable.
 */
package com.jalvono.axpert.Model;

public class NotificationModel {
    String noti_Title;
    String noti_Body;
    String noti_URL;

    public NotificationModel(String noti_Title, String noti_Body, String noti_URL) {
        this.noti_Title = noti_Title;
        this.noti_Body = noti_Body;
        this.noti_URL = noti_URL;
    }

    public String getNoti_Title() {
        return noti_Title;
    }

    public void setNoti_Title(String noti_Title) {
        this.noti_Title = noti_Title;
    }

    public String getNoti_Body() {
        return noti_Body;
    }

    public void setNoti_Body(String noti_Body) {
        this.noti_Body = noti_Body;
    }

    public String getNoti_URL() {
        return noti_URL;
    }

    public void setNoti_URL(String noti_URL) {
        this.noti_URL = noti_URL;
    }
}
