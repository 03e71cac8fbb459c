/*
 * Feed item for a discussion that adds two counters and a question image name to FeedItem. Both
 * constructors tag it with item type "disc". @IgnoreExtraProperties lets Firebase read records
 * that hold keys this class lacks.
 */
package com.priredex.android.domain;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Discussion extends FeedItem {
    private Integer unreal;
    private Integer needed;
    private String questionImageName;

    /**
     * Firebase needs a no-argument constructor to build instances when reading data.
     */
    public Discussion() {
        setItemType("disc");
    }

    public Discussion(String uid, String authorUid, String authorName, String message, String authorAvatarLink) {
        this.uid = uid;
        setAuthorUid(authorUid);
        setAuthorName(authorName);
        setMessage(message);
        setAuthorAvatarLink(authorAvatarLink);
        setItemType("disc");
    }

    public Integer getUnreal() {
        return unreal;
    }

    public void setUnreal(Integer unreal) {
        this.unreal = unreal;
    }

    public Integer getNeeded() {
        return needed;
    }

    public void setNeeded(Integer needed) {
        this.needed = needed;
    }

    public String getQuestionImageName() {
        return questionImageName;
    }

    public void setQuestionImageName(String questionImageName) {
        this.questionImageName = questionImageName;
    }
}
