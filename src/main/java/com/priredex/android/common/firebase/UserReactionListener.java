package com.priredex.android.common.firebase;

import android.util.Log;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.IRatingButtonsAware;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.tasks.UpdateDiscussionRatingsTask;
import com.priredex.android.util.AnalyticsHub;

/**
 * Shows the current user's stored vote on an item and attaches the up and down click handlers. The
 * handlers adjust the counts shown on screen, then write the reaction, the item counts and a
 * notification.
 */
public class UserReactionListener implements ValueEventListener, DbStructure{

	private long viewTag;
	private static final String TAG = "UserReactionLstnr";
	private IRatingButtonsAware viewTagAware;

	public UserReactionListener(IRatingButtonsAware aware, long viewTag) {

		this.viewTag = viewTag;
		this.viewTagAware = aware;
	}

	@Override
	public void onDataChange(DataSnapshot snapshot) {

		try {
			final IRatingButtonsAware viewHolder;
			// -1 means no stored reaction, which leaves both buttons inactive. Stored 0 means
			// voted up and 1 means voted down.
			int res = -1;

			if (snapshot.exists()) {
				res = snapshot.getValue(Integer.class); // Res is 0 if the user voted up, 1 if the user voted down
				Log.v(TAG, "User reaction = "+ res + "; Snapshot ref: " + snapshot.getRef());
				
			}else {
				Log.v(TAG, "User reaction does not exists; Snapshot: " + snapshot + "; Ref: " + snapshot.getRef());
			}

			// We need to check whether view is the same
			if (viewTagAware.getViewTag() == viewTag)	{
				viewHolder = viewTagAware;

				if (res == 0) {
					// that means user voted up
					viewHolder.getRateUpBtn().setActive(true);
					viewHolder.getRateDownBtn().setActive(false);
				}else if (res == 1) {
					// That means user voted down
					viewHolder.getRateUpBtn().setActive(false);
					viewHolder.getRateDownBtn().setActive(true);

				}else {
					viewHolder.getRateUpBtn().setActive(false);
					viewHolder.getRateDownBtn().setActive(false);
				}
			}else {
				Log.w(TAG, "View tags don't match! Skipping virewholder " + viewTagAware + " for snapshot: " + snapshot);
				return;
			}
			
			viewHolder.getRateDownBtn().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// We need to update Ui and send data to server in this case

					try{
						Log.v(TAG, "Rating down...");

						boolean hasBeenChanged = false;
						Integer upvotes, downvotes;

						// Counts are read back from the button text. Non-numeric text throws, and
						// the catch below only logs it, so nothing is written.
						downvotes = Integer.parseInt(viewHolder.getRateDownBtn().getTextValue());
						upvotes = Integer.parseInt(viewHolder.getRateUpBtn().getTextValue());

						int newUpvotes, newDownvotes;
						newUpvotes = upvotes;
						newDownvotes = downvotes;

						// Switching from up to down first removes the user's up vote. The > 0
						// guards keep every count at zero or above. Example: up 3 (active) and
						// down 2, then tap down, gives up 2, down 3 and status 1. Tapping down
						// again gives down 2 and status null.
						if (viewHolder.getRateUpBtn().isActive() && upvotes > 0) {	// If upvote was selected

							// subtract ui
							upvotes--;
							hasBeenChanged = true;
							newUpvotes = upvotes;
							viewHolder.getRateUpBtn().setText(String.valueOf(upvotes));
						}
						viewHolder.getRateUpBtn().setActive(false);


						Integer newStatus = null;

						// Mark this discussion/solution as rated
						if (!viewHolder.getRateDownBtn().isActive()) {

							// Not selected, so add it
							downvotes++;
							newDownvotes = downvotes;
							hasBeenChanged = true;
							viewHolder.getRateDownBtn().setText(String.valueOf(downvotes));
							viewHolder.getRateDownBtn().setActive(true);

							newStatus = 1;	// Voted down

						}else {
							if (downvotes > 0) {
								downvotes--;
								newDownvotes = downvotes;
								hasBeenChanged = true;
								viewHolder.getRateDownBtn().setText(String.valueOf(downvotes));
							}

							// This indicates that user decided to cancel rating
							viewHolder.getRateDownBtn().setActive(false);

							// A null status marks a cancelled vote.
							newStatus = null;
						}

						// If rating was modified, we can start saving that in our database;
						if (hasBeenChanged) {

							// Save user reaction to discussion/solution in our db
							DatabaseReference reactionRef;

							// We need to differentiate which rating we should update. If this is a discussion, then FeedItem.UID
							// key can be used to store db data; If solution, then FeedItem.DISC_UID is needed for that.
							// So here we go...
							if ("disc".equals(viewHolder.getLoadedItem().getItemType())) {
								 // Solutions are stored under their discussion's uid, so the
								 // reaction key is per discussion and user, whichever item was
								 // rated.
								 reactionRef = viewHolder.getDbRootNodeRef().child("discussionRatings").child(viewHolder.getLoadedItem().getUid() +
										 "/" + viewHolder.getFirebaseUser().getUid());
							}else {
								reactionRef = viewHolder.getDbRootNodeRef().child("discussionRatings").child(viewHolder.getLoadedItem().getDiscussionUid() +
										"/" + viewHolder.getFirebaseUser().getUid());
							}

							reactionRef.setValue(true);
							reactionRef.setValue(newStatus);

							viewHolder.getLoadedItem().setUpvotes(newUpvotes);
							viewHolder.getLoadedItem().setDownvotes(newDownvotes); 
							Log.v(TAG, "Updating item's rating; Obj: " + viewHolder.getLoadedItem());


							// The task receives the item after its counts were set just above, so
							// it sees the new values.
							new UpdateDiscussionRatingsTask().execute(viewHolder.getLoadedItem());



							// Firing RateDown event
							if ("disc".equals(viewHolder.getLoadedItem().getItemType())) {
								AnalyticsHub.getInstance().logEvent("RateDownDiscussion", "discussionUid", 
										viewHolder.getLoadedItem().getUid(), "c_authorUid", viewHolder.getLoadedItem().getAuthorUid());	
							}else {
								AnalyticsHub.getInstance().logEvent("RateDownSolution", "discussionUid", "solutionUid", 
										viewHolder.getLoadedItem().getUid(), viewHolder.getLoadedItem().getDiscussionUid(), 
										"c_authorUid", viewHolder.getLoadedItem().getAuthorUid());
							}

							// ---------------------------- Send Notification to item's author ------------------------- //
							CurrentUser user = CurrentUser.getInstance();
							FeedItem item = viewHolder.getLoadedItem();

							String type, uid, discUid = null, sltUid = null;

							if ("disc".equals(item.getItemType())) {

								type = "rateDownDiscussion";
								// The key joins the item uid and the voter's uid. Rating the same
								// item again reuses the key and replaces the earlier pending
								// notification. A solution key also begins with the discussion
								// uid.
								uid = item.getUid() + user.getUid();
								discUid = item.getUid();
							}else {
								type = "rateDownSolution";
								discUid = item.getDiscussionUid();
								sltUid = item.getUid(); 
								uid = discUid + sltUid + user.getUid();
							}

							// This runs whenever a count changed, including when the vote was
							// cancelled.
							PendingNotification notification = new PendingNotification(type, discUid, null, user.getUid(), 
									user.getFirstName(), null, null, user.getAvatar(), System.currentTimeMillis());
							notification.setSolutionUid(sltUid);
							notification.setUid(uid);
							notification.setRecipientUid(item.getAuthorUid());

							// Send the notification to the user's database
							FirebaseDatabase.getInstance().getReference().child("pendingNotifications/" + uid).setValue(notification, new SetValueSuccessLogListener());
						}else {
							Log.v(TAG, "Skipping Db update, no changes...");
						}



					}catch(Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}


				}
			});


			viewHolder.getRateUpBtn().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// We need to update Ui and send data to server in this case
					try{
						Log.v(TAG, "Rating up...");

						boolean hasBeenChanged = false;
						Integer upvotes, downvotes;

						downvotes = Integer.parseInt(viewHolder.getRateDownBtn().getTextValue());
						upvotes = Integer.parseInt(viewHolder.getRateUpBtn().getTextValue());

						int newUpvotes, newDownvotes;
						newUpvotes = upvotes;
						newDownvotes = downvotes;

						// Mirror of the down handler. An active down vote is removed first, with
						// the same > 0 guard against negative counts.
						if (viewHolder.getRateDownBtn().isActive() && downvotes > 0) {	// If downvote was selected 
							// subtract ui
							downvotes--;
							hasBeenChanged = true;
							newDownvotes = downvotes;
							viewHolder.getRateDownBtn().setText(String.valueOf(downvotes));
						}
						viewHolder.getRateDownBtn().setActive(false);

						Integer status = null;

						// Mark item as rated
						if (!viewHolder.getRateUpBtn().isActive()) {
							// Not selected, so add it
							upvotes++;
							newUpvotes = upvotes;
							hasBeenChanged = true;

							viewHolder.getRateUpBtn().setText(String.valueOf(upvotes));
							viewHolder.getRateUpBtn().setActive(true);

							// Status 0 marks an up vote, matching the value read back when the
							// item is shown.
							status = 0;	// Indicates that user is voted up for this item

						}else {
							// Selected, so remove the rating
							if (upvotes > 0) {
								upvotes--;
								newUpvotes = upvotes;
								hasBeenChanged = true;
								viewHolder.getRateUpBtn().setText(String.valueOf(upvotes));
							}

							// This indicates that user decided to cancel rating
							viewHolder.getRateUpBtn().setActive(false);

							status = null;
						}


						if (hasBeenChanged) {

							// Save user reaction to discussion/solution in our db
							DatabaseReference reactionRef;

							// We need to differentiate which rating we should update. If this is a discussion, then FeedItem.UID
							// key can be used to store db data; If solution, then FeedItem.DISC_UID is needed for that.
							// So here we go...
							if ("disc".equals(viewHolder.getLoadedItem().getItemType())) {
								reactionRef = viewHolder.getDbRootNodeRef().child("discussionRatings").child(viewHolder.getLoadedItem().getUid() +
										"/" + viewHolder.getFirebaseUser().getUid());
							}else {
								reactionRef = viewHolder.getDbRootNodeRef().child("discussionRatings").child(viewHolder.getLoadedItem().getDiscussionUid() +
										"/" + viewHolder.getFirebaseUser().getUid());
							}


							// A single write stores the new status. A null status is written when
							// the vote was cancelled.
							reactionRef.setValue(status);

							viewHolder.getLoadedItem().setUpvotes(newUpvotes);
							viewHolder.getLoadedItem().setDownvotes(newDownvotes);
							Log.v(TAG, "Updating item's rating; Obj: " + viewHolder.getLoadedItem());
							new UpdateDiscussionRatingsTask().execute(viewHolder.getLoadedItem()); //Update ratings
							
							
							// Firing RateUp event
							if ("disc".equals(viewHolder.getLoadedItem().getItemType())) {
								AnalyticsHub.getInstance().logEvent("RateUpDiscussion", "discussionUid", 
										viewHolder.getLoadedItem().getUid(), "c_authorUid", viewHolder.getLoadedItem().getAuthorUid());
							}else {
								AnalyticsHub.getInstance().logEvent("RateUpSolution", "discussionUid", "solutionUid",
										viewHolder.getLoadedItem().getUid(), viewHolder.getLoadedItem().getDiscussionUid(), 
										"c_authorUid", viewHolder.getLoadedItem().getAuthorUid());
							}
							
							
							// ---------------------------- Send Notification to item's author ------------------------- //
							CurrentUser user = CurrentUser.getInstance();
							FeedItem item = viewHolder.getLoadedItem();

							String type, uid, discUid = null, sltUid = null;

							if ("disc".equals(item.getItemType())) {

								type = "rateUpDiscussion";
								// Same key scheme as the down handler. An up and a down vote on
								// the same item share a key, so the later notification replaces
								// the earlier one.
								uid = item.getUid() + user.getUid();
								discUid = item.getUid();
							}else {
								type = "rateUpSolution";
								discUid = item.getDiscussionUid();
								sltUid = item.getUid(); 
								uid = discUid + sltUid + user.getUid();


							}

							PendingNotification notification = new PendingNotification(type, discUid, null, user.getUid(), 
									user.getFirstName(), null, null, user.getAvatar(), System.currentTimeMillis());
							notification.setSolutionUid(sltUid);
							notification.setUid(uid);
							notification.setRecipientUid(item.getAuthorUid());

							// Send the notification to the user's database
							FirebaseDatabase.getInstance().getReference().child("pendingNotifications/" + uid).setValue(notification, new SetValueSuccessLogListener());

						}else {
							Log.v(TAG, "Skipping Db update, no changes...");
						}


					}catch(Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}



				}
			});

		}catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

	}

	@Override
	public void onCancelled(DatabaseError error) {
		Log.e(TAG, "Unable to load reactions! Message: " + error.getDetails() + "; err:" + error);
	}

}
