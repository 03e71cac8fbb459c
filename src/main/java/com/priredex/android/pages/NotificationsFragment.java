/*
 * Lists the signed-in user's notifications, read from the notifications node under the user's id
 * and ordered by creationDate, in a FirebaseUI adapter tied to this fragment's lifecycle. Each
 * bound row adds its notification to a static list and marks every listed notification as opened
 * in Firebase. Clicking a row sets its read flag, logs analytics and opens a screen chosen by
 * notification type. A popup menu on menuBtn marks all unread notifications as read, and the
 * button is shown only while MainActivity reports unread notifications. setupAdapter must run
 * before markAllAsRead, since it fills the database and currentUser fields that method uses.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.gson.Gson;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.NotificationViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.Notification;
import com.priredex.android.domain.dto.analytics.NotificationAnalyticsDto;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class NotificationsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure {
    /**
     * Set in setupAdapter from FirebaseAuth; markAllAsRead and the click handler read its uid.
     */
    protected FirebaseUser currentUser;

    protected NotificationsFragment selfFragment = this;

    /**
     * Static, so it is shared by every instance and outlives the fragment. initViews replaces it
     * with a new empty list, and each bound row appends to it.
     */
    private static ArrayList<Notification> loadedNotifications = new ArrayList<>();

    /**
     * Filled by NotificationsFragment_ViewBinding when initViews binds ButterKnife.
     */
    @BindView(R.id.notif_menuBtn)
    protected ImageButton menuBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("NotificationsFrag", "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        // A null container returns before inflating, so initViews is not run and menuBtn stays
        // unbound.
        if (container == null) {
            return null;
        }

        fragmentView = inflater.inflate(R.layout.notifications, container, false);

        try {
            // Errors are logged and the inflated view is still returned.
            initViews();
        } catch (Exception ex) {
            Log.e("NotificationsFrag", "Error loading notifications! Message: " + ex.getMessage(), ex);
        }

        return fragmentView;
    }

    private void updateMenuButtonVisibility() {
        try {
            Log.v("NotificationsFrag", "updateUiForMarkingAllNofificationsAsRead: " + MainActivity.hasUnreadNotifications());
            // menuBtn is null until ButterKnife has bound it, for example when onCreateView
            // returned early with no container.
            if (menuBtn != null) {
                // Visibility follows MainActivity's static unread flag, not the data shown in this
                // list.
                if (MainActivity.hasUnreadNotifications()) {
                    menuBtn.setVisibility(View.VISIBLE);
                } else {
                    menuBtn.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.e("NotificationsFrag", "Error updating UI! Message: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the unread flag each time the fragment returns to the foreground.
        updateMenuButtonVisibility();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Binding must come first, because both the visibility update and the click listener use
        // menuBtn; the binding throws if notif_menuBtn is missing from the layout.
        ButterKnife.bind(selfFragment, fragmentView);
        updateMenuButtonVisibility();
        // A fresh list means opened-marking only covers rows bound since this view was created.
        loadedNotifications = new ArrayList<>();
        menuBtn.setOnClickListener(view -> selfFragment.showNotificationsMenu(view));
    }

    private void showNotificationsMenu(final View v) {
        try {
            // The popup is anchored to menuBtn, not to the view v passed in.
            PopupMenu popup = new PopupMenu(menuBtn.getContext(), menuBtn);
            popup.inflate(R.menu.notifications_item_menu);
            popup.setOnMenuItemClickListener(item -> selfFragment.onMenuItemSelected(item));
            popup.show();
        } catch (Exception ex) {
            Log.e("NotificationsFrag", "Error: " + ex.getMessage(), ex);
        }
    }

    private boolean onMenuItemSelected(final MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_notifications_markAllAsRead:
                    Log.v("NotificationsFrag", "Details");

                    selfFragment.markAllAsRead();
                    // The button is hidden at once, without waiting for the Firebase writes
                    // started by markAllAsRead.
                    menuBtn.setVisibility(View.GONE);
                    break;
                default:
                    Log.w("NotificationsFrag", "Not supported!!! Menu item: " + item.getItemId());
            }
        } catch (Exception ex) {
            Log.e("NotificationsFrag", "Error on menu! Message:" + ex.getMessage(), ex);
        }
        // Returns false for every item, so the click is reported as not consumed.
        return false;
    }

    protected void markAllAsRead() {
        // Uses database and currentUser, which setupAdapter sets; if this is called before that,
        // the null access is caught and logged and nothing is marked.
        try {
            Log.v("NotificationsFrag", "Mark all as read");
            AnalyticsHub.getInstance().logEvent("NotifMarkAllRead");

            // Find all unread notifications
            database.child("notifications")
                    .child(currentUser.getUid())
                    .orderByChild("read")
                    .equalTo(false)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                if (dataSnapshot.exists()) {
                                    // The snapshot holds only children whose read flag is false,
                                    // keyed by notification id; only the keys are used and the
                                    // values are ignored.
                                    HashMap<String, Object> allUnreadNotifs = dataSnapshot.getValue(new GenericTypeIndicator<HashMap<String, Object>>() {
                                    });
                                    Set<Map.Entry<String, Object>> allUnreadEntries = allUnreadNotifs.entrySet();
                                    for (Map.Entry<String, Object> entry : allUnreadEntries) {
                                        String key = entry.getKey();
                                        Log.d("NotificationsFrag", "Marking key as read: " + key);
                                        // Each key gets its own setValue, so the updates are
                                        // separate writes with no shared completion.
                                        database.child("notifications")
                                                .child(currentUser.getUid())
                                                .child(key)
                                                .child("read")
                                                .setValue(true);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("NotificationsFrag", ex.getMessage(), ex);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read is only logged; no notification is changed.
                            Log.e("NotificationsFrag", "Error while marking all notifications as read! Message: " + databaseError.getMessage());
                        }
                    });

            // Runs right after the one-shot listener is registered and before its result arrives,
            // so it shows MainActivity's unread state as it was before these writes.
            updateMenuButtonVisibility();

        } catch (Exception ex) {
            Log.e("NotificationsFrag", ex.getMessage(), ex);
        }

    }

    @Override
    protected void setupAdapter() {
        try {
            Log.d("NotificationsFrag", "initData()");
            database = FirebaseDatabase.getInstance().getReference();
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            Query query = createQuery(database);

            Log.v("NotificationsFrag", "Loading adapter...");
            // setLifecycleOwner lets FirebaseUI start and stop listening with the fragment, so
            // this code makes no startListening or stopListening call.
            FirebaseRecyclerOptions<Notification> options = new FirebaseRecyclerOptions.Builder<Notification>()
                    .setQuery(query, Notification.class)
                    .setLifecycleOwner(selfFragment)
                    .build();

            // Set up FirebaseRecyclerAdapter with the Query
            FirebaseRecyclerAdapter<Notification, NotificationViewHolder> adapter = new FirebaseRecyclerAdapter<Notification, NotificationViewHolder>(options) {
                @Override
                public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createItemViewHolder(parent, viewType);
                }

                public NotificationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                    // viewType is the layout id returned by getItemViewType and is inflated
                    // directly.
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(viewType, parent, false);
                    return new NotificationViewHolder(view);
                }

                @Override
                public int getItemViewType(int position) {
                    // Every row uses the same layout.
                    return R.layout.item_notification;
                }

                @Override
                protected void onBindViewHolder(NotificationViewHolder holder, int position, Notification item) {
                    bindItemView(holder, position, item);
                }

                protected void bindItemView(NotificationViewHolder holder, int position, final Notification model) {
                    try {
                        // Each bind appends the model and then marks the whole list as opened.
                        // Example: binding three rows in turn writes opened for 1, then 2, then 3
                        // notifications, six writes in all.
                        loadedNotifications.add(model);
                        markLoadedAsOpened();
                        // The click lambda captures this bind's position, which is later sent in
                        // the analytics event.
                        holder.bindToItem(model, view -> onNotificationClicked(model, position, view));
                    } catch (Exception ex) {
                        Log.e("NotificationsFrag", "Error while populating view! Message: " + ex.getMessage(), ex);
                    }
                }

                private void onNotificationClicked(final Notification model, final int position, final View view) {
                    try {
                        Log.d("NotificationsFrag", "Notification clicked! UID=" + model.getUid());
                        // Marks this notification read before any navigation, so the flag is set
                        // even when no screen opens.
                        FirebaseDatabase.getInstance()
                                .getReference()
                                .child("notifications/" + currentUser.getUid() + "/" + model.getUid() + "/read")
                                .setValue(true);

                        // Position and notification text are serialized with Gson into one string
                        // parameter.
                        AnalyticsHub.getInstance().logEvent("NotificationListClick",
                                "notifType", model.getNotificationType(),
                                "uid", model.getUid(),
                                "notificationInfo", new Gson().toJson(
                                        new NotificationAnalyticsDto(position, model.getNotificationText())));

                        Context activity;
                        Intent openIntent;
                        // Branches are tried in order on notificationType. A rateUpSolution
                        // notification only takes its branch while the feature flag is on;
                        // otherwise it falls to the generic case.
                        if ("announcement".equals(model.getNotificationType())) {
                            activity = NotificationsFragment.this.getContext();
                            openIntent = new Intent(activity, NotificationAnnouncementDetailsActivity.class);
                            // The announcement screen receives the whole notification as JSON
                            // instead of ids.
                            openIntent.putExtra("NotificationObj", new Gson().toJson(model));
                            activity.startActivity(openIntent);
                        } else if ("review".equals(model.getNotificationType())) {
                            Log.v("NotificationsFrag", "Review notification clicked!");
                            activity = NotificationsFragment.this.getContext();
                            openIntent = new Intent(activity, SolutionReviewsActivity.class);
                            openIntent.putExtra("discussionUid", model.getDiscussionUid());
                            // solutionUid is added only when the comment id is non-empty, while
                            // reviewUid is added as is.
                            if (!StringUtils.isEmpty(model.getCommentUid())) {
                                openIntent.putExtra("solutionUid", model.getCommentUid());
                            }
                            openIntent.putExtra("reviewUid", model.getReviewUid());
                            activity.startActivity(openIntent);
                        } else if ("rateUpSolution".equals(model.getNotificationType()) && FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsOpenReviewPageOnNotificationClick)) {
                            Log.v("NotificationsFrag", "Upvote notification clicked!");
                            activity = NotificationsFragment.this.getContext();
                            openIntent = new Intent(activity, SolutionReviewsActivity.class);
                            openIntent.putExtra("discussionUid", model.getDiscussionUid());
                            if (!StringUtils.isEmpty(model.getCommentUid())) {
                                openIntent.putExtra("solutionUid", model.getCommentUid());
                            }
                            openIntent.putExtra("reviewUid", model.getReviewUid());
                            activity.startActivity(openIntent);
                        } else {
                            Log.v("NotificationsFrag", "Generic notification clicked: " + model);
                            // Generic notification:
                            // Open discussion
                            if (!StringUtils.isEmpty(model.getDiscussionUid())) {
                                activity = NotificationsFragment.this.getContext();
                                openIntent = new Intent(activity, DiscussionActivity.class);
                                openIntent.putExtra("discussionUid", model.getDiscussionUid());
                                if (!StringUtils.isEmpty(model.getCommentUid())) {
                                    openIntent.putExtra("targetComment", model.getCommentUid());
                                }
                                openIntent.putExtra("targetComment", model.getCommentUid());
                                activity.startActivity(openIntent);
                            } else {
                                Log.w("NotificationsFrag", "No discussion UID! Notification UID = " + model.getUid());
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("NotificationsFrag", "Error! Message: " + ex.getMessage(), ex);
                    }
                }
            };

            recyclerView.setAdapter(adapter);
            // This extra listener only drives the loading indicator and the empty-data text; rows
            // come from the adapter's own listening.
            query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.v("NotificationsFrag", "Data changed! Exists:" + dataSnapshot.exists());
                    hideLoading();
                    if (dataSnapshot.exists()) {
                        noDataInfoText.setVisibility(View.GONE);
                    } else {
                        noDataInfoText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation is only logged here.
                    Log.w("NotificationsFrag", "Canceled! Message: " + databaseError.getMessage() + "; " + databaseError.getDetails());
                }
            });
        } catch (Exception ex) {
            Log.e("NotificationsFrag", "Data error! Message: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The host is cast to MainActivity; any other host, or none, throws here, the failure is
        // logged as a warning, and the badge is left as is.
        try {
            ((MainActivity) getActivity()).updateNotificationBadge();
        } catch (Exception ex) {
            Log.w("NotificationsFrag", "Non-critical error while updating AppIcon notif badge: " + ex.getMessage());
        }
    }

    /**
     * Firebase orders creationDate ascending, so the oldest notification comes first in the list.
     */
    public Query createQuery(DatabaseReference databaseReference) {
        return databaseReference.child("notifications")
                .child(getCurrentUserId())
                .orderByChild("creationDate");
    }

    /**
     * Static, so it reads the user from FirebaseAuth rather than from the currentUser field. Each
     * notification in loadedNotifications is flagged opened both on the object and in the
     * database.
     */
    public static void markLoadedAsOpened() {
        try {
            for (int i = 0; i < loadedNotifications.size(); i++) {
                loadedNotifications.get(i).setOpened(true);

                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("notifications")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(loadedNotifications.get(i).getUid())
                        .child("opened")
                        .setValue(true);

                // The unread count is reset inside the loop, so an empty list leaves it unchanged.
                MainActivity.setUnreadCount(0);
            }
        } catch (Exception ex) {
            // A null signed-in user throws on the first item, and the catch ends the loop with
            // nothing marked.
            Log.e("NotificationsFrag", ex.getMessage(), ex);
        }
    }

}
