package com.priredex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.pages.MainApplicationController;
import com.priredex.android.pages.explore.ExplorePageActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers shared by the screens: message formatting, preferences and the admin mode.
 */
public class PriredexUtils implements DbStructure {
    private static final String TAG = "PriredexUtils";

    /**
     * Prefixes that the posting screens put before a text: "Hoću " for a discussion, "EVO " for a
     * solution.
     */
    private static final String[] PREFIXES = {"Hoću ", "EVO "};

    private static final String PREF_ADMIN_MODE = "adminMode";

    public static String getPreference(Context context, String key) {
        // Returns null for a key that was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but a read made right afterwards already sees
        // the new value.
        editor.apply();
    }

    /**
     * An admin is a user whose own feature configs (featureConfigs/users/uid) turn adminUser on.
     */
    public static boolean isAdminUser() {
        return FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.adminUser);
    }

    public static boolean isAdminModeOn() {
        Context context = MainApplicationController.getAppContext();
        // All three must hold. parseBoolean(null) is false, so an unset preference means off, and
        // a non-admin is never in admin mode even with "true" stored.
        return context != null && isAdminUser() && Boolean.parseBoolean(getPreference(context, PREF_ADMIN_MODE));
    }

    public static void setAdminMode(boolean adminMode) {
        // Stored as the text "true" or "false". The admin check is made when the mode is read, not
        // here.
        savePreference(MainApplicationController.getAppContext(), PREF_ADMIN_MODE, String.valueOf(adminMode));
    }

    public static boolean isValidEmail(String email) {
        // Null or empty is rejected before the pattern runs.
        return !StringUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The avatar shown for anonymous authors: the app's default avatar.
     */
    public static String getAnonymousLogoUrl() {
        // The authority of an android.resource URI is the package name, so it must match the app's
        // package.
        return "android.resource://com.priredex.android/drawable/i_default_avatar";
    }

    /**
     * Message text as stored, with its line breaks kept.
     */
    public static CharSequence formatMessageHtml(String message) {
        // Null gives "", so callers can pass the result straight to setText.
        if (message == null) {
            return "";
        }
        // Html.fromHtml treats raw newlines as white space, so they become <br> first. Other
        // markup in the message is interpreted as HTML.
        return Html.fromHtml(message.replace("\n", "<br>"));
    }

    /**
     * Removes a leading posting prefix ("Hoću ", "EVO ") and the surrounding white space.
     */
    public static String stripPrefixes(String message) {
        if (message == null) {
            return null;
        }
        // Matching uses the trimmed prefix and ignores case, and only the first match is removed.
        // For example, "  evo test " gives "test".
        String result = message.trim();
        for (String prefix : PREFIXES) {
            if (StringUtils.startsWithIgnoreCase(result, prefix.trim())) {
                result = result.substring(prefix.trim().length());
                break;
            }
        }
        return result.trim();
    }

    /**
     * Colours the posting prefix at the start of the view's text.
     */
    public static void highlightPrefix(TextView textView) {
        CharSequence text = textView.getText();
        for (String prefix : PREFIXES) {
            // Here the prefix must match with its trailing space. For "EVO ", the 4 characters
            // from index 0, space included, are coloured.
            if (StringUtils.startsWithIgnoreCase(text, prefix)) {
                Spannable spannable = new SpannableString(text);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), R.color.priredex_default)),
                        0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
                break;
            }
        }
    }

    /**
     * Shows the message with clickable links and hashtags; a hashtag opens its explore page.
     */
    public static void setupAutoLink(final AutoLinkTextView textView, String message) {
        // Modes, colours and the click listener are set before setAutoLinkText at the end, so the
        // text is parsed with them.
        textView.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_URL);
        textView.setHashtagModeColor(ContextCompat.getColor(textView.getContext(), R.color.comm_hashtag));
        textView.setUrlModeColor(ContextCompat.getColor(textView.getContext(), R.color.priredex_default));
        textView.setAutoLinkOnClickListener((mode, matchedText) -> {
            try {
                Context context = textView.getContext();
                Intent intent;
                if (mode == AutoLinkMode.MODE_HASHTAG) {
                    intent = new Intent(context, ExplorePageActivity.class);
                    intent.putExtra("searchQuery", matchedText.trim());
                } else {
                    // A link no app can open throws; the catch below only logs it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(matchedText.trim()));
                }
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        });
        // String.valueOf flattens the formatted text to plain characters: <br> survives as a line
        // break, and HTML styling is lost.
        textView.setAutoLinkText(String.valueOf(formatMessageHtml(message)));
    }

    /**
     * Writes the item's order index to its feed record.
     */
    public static void updateOrderIndex(FeedItem item) {
        // Writes only the orderIndex child, leaving the rest of the record as it is. Needs a
        // non-null uid.
        FirebaseDatabase.getInstance().getReference().child(DB_FEED_ITEMS_PATH).child(item.getUid())
                .child(DB_ORDER_INDEX).setValue(item.getOrderIndex());
    }

    /**
     * Opens the chat screen for the chat the ChatInfo describes (passed as JSON in "chatInfo").
     */
    public static void openChat(com.priredex.android.domain.ChatInfo chatInfo, Context context) {
        Intent intent = new Intent(context, com.priredex.android.pages.SolutionChatActivity.class);
        // ChatInfo travels as JSON, so the chat screen must read it back as the same class.
        intent.putExtra("chatInfo", new com.google.gson.Gson().toJson(chatInfo));
        context.startActivity(intent);
    }

    /**
     * Chat of the current user with a solution on click: it has no discussion, and the solution's
     * author answers for it.
     */
    public static void startChatWithSolution(com.priredex.android.domain.Solution solution, Context context) {
        com.priredex.android.domain.ChatInfo chatInfo = new com.priredex.android.domain.ChatInfo();
        chatInfo.setSolutionUid(solution.getUid());
        // The author's name is used as the solution side's name in the title.
        chatInfo.setSolutionName(solution.getAuthorName());
        chatInfo.setSolutionAvatarLink(solution.getAuthorAvatarLink());
        chatInfo.setSolutionProviderUid(solution.getAuthorUid());

        com.priredex.android.domain.CurrentUser currentUser = com.priredex.android.domain.CurrentUser.getInstance();
        // Requires a signed-in user; getCurrentUser() is not null-checked.
        chatInfo.setUserUid(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid());
        chatInfo.setUserDisplayName(currentUser.getFirstName());
        chatInfo.setUserAvatarLink(String.valueOf(currentUser.getAvatar()));
        // Title reads "<user first name> → <author name>".
        chatInfo.setTitle(chatInfo.getUserDisplayName() + " \u2192 " + chatInfo.getSolutionName());

        openChat(chatInfo, context);
    }

    /**
     * The user's chat with support, a chat without a discussion about the "support" solution.
     * With supportSide the current user (an admin) opens it to answer as support.
     */
    public static void openSupportChat(Context context, com.priredex.android.domain.User user, boolean supportSide) {
        com.priredex.android.domain.ChatInfo chatInfo = new com.priredex.android.domain.ChatInfo();
        chatInfo.setSolutionUid("support");
        chatInfo.setSolutionName(context.getString(R.string.chat_support_name));
        // Without supportSide, the provider uid is left unset.
        if (supportSide) {
            chatInfo.setSolutionProviderUid(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid());
        }

        // The chat's user is always the given user, even when an admin opens it from the support
        // side.
        chatInfo.setUserUid(user.getUid());
        chatInfo.setUserDisplayName(user.getFirstName());
        chatInfo.setUserAvatarLink(user.getAvatar());
        chatInfo.setTitle(chatInfo.getUserDisplayName() + " \u2192 " + chatInfo.getSolutionName());

        openChat(chatInfo, context);
    }
}
