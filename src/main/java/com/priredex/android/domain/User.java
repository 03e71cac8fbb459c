/*
 * Maps a user record in the Firebase Realtime Database: profile text, presence data, the original*
 * copies of name, email and avatar, an app version, a verification counter and nested Stats. The
 * uid lives in AbstractFirebaseEntity and is set through setUid. IgnoreExtraProperties lets reads
 * skip database keys that have no matching property here.
 */
package com.priredex.android.domain;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@IgnoreExtraProperties
@Getter
@Setter
public class User extends AbstractFirebaseEntity {

    private String firstName;
    private String lastName;
    private String email;
    private Long lastOnline;
    // exposed as "online" through the accessors below
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Boolean isOnline;
    private String avatar;
    private String about;
    private String adminComment;

    private String originalFirstName;
    private String originalEmail;
    private String originalAvatar;
    private String appVersion;
    /**
     * As a primitive int this is 0 when absent, never null.
     */
    private int loginVerificationNeeded;

    private Stats stats;

    /**
     * Firebase needs a no-argument constructor to build instances from snapshots.
     */
    public User() {
    }

    public User( String uid, String email, String firstName, String lastName, Long lastOnline, Boolean online, String avatar,
                    String originalAvatar, String originalEmail, String originalFirstName, int loginVerificationNeeded ) {

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.lastOnline = lastOnline;
        this.isOnline = online;
        this.avatar = avatar;

        this.originalAvatar = originalAvatar;
        this.originalEmail = originalEmail;
        this.originalFirstName = originalFirstName;
        this.loginVerificationNeeded = loginVerificationNeeded;

        // The uid field belongs to the parent class, so it can only be set through the inherited
        // setter.
        setUid(uid);
    }

    /**
     * Firebase derives property names from accessor names, so this value is read and written under
     * the key "online" rather than "isOnline".
     */
    public Boolean getOnline() {
        return isOnline;
    }

    public void setOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

}
