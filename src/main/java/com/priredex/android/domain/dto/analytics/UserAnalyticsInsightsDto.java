/*
 * Summarises the signed-in Firebase user for analytics, using one-letter Gson keys. It records a
 * shortened name and email, a sign-in provider code and a tail of the session id.
 */
package com.priredex.android.domain.dto.analytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;
import lombok.Setter;

public class UserAnalyticsInsightsDto {

    @Getter
    @Setter
    @SerializedName(value = "n")
    private String name;
    @Getter
    @Setter
    @SerializedName(value = "e")
    private String email;
    @Getter
    @Setter
    @SerializedName(value = "p")
    private int provider;

    @Getter
    @Setter
    @SerializedName(value = "s")
    private String sessionUid;

    /**
     * Gson skips static fields by default, so this constant never appears in the JSON.
     */
    @Expose(serialize = false, deserialize = false)
    private static final String ELLIPSES = "\u2026";


    private UserAnalyticsInsightsDto() {
    }

    public UserAnalyticsInsightsDto(FirebaseUser firebaseUser, String sessionId) {
        // A null user leaves name, email and sessionUid null and provider at 0.
        if (firebaseUser != null) {

            // provider codes: 0 = anonymous/other, 1 = facebook, 2 = google
            List<? extends UserInfo> providerData = firebaseUser.getProviderData();
            int provider = 0;
            if (providerData != null) {
                // Later entries overwrite earlier ones, so with both facebook and google linked
                // the code reflects whichever comes last. An entry matching neither leaves the
                // previous value.
                for (UserInfo userInfo : providerData) {
                    if (userInfo.getProviderId().contains("facebook")) {
                        provider = 1;
                    } else if (userInfo.getProviderId().contains("google")) {
                        provider = 2;
                    }
                }
            }


            // Keeps the characters from index 32 onward, so a 40-character id yields its last 8. A
            // null id yields null, and a shorter id yields an empty string.
            sessionUid = StringUtils.substring(sessionId, 32);

            if (!firebaseUser.isAnonymous()) {
                // The ellipsis counts toward the limit of 12 for the name and 16 for the email. A
                // 20-character name becomes its first 11 characters plus the ellipsis. A null
                // value stays null.
                this.name = StringUtils.abbreviate(firebaseUser.getDisplayName(), ELLIPSES, 12);
                this.email = StringUtils.abbreviate(firebaseUser.getEmail(), ELLIPSES, 16);
                this.provider = provider;
            } else {
                // Anonymous users get a fixed name, no email and provider 0, whatever providerData
                // held.
                this.name = "Anonymous";
                this.provider = 0;
            }
        }


    }


}
