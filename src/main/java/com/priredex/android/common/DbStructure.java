/*
 * Shared string names for the Realtime Database layout and for item, chat and notification type
 * values. They are kept as constants in an interface, so classes that implement it, such as
 * MyFirebaseInstanceIDService and PushIntentService, use them unqualified. Most are single path
 * segments; those containing a slash are multi-segment paths, and some of these also start or end
 * with a slash.
 */
package com.priredex.android.common;

public interface DbStructure {

    public static final String LOGIN_VERIFICATION_NEEDED = "loginVerificationNeeded";
    public static final String CONST_PERSONALIZED_FEED_ENABLED = "personalizedFeedEnabled";
    /**
     * SYSTEM_SETTINGS and DB_SYSTEM_SETTINGS hold the same string, so either names the same node.
     * Changing one alone would split them.
     */
    public static final String SYSTEM_SETTINGS = "systemSettings";
    //SPECIAL ITEM TYPES FOR MOCK FEED LIST
    public static final String ITEM_TYPE_MOCK_FEED_LIST_DSC_CALL = "dscCall";
    /**
     * The node names below are single segments with no slash, so a full path is built by joining
     * them with uids or other segments.
     */
    public static final String DB_DISCUSSIONS_PATH = "discussions";
    public static final String DB_SYSTEM_SETTINGS = "systemSettings";
    /**
     * The bare allReviews segment. DB_REVIEWS_ALL_REVIEWS_PATH combines it with the reviews
     * segment as one path with a trailing slash.
     */
    public static final String DB_ALL_REVIEWS_PATH = "allReviews";
    public static final String DB_USERS = "users";
    public static final String DB_INVITES = "invites";
    public static final String DB_CHATS = "chats";
    public static final String DB_FEED_ITEMS_PATH = "feedItems";
    public static final String DB_FEED_EDITORS_PICK = "editorsPicks";
    public static final String DB_SOLUTION_RATINGS = "solutionRatings";
    public static final String DB_DISCUSSION_RATINGS = "discussionRatings";
    /**
     * The bare solutionToReview segment. DB_REVIEW_TO_SOLUTION puts it under reviews without a
     * trailing slash, so a key appended to that one needs its own separator.
     */
    public static final String DB_SOLUTION_TO_REVIEW_PATH = "solutionToReview";
    public static final String DB_SOLUTION_CHATS = "solutionChats";
    public static final String DB_SOLUTION_PROVIDER_CHAT_INFO_PATH = "solutionProviderChatInfo";
    public static final String DB_SHARE_LINKS = "shareLinks";
    public static final String DB_REVIEWS_PATH = "reviews";
    public static final String DB_SOLUTIONS_PATH = "solutions";
    public static final String DB_DISCUSSION_COMMENTS = "discussionComments";
    public static final String DB_DELETED_DISCUSSION_COMMENTS = "deletedDiscussionComments";
    public static final String DB_DELETED_DISCUSSIONS = "deletedDiscussions";
    public static final String DB_TO_DELETE_DISCUSSION_COMMENTS = "toDeleteDiscussionComments";
    public static final String DB_TO_DELETE_DISCUSSIONS = "toDeleteDiscussions";
    public static final String DB_NOTIFICATIONS = "notifications";
    /**
     * Starts and ends with a slash, so a child key can be appended directly.
     */
    public static final String DB_DISCUSSION_INSPIRATION_QUOTES = "/dscMotivation/android/";
    public static final String DB_REVIEWS_ROOT = "/reviews/";
    public static final String DB_REVIEWS_ALL_REVIEWS_PATH = "/reviews/allReviews/";
    public static final String DB_REVIEW_TO_SOLUTION = "/reviews/solutionToReview";
    /**
     * MyFirebaseInstanceIDService stores device tokens here as userDevices/{uid}/{token} = true.
     */
    public static final String DB_USER_DEVICES = "userDevices";
    public static final String DB_USER_UNREAL_DISCUSSION = "userUnrealDiscussion";
    public static final String DB_USER_TO_REVIEW_PATH = "userToReview";
    public static final String DB_USER_MY_SOLUTIONS_PATH = "userMySolutions";
    public static final String DB_USER_MY_COMMENTS = "userMyComments";
    public static final String DB_USER_COMMENTED_DISCUSSIONS = "userCommentedDiscussions";
    public static final String DB_USER_MY_BOOKMARKED_COMMENTS = "userMyBookmarkedComments";
    public static final String DB_USER_MY_DISCUSSIONS = "userMyDiscussions";
    public static final String DB_USER_MY_SAVED_DISCUSSIONS = "userMySavedDiscussions";
    public static final String DB_USER_REACTIONS_COMMENTS = "userReactionsComments";
    public static final String DB_USER_NEED_DISCUSSION = "userNeedDiscussion";
    public static final String DB_USER_REACTIONS = "userReactions";
    public static final String DB_USER_SOLUTION_CHATS = "userSolutionChats";
    public static final String DB_RATINGS_TO_USER = "discussionRatingsToUser";
    public static final String DB_USER_EDIT_TEMP = "userEditTemp";
    /**
     * Chat state values rather than node names, spelled with a capital first letter unlike the
     * keys around them.
     */
    public static final String DB_C_CHAT_STATE_OPEN = "Open";
    public static final String DB_C_CHAT_STATE_CLOSED = "Closed";
    /**
     * Item type values are short codes. The on-click solution type is a value separate from sol,
     * so code matching sol does not match it.
     */
    public static final String DB_ITEM_TYPE_DISCUSSION = "disc";
    public static final String DB_ITEM_TYPE_COMMENT = "comm";
    public static final String DB_ITEM_TYPE_SOLUTION = "sol";
    public static final String DB_ITEM_TYPE_SOLUTION_ON_CLICK = "solOnClick";
    /**
     * Property keys inside records follow. Some strings, such as authorUid, appear under two
     * constant names.
     */
    public static final String DB_PROP_UID = "uid";
    public static final String DB_PROP_STATE = "state";
    public static final String DB_PROP_IN_CHAT = "inChat";
    public static final String DB_PROP_NEEDED = "needed";
    public static final String DB_PROP_EVO_TEXT = "evoText";
    public static final String DB_PROP_REPORT_TYPE_DISCUSSION = "reportDiscussion";
    public static final String DB_PROP_REPORT_TYPE_REVIEW = "reportReview";
    public static final String DB_PROP_REPORT_TYPE_SOLUTION = "reportSolution";
    public static final String DB_PROP_USER_UID = "userUid";
    public static final String DB_PROP_UNREAL = "unreal";
    public static final String DB_PROP_DOWNVOTES = "downvotes";
    public static final String DB_PROP_AUTHOR_UID = "authorUid";
    /**
     * Same string as DB_PROP_AUTHOR_UID. Either can be used, and both must change together.
     */
    public static final String DB_AUTHOR_UID = "authorUid";
    public static final String DB_PROP_REACTIONS = "reactions";
    public static final String DB_PROP_AUTHOR_NAME = "authorName";
    public static final String DB_PROP_APP_VERSION = "appVersion";
    public static final String DB_PROP_SHARE_COUNT = "shareCount";
    public static final String DB_PROP_TOTAL_COMMENTS = "totalComments";
    public static final String DB_PROP_TOTAL_SOLUTIONS = "totalSolutions";
    public static final String DB_PROP_UPVOTES = "upvotes";
    public static final String DB_PROP_ANONYMOUS_COMMENT = "anonymousComment";
    public static final String DB_PROP_AVERAGE_USER_RATING = "averageUserRating";
    public static final String DB_PROP_ITEM_TYPE = "itemType";
    public static final String DB_PROP_TITLE = "title";
    public static final String DB_PROP_ABOUT = "about";
    public static final String DB_PROP_AVATAR = "avatar";
    public static final String DB_PROP_ONLINE = "online";
    public static final String DB_PROP_LAST_ONLINE_TIMESTAMP = "lastOnline";
    public static final String DB_PROP_LAST_MESSAGE_TIMESTAMP = "lastMessageTimestamp";
    public static final String DB_PROP_LAST_VIEW_TIMESTAMP = "lastViewTimestamp";
    public static final String DB_PROP_MESSAGE = "message";
    public static final String DB_PROP_CREATION_DATE = "creationDate";
    public static final String PROP_NOTIFCATIONS_READ = "read";
    public static final String PROP_NOTIFICATIONS_OPENED = "opened";
    /**
     * The invite code node is loginCodes, a different node from the invites node held by
     * DB_INVITES.
     */
    public static final String DB_INVITE_CODES_NODE = "loginCodes";
    public static final String DB_INVITE_CODE_TYPE_ONE_TIME_USE = "oneTimeUse";
    public static final String DB_PROP_FIRST_NAME = "firstName";
    public static final String DB_PROP_NUMBER_OF_INVITES = "numberOfInvites";
    public static final String DISCUSSION_NAME_PARAM_NAME = "DSC_NAME_PARAM";
    /**
     * The search paths are two segments with no leading slash. The v2 pair uses the shorter req
     * and resp segments, so the two versions name separate nodes.
     */
    public static final String DB_SEARCH_REQUEST_FULL_PATH = "search/request";
    public static final String DB_SEARCH_REQUEST_V2_FULL_PATH = "search/req";
    public static final String DB_SEARCH_RESPONSE_FULL_PATH = "search/response";
    public static final String DB_SEARCH_RESPONSE_V2_FULL_PATH = "search/resp";
    /**
     * PushIntentService uses the strings notificationType and discussionUid as names for its
     * tap-intent extras, written there as literals, so renaming a constant does not rename those
     * extras.
     */
    public static final String DB_NOTIFICATION_TYPE = "notificationType";
    public static final String DB_DISCUSSION_UID = "discussionUid";
    public static final String DB_PENDING_NOTIFICATIONS = "pendingNotifications";
    public static final String DB_SUBSCRIBED_DISCUSSION_USERS = "subscribedDiscussionUsers";
    public static final String DB_CONTENT_REPORT_PATH = "contentReport";
    public static final String DB_ORDER_INDEX = "orderIndex";
    public static final String DB_REVIEW_CALL_UI_ON_FEED_PATH = "callUiOnFeed";
    //Consts: Types for notification purposes
    public static final String DB_PENDING_NOTIF_TYPE_NEW_COMMENT = "newComment";
    public static final String DB_PENDING_NOTIF_TYPE_NEW_REVIEW = "newReview";
    /**
     * The vote types come in solution and discussion pairs with distinct values: rateUp or
     * rateDown followed by Solution or Discussion.
     */
    public static final String DB_PENDING_NOTIF_TYPE_UPVOTE = "rateUpSolution";
    public static final String DB_PENDING_NOTIF_TYPE_DOWNVOTE = "rateDownSolution";
    public static final String DB_PENDING_NOTIF_TYPE_UPVOTE_DISCUSSION = "rateUpDiscussion";
    public static final String DB_PENDING_NOTIF_TYPE_DOWNVOTE_DISCUSSION = "rateDownDiscussion";

    /**
     * PushIntentService opens SolutionChatActivity for msgProvider and p2p. Every other type, or
     * none, opens MainActivity.
     */
    public static final String DB_PENDING_NOTIF_TYPE_NEW_MESSAGE_PROVIDER = "msgProvider";
    public static final String DB_PENDING_NOTIF_TYPE_REVIEW = "review";
    public static final String DB_PENDING_NOTIF_TYPE_NEW_MESSAGE = "msg";
    public static final String DB_PENDING_NOTIF_TYPE_USER_2_USER = "p2p";
    public static final String DB_PENDING_NOTIF_TYPE_MY_PROFILE = "myProfile";
    public static final String DB_PENDING_NOTIF_TYPE_EXPLORE = "explore";
    public static final String DB_PENDING_NOTIF_TYPE_ANNOUNCEMENT = "announcement";

}
