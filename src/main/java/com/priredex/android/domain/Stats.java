/*
 * Holds a user's activity counters and latest discussion and solution timestamps as a Firebase
 * Realtime Database bean. Lombok generates plain accessors for most fields.
 */
package com.priredex.android.domain;

import com.google.firebase.database.PropertyName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Stats {
    private Long lastDiscussionTimestamp;
    private Long lastSolutionTimestamp;
    private Integer totalSolutions;
    private Integer totalDiscussions;
    private Integer totalReactionSolutions;
    private Integer totalReactionDiscussions;

    /**
     * The two reaction totals are stored under database keys that differ from their field names.
     * Both the getter and the setter carry the same PropertyName, so reads and writes use one key.
     * Lombok skips these accessors because they are written by hand.
     */
    @PropertyName(value = "totalReaction1Solutions")
    public Integer getTotalReactionSolutions() {
        return totalReactionSolutions;
    }

    @PropertyName(value = "totalReaction1Solutions")
    public void setTotalReactionSolutions(Integer totalReactionSolutions) {
        this.totalReactionSolutions = totalReactionSolutions;
    }

    @PropertyName(value = "totalReaction1Discussions")
    public Integer getTotalReactionDiscussions() {
        return totalReactionDiscussions;
    }

    @PropertyName(value = "totalReaction1Discussions")
    public void setTotalReactionDiscussions(Integer totalReactionDiscussions) {
        this.totalReactionDiscussions = totalReactionDiscussions;
    }
}
