/*
 * Plain bean for one project record: caption, URL, name, an update-on string, scripts URI, a
 * numeric ID and a location setting. It has only the default constructor, so every field starts as
 * null or 0 until its setter runs, and callers fill it in field by field.
 */
package com.jalvono.axpert.Model;

public class ServerProjectModel {
   /**
    * These four strings have package-private access, so same-package code can bypass the setters;
    * only the scripts URI below is private.
    */
   String str_axmserver_projectCap,str_axmserver_url,str_axmserver_projectName,str_axmserver_updOn;
   private String str_axmserver_scriptsuri;
   /**
    * Despite the str prefix this ID is an int, the same type as projectID in
    * ConnectionDetailsModel.
    */
   int str_axmserver_id;
   /**
    * An int rather than a boolean, so code turning it into ConnectionDetailsModel's boolean flag
    * must decide which numbers mean enabled.
    */
   int isLocationRequired;

    public String getStr_axmserver_projectCap() {
        return str_axmserver_projectCap;
    }

    public void setStr_axmserver_projectCap(String str_axmserver_projectCap) {
        this.str_axmserver_projectCap = str_axmserver_projectCap;
    }

    public int getStr_axmserver_id() {
        return str_axmserver_id;
    }

    public void setStr_axmserver_id(int str_axmserver_id) {
        this.str_axmserver_id = str_axmserver_id;
    }

    public String getStr_axmserver_url() {
        return str_axmserver_url;
    }

    public void setStr_axmserver_url(String str_axmserver_url) {
        this.str_axmserver_url = str_axmserver_url;
    }

    public String getStr_axmserver_projectName() {
        return str_axmserver_projectName;
    }

    public void setStr_axmserver_projectName(String str_axmserver_projectName) {
        this.str_axmserver_projectName = str_axmserver_projectName;
    }

    public String getStr_axmserver_updOn() {
        return str_axmserver_updOn;
    }

    public void setStr_axmserver_updOn(String str_axmserver_updOn) {
        this.str_axmserver_updOn = str_axmserver_updOn;
    }

    public String getStr_axmserver_scriptsuri() {
        return str_axmserver_scriptsuri;
    }

    public void setStr_axmserver_scriptsuri(String str_axmserver_scriptsuri) {
        this.str_axmserver_scriptsuri = str_axmserver_scriptsuri;
    }

    public int getIsLocationRequired() {
        return isLocationRequired;
    }

    public void setIsLocationRequired(int isLocationRequired) {
        this.isLocationRequired = isLocationRequired;
    }
}
