/*
 * Record of one content report: who filed it, for which solution or discussion, with a comment,
 * status and type. The class has no setters, so values are fixed by the two constructors. These
 * differ only in whether reviewUid is set, and the getters read the values back.
 */
package com.priredex.android.domain;

public class ContentReport extends AbstractFirebaseEntity {
    private Long creationDate;
    private String discussionUid;
    private String reportComment;
    private String reportedByDisplayName;
    private String reportedByUid;
    private String solutionUid;
    private String status;
    private String type;
    private String reviewUid;

    /**
     * Leaves reviewUid null. uid is the field inherited from the base entity class.
     */
    public ContentReport(String uid,Long creationDate, String discussionUid, String reportComment, String reportedByDisplayName, String reportedByUid, String solutionUid, String status, String type) {
        this.creationDate = creationDate;
        this.discussionUid = discussionUid;
        this.reportComment = reportComment;
        this.reportedByDisplayName = reportedByDisplayName;
        this.reportedByUid = reportedByUid;
        this.solutionUid = solutionUid;
        this.status = status;
        this.type = type;
        this.uid = uid;
    }

    /**
     * Same assignments as the shorter constructor, plus reviewUid.
     */
    public ContentReport(String uid,Long creationDate, String discussionUid, String reportComment, String reportedByDisplayName, String reportedByUid, String solutionUid, String status, String type,String reviewUid) {
        this.creationDate = creationDate;
        this.discussionUid = discussionUid;
        this.reportComment = reportComment;
        this.reportedByDisplayName = reportedByDisplayName;
        this.reportedByUid = reportedByUid;
        this.solutionUid = solutionUid;
        this.status = status;
        this.type = type;
        this.reviewUid=reviewUid;
        this.uid = uid;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public String getDiscussionUid() {
        return discussionUid;
    }

    public String getReportComment() {
        return reportComment;
    }

    public String getReportedByDisplayName() {
        return reportedByDisplayName;
    }

    public String getReportedByUid() {
        return reportedByUid;
    }

    public String getSolutionUid() {
        return solutionUid;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
