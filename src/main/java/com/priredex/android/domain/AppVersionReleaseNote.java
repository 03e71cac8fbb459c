/*
 * Plain bean with a public no-argument constructor and a getter and setter for each field, the
 * shape that Firebase's DataSnapshot.getValue(Class) needs to fill it.
 */
package com.priredex.android.domain;

/**
 * Release info of the newest app version, read from systemSettings/android/releaseInfo.
 */
public class AppVersionReleaseNote {
    /**
     * An int, so it is 0 rather than null until it is set.
     */
    private int versionCode;
    private String title;
    private String description;
    private String url;
    /**
     * False until it is set.
     */
    private boolean forcedUpdate;

    /**
     * The database mapping needs this constructor to create the object before it sets the fields.
     */
    public AppVersionReleaseNote() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }
}
