/*
 * Holds one server connection entry: an ID, web URL, project name, display caption, scripts URI
 * and a location flag. It implements Serializable so a whole entry can be put into an Intent extra
 * and read back with getSerializableExtra, as ConnectToAppActivity does in both directions. The
 * constructor sets every field at once, and the setters change single values afterwards.
 */
package com.jalvono.axpert.Model;

import java.io.Serializable;

public class ConnectionDetailsModel implements Serializable {
    /**
     * Package-private like the fields below, so classes in this package can read and write them
     * without the accessors.
     */
    int projectID;
    String web_URL;
    String projectName;
    String projectCaption;
    String scriptsURI;
    /**
     * Stored as a boolean, unlike the int location field of ServerProjectModel, so converting
     * between the two types needs an explicit mapping.
     */
    boolean isLocationEnabled;

    public ConnectionDetailsModel(int projectID, String web_URL, String projectName, String projectCaption, String scriptsURI, boolean isLocationEnabled) {
        this.projectID = projectID;
        this.web_URL = web_URL;
        this.projectName = projectName;
        this.projectCaption = projectCaption;
        this.scriptsURI = scriptsURI;
        this.isLocationEnabled = isLocationEnabled;

    }

    public String getProjectCaption() {
        return projectCaption;
    }

    public void setProjectCaption(String projectCaption) {
        this.projectCaption = projectCaption;
    }

    public int getProjectID() {
        return projectID;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    public String getWeb_URL() {
        return web_URL;
    }

    public void setWeb_URL(String web_URL) {
        this.web_URL = web_URL;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getScriptsURI() {
        return scriptsURI;
    }

    public void setScriptsURI(String scriptsURI) {
        this.scriptsURI = scriptsURI;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        isLocationEnabled = locationEnabled;
    }
}
