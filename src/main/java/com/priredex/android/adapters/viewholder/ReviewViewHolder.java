/*
 * Binds one review to a RecyclerView row: it fills in the message, author name and avatar, makes
 * the avatar and name open the author's profile, and builds a popup menu for delete, edit, share
 * and report. The last row of the list is bound differently, as a prompt showing the current
 * user's avatar and a blinking cursor, and it opens the add-review screen. The constructor
 * captures the Realtime Database root reference and the signed-in user once, and the delete,
 * report and share writes all use them. Every screen is launched through getContext, which uses
 * the callback passed to the constructor, cast to Context, and otherwise the row view's own
 * context.
 */
package com.priredex.android.adapters.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.ContentReport;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.Review;
import com.priredex.android.domain.ShareLink;
import com.priredex.android.domain.dto.analytics.ReviewContentDetailsDto;
import com.priredex.android.pages.AddReviewActivity;
import com.priredex.android.pages.DiscussionActivity;
import com.priredex.android.pages.LandingPageActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance is reused by the RecyclerView for many reviews, so every bind resets the loaded
 * review, the view tag and all click listeners.
 */
public class ReviewViewHolder extends RecyclerView.ViewHolder implements DbStructure
{

	/**
	 * When set, getContext returns this object cast to Context, in place of the row view's
	 * context.
	 */
	public ResultCallback actMain;

	public View viewObj;

	@BindView(R.id.reviewDetails_message)
	protected TextView message;

	@BindView(R.id.reviewDetails_authorName)
	protected TextView authorName;

	@BindView(R.id.reviewDetails_profilePicture)
	protected ImageView profilePicture;

	@BindView(R.id.reviewDetails_menuBtn)
	protected ImageButton menuBtn;

	@BindView(R.id.item_profilePicture)
	protected ImageView callProfilePic;

	@BindView(R.id.item_dscCallCursor)
	protected TextView callCursor;

	@BindView(R.id.itemDetailsAnimButton)
	protected Button itemDetailButton;

	/**
	 * Query and listener pairs that removeEventListeners detaches and then clears; the list is
	 * synchronized for access from several threads.
	 */
	protected List<Pair<Query, ValueEventListener>> listenersToRemove = Collections.synchronizedList(new ArrayList<>());

	private static final String TAG = "SolutionVHldr";
	private DatabaseReference dbRootNodeRef;
	private FirebaseUser user;
	private String anchor;
	/**
	 * bindToItem replaces this with a new random value each time the row is bound to a review, so
	 * getViewTag changes whenever the row is rebound.
	 */
	private long viewTag = new Random().nextLong();
	private int visibleInspirationIndex = -1;
	private Review loadedItem;
	private RecyclerView.RecycledViewPool innerSolutionListViewPool = null;
	private FragmentManager fragMngr;
	private DialogInterface.OnClickListener userNotLoggedInDialogClickListener;

	/**
	 * The user is read only here, so a sign-in or sign-out after the holder is created does not
	 * change the menu checks or shareLink.
	 */
	public ReviewViewHolder(View itemView) {
		super(itemView);
		viewObj = itemView;

		ButterKnife.bind(this, viewObj);

		dbRootNodeRef = FirebaseDatabase.getInstance().getReference();
		user = FirebaseAuth.getInstance().getCurrentUser();
	}

	/**
	 * Use this form when the screen should be launched from the callback's context rather than the
	 * row view's.
	 */
	public ReviewViewHolder(View itemView, ResultCallback act) {
		this(itemView);
		actMain = act;
	}

	/**
	 * Yes removes the review in two places and No only dismisses; an exception while building the
	 * dialog is logged and the dialog is not shown.
	 */
	protected void showDeleteConfirmationDialog(Review review) {
		try {
			DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
				String reviewUid = review.getUid();
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Log.v(TAG, "Review deletion:" + review);
						// Writing null removes the node at reviews/allReviews/{uid}; the
						// completion result is only logged.
						dbRootNodeRef
								.child("reviews")
								.child("allReviews")
								.child(reviewUid)
								.setValue(null)
								.addOnCompleteListener(task -> {
									if (task.getException() == null) {
										Log.d(TAG, "Review deleted");
									} else {
										Log.d(TAG, "Review not deleted, error: " + task.getException().getMessage());
									}
								});
						// and its index entry, by which the reviews page counts and lists it
						dbRootNodeRef
								.child("reviews")
								.child("solutionToReview")
								.child(review.getSolutionUid())
								.child(reviewUid)
								.setValue(null);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						dialog.dismiss();
						Log.v(TAG, "Not deleting...");
						break;
				}
			};

			// The dialog is built on the row view's context, while the message text comes from
			// getContext.
			AlertDialog.Builder builder = new AlertDialog.Builder(viewObj.getContext());
			builder
					.setMessage(getContext().getResources().getString(R.string.reviews_delete_review_text))
					.setPositiveButton("Da", dialogClickListener)
					.setNegativeButton("Ne", dialogClickListener)
					.show();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/*
	 * This method binds data to the call for solutions button
	 */
	public void bindToCallItem(Review itemObj, final FeedItem solutionObj) {

		// The default avatar shows while the image loads and whenever no image can be loaded.
		Glide
				.with(getContext())
				.setDefaultRequestOptions(new RequestOptions().fitCenter().placeholder(R.drawable.i_default_avatar))
				.load(CurrentUser.getInstance().getAvatar())
				.into(callProfilePic);

		try {
			// Alpha goes from 0 to 1 over 500 ms and then reverses without end, so one fade in and
			// one fade out take about a second.
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500); //You can manage the time of the blink with this parameter
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			callCursor.startAnimation(anim);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// Tapping the prompt opens the add-review screen for this solution, the same screen the
		// timer in bindToItem opens.
		itemDetailButton.setOnClickListener(view -> startAddReview(solutionObj));
	}


	public void bindToItem(Review itemObj, String anchor, int position, FeedItem solutionObj, int totalItemCount, boolean openAddReviewPage) {
		// Only the final position becomes the prompt: with 5 items, position 4 is the prompt and
		// positions 0 to 3 are reviews.
		if (position == totalItemCount - 1) {
			bindToCallItem(itemObj, solutionObj);
			if (openAddReviewPage) {
				// With openAddReviewPage set, the add-review screen opens on its own after 1000 ms. The
				// timer is never cancelled, so it still fires if the row is recycled within that
				// second.
				new CountDownTimer(1000, 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						startAddReview(solutionObj);
					}
				}.start();
			}
		} else {
			// Every other row is bound as a review, with both flags passed as true.
			bindToItem(itemObj, anchor, true, true, position);
		}
	}

	/**
	 * Most of the important values to set up RecyclerView is set here
	 */
	public void bindToItem(
			final Review review,
			final String anchor,
			final boolean isReadOnly,
			final boolean isCollapsedByDefault,
			final int position) {
		try {
			// loadedItem is set first because the analytics calls below and in the menu read it,
			// not the review parameter.
			loadedItem = review;
			viewTag = new Random().nextLong();
			Log.v(TAG, "binging to item, anchor: " + anchor + "; ITEM UID = " + review.getUid());

			this.anchor = anchor;
			// Runs on every bind, so a row scrolled back into view logs the event again.
			AnalyticsHub
					.getInstance()
					.logEvent(
							"RevCview",
							"revUid", loadedItem.getUid(),
							"solUid", loadedItem.getSolutionUid(),
							"d", new ReviewContentDetailsDto(loadedItem).toString()
					);

			// Created once per holder and then kept across rebinds.
			if (innerSolutionListViewPool == null) {
				innerSolutionListViewPool = new RecyclerView.RecycledViewPool();
			}

			message.setText(review.getMessage());
			authorName.setText(review.getAuthorName());

			Glide
					.with(getContext())
					.load(review.getAuthorAvatarLink())
					.apply(new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.i_anonymous_avatar))
					.into(profilePicture);

			// Avatar and name taps do nothing for an anonymous review, so the author is never
			// revealed.
			profilePicture.setOnClickListener(view -> {
				if (!review.isAnonymous()) {
					openProfile(review);
				}
			});


			authorName.setOnClickListener(authorNameView -> {
				if (!review.isAnonymous()) {
					openProfile(review);
				}
			});

			// The popup is built anew on each tap, so the visibility rules below use admin mode
			// and the review's age as they are at that moment.
			menuBtn.setOnClickListener(view -> {
				PopupMenu popup = new PopupMenu(menuBtn.getContext(), menuBtn);
				popup.inflate(R.menu.review_item_menu);
				popup.setOnMenuItemClickListener(item -> {
					// An exception in any handler is logged, so a failed action does not propagate
					// out of the menu callback.
					try {
						switch (item.getItemId()) {
							case R.id.review_menu_delete:
								AnalyticsHub
										.getInstance()
										.logEvent(
												"RevDeleteBtn",
												"solUid", loadedItem.getSolutionUid(),
												"revUid", loadedItem.getUid(),
												"d", new ReviewContentDetailsDto(loadedItem).toString()
										);
								showDeleteConfirmationDialog(review);
								Log.i(TAG, "Delete item: " + review);
								break;
							case R.id.solution_menu_review:
								Log.v(TAG, new com.google.gson.Gson().toJson(review));
								Intent addReviewIntent = new Intent(getContext(), AddReviewActivity.class);
								addReviewIntent.putExtra("solutionObj", new com.google.gson.Gson().toJson(review));
								getContext().startActivity(addReviewIntent);
								break;
							case R.id.review_menu_edit:
								AnalyticsHub
										.getInstance()
										.logEvent(
												"RevEditBtn",
												"solUid", loadedItem.getSolutionUid(),
												"revUid", loadedItem.getUid(),
												"d", new ReviewContentDetailsDto(loadedItem).toString()
										);
								openEditReview(review);
								Log.v(TAG, "EDIT item: " + review);
								break;
							case R.id.review_menu_share:

								AnalyticsHub
										.getInstance()
										.logEvent(
												"RevShareBtn",
												"solUid", loadedItem.getSolutionUid(),
												"revUid", loadedItem.getUid(),
												"d", new ReviewContentDetailsDto(loadedItem).toString()
										);
								shareLink(review);
								Log.v(TAG, "Sharing item: " + review);
								break;
							// The report is written under contentReport, together with the
							// review's discussion and solution IDs.
							case R.id.review_menu_report:
								Log.v(TAG, "Report content...");
								showReportDialog(R.string.report_review_title,
										dbRootNodeRef.child("contentReport"),
										review
								);
								AnalyticsHub
										.getInstance()
										.logEvent(
												"RevReportBtn",
												"solUid", loadedItem.getSolutionUid(),
												"revUid", loadedItem.getUid(),
												"d", new ReviewContentDetailsDto(loadedItem).toString()
										);
								break;
							default:
								Log.w(TAG, "Not supported!!! Menu item: " + item.getItemId());
								break;
						}
					} catch (Exception e) {
						Log.e(TAG, "Error on menu! Message:" + e.getMessage(), e);
					}
					return false;
				});
				// Because && binds tighter than ||, this reads as (signed in and the author) or
				// admin mode. Anyone else has both delete and edit hidden, though the admin check
				// further down can show edit again.
				if (user != null && user.getUid().equals(review.getAuthorUid()) || PriredexUtils.isAdminModeOn()) {
					Log.v(TAG, "Mine or admin, enabling delete");
					Log.d(TAG, "Admin? " + PriredexUtils.isAdminModeOn());
					popup.getMenu().findItem(R.id.review_menu_delete).setVisible(true);
				} else {
					popup.getMenu().findItem(R.id.review_menu_delete).setVisible(false);
					popup.getMenu().findItem(R.id.review_menu_edit).setVisible(false);
				}

				long nowMillis = System.currentTimeMillis();
				// Integer division truncates to whole hours: a review created 90 minutes ago gives
				// 5,400,000 / 3,600,000 = 1.
				long durationHours = (nowMillis - loadedItem.getCreationDate()) / (1000 * 60 * 60);
				// The value is a string and is parsed as a whole number of hours only when it is
				// compared below.
				String editReviewThresholdHours = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.editReviewTime);

				Log.d(TAG, "Feature config value: " + editReviewThresholdHours);

				// For the author, report is hidden and edit depends on age, which overrides the
				// edit visibility set just above.
				if (user != null && user.getUid().equals(review.getAuthorUid())) {
					// if my review report button is hidden
					popup.getMenu().findItem(R.id.review_menu_report).setVisible(false);

					// The check includes the limit: with a threshold of 24, a review aged 24 h 59
					// min truncates to 24 and can still be edited, while at 25 h it cannot.
					if (durationHours <= Long.valueOf(editReviewThresholdHours)) {
						// if the review is newer then at least only I can edit it
						popup.getMenu().findItem(R.id.review_menu_edit).setVisible(true);
					} else {
						// if the review is older we disabled edit
						popup.getMenu().findItem(R.id.review_menu_edit).setVisible(false);
					}
				}

				// Runs last, so in admin mode edit shows whatever the authorship or age, and
				// delete is already visible from the first check.
				if (PriredexUtils.isAdminModeOn()) {
					// if I am am admin then we always allow edit of a review
					popup.getMenu().findItem(R.id.review_menu_edit).setVisible(true);
				}

				//displaying the popup
				popup.show();
			});
		} catch (Exception e) {
			Log.e(TAG, "Error occurred while binding view to data! Message: " + e.getMessage(), e);
		}
	}

	/**
	 * The solution is sent as JSON under the solutionObj key. The shared-element transition starts
	 * from itemDetailButton, so getContext must be an Activity, and when the button is absent
	 * nothing is launched.
	 */
	public void startAddReview(FeedItem solutionObj) {
		Intent addReviewIntent = new Intent(getContext(), AddReviewActivity.class);
		addReviewIntent.putExtra("solutionObj", new com.google.gson.Gson().toJson(solutionObj));
		Log.d(TAG, "itemDetailButton : " + (itemDetailButton == null));
		if (itemDetailButton != null) {
			ActivityOptionsCompat options =
					ActivityOptionsCompat.makeSceneTransitionAnimation(
							(Activity) getContext(),
							itemDetailButton,
							ViewCompat.getTransitionName(itemDetailButton));

			getContext().startActivity(addReviewIntent, options.toBundle());
		}
	}

	/**
	 * The profile screen receives only the author's UID, under the userUid key.
	 */
	private void openProfile(Review review) {
		Intent profileActiviy = new Intent(getContext(), ProfileActivity.class);
		profileActiviy.putExtra("userUid", review.getAuthorUid());
		getContext().startActivity(profileActiviy);
	}

	/**
	 * The review is sent under reviewObj, the key that marks an edit, rather than solutionObj,
	 * which startAddReview uses for a new review.
	 */
	private void openEditReview(Review review) {
		Intent addReviewIntent = new Intent(getContext(), AddReviewActivity.class);
		Log.d(TAG, new com.google.gson.Gson().toJson(review));
		addReviewIntent.putExtra("reviewObj", new com.google.gson.Gson().toJson(review));
		getContext().startActivity(addReviewIntent);
	}

	/**
	 * Shows a custom report form. Confirm with an empty comment shows a snackbar and leaves the
	 * dialog open. Otherwise it writes one report and closes the dialog with a toast, whether the
	 * write succeeds or fails.
	 */
	private void showReportDialog(final int headerTitleId, final DatabaseReference reportDbRef, final Review review) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View dialogLayout = inflater.inflate(R.layout.dialog_report_layout, null);

		final TextView title = dialogLayout.findViewById(R.id.report_title);
		final EditText enterComment = dialogLayout.findViewById(R.id.report_enterComment);
		final TextView cancel = dialogLayout.findViewById(R.id.report_cancel);
		final TextView confirm = dialogLayout.findViewById(R.id.report_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setView(dialogLayout);
		AlertDialog alertDialog = builder.create();
		// The window background is made transparent so that only the inflated layout's own
		// background is drawn.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();

		title.setText(getContext().getResources().getString(headerTitleId));
		cancel.setOnClickListener(cancelView -> {
			alertDialog.dismiss();
		});
		confirm.setOnClickListener(confirmBtn -> {
			if (StringUtils.isEmpty(enterComment.getText())) {
				SnackbarUtils.showSnackbar(dialogLayout, getContext().getResources().getString(R.string.enter_comment_warning));
			} else {
				// push().getKey() makes a unique key on the device without writing anything, and
				// the key serves as both the report's ID and its child name.
				String reportUid = reportDbRef.push().getKey();
				// Each report starts with status "open" and type "reportReview", and names the
				// reporter from CurrentUser.
				ContentReport newReport = new ContentReport(
						reportUid,
						System.currentTimeMillis(),
						review.getDiscussionUid(),
						enterComment.getText().toString(),
						CurrentUser.getInstance().getFirstName(),
						CurrentUser.getInstance().getUid(),
						review.getSolutionUid(),
						"open",
						"reportReview",
						review.getUid());
				Log.d(TAG, "Reporting report: " + new com.google.gson.Gson().toJson(newReport));
				reportDbRef
						.child(reportUid)
						.setValue(newReport)
						.addOnSuccessListener(aVoid -> {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.report_success), Toast.LENGTH_LONG).show();
							alertDialog.dismiss();
						})
						.addOnFailureListener(exception -> {
							Log.e(TAG, exception.getMessage());
							exception.printStackTrace();
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.report_failed), Toast.LENGTH_LONG).show();
							alertDialog.dismiss();
						});
			}
		});
	}

	/**
	 * Expects a signed-in user, since it reads user.getUid(). The shareLinks record is written
	 * first, and the URL is built and offered only once that write succeeds.
	 */
	private void shareLink(Review review) {
		ShareLink newSharingLink = new ShareLink(
				review.getDiscussionUid(),
				review.getSolutionUid(),
				user.getUid(),
				System.currentTimeMillis(),
				"reviewLink",
				review.getUid()
		);
		String shareUid = dbRootNodeRef.child("shareLinks").push().getKey();
		dbRootNodeRef
				.child("shareLinks")
				.child(shareUid)
				.setValue(newSharingLink, (databaseError, databaseReference) -> {
					try {
						if (databaseError == null) {
							final Context context = getContext();
							AnalyticsHub.getInstance().logEvent("ShareLinkCreated", "details", newSharingLink.toString());
							final String sharingPrefix = FeatureConfigs.getFeatureConfig(FeatureConfigs.FeatureConfigKey.contentSharePrefix);
							String sharingUrl = "https://" + context.getString(R.string.sharing_link_host) + context.getString(R.string.sharing_link_path_prefix) + shareUid;

							if (!StringUtils.isEmpty(sharingPrefix) && sharingPrefix.contains("{link}")) {
								sharingUrl = sharingPrefix.replace("{link}", sharingUrl);
							}
							Log.i(TAG, "Share URL = " + sharingUrl);

							// The chooser is built from getContext cast to Activity, so that
							// context must be an Activity.
							ShareCompat.IntentBuilder
									.from((Activity) getContext())
									.setType("text/plain")
									.setChooserTitle(getContext().getResources().getString(R.string.review_share_title))
									.setText(sharingUrl)
									.startChooser();

							Log.v(TAG, "Share - done;");
						} else {
							Log.v(TAG, "Error building link! Message: " + databaseError.getMessage());
							// A failed write shows an error snackbar anchored on the menu button
							// and opens no chooser.
							SnackbarUtils.showSnackbar(menuBtn, R.string.comm_loading_error);
						}
					} catch (Exception e) {
						Log.e(TAG, "Error on share: " + e.getMessage(), e);
					}
				});
	}


	public Review getLoadedItem() {
		return loadedItem;
	}

	public void showLoading() {

	}

	public void hideLoading() {

	}

	/**
	 * Unlike most methods here, this launches from the row view's context, not getContext, and any
	 * failure is only logged.
	 */
	protected void showDiscussionDetails(String discussionUid) {
		try {
			Log.v(TAG, "Discussion details; UID = " + discussionUid);
			Context viewContext = viewObj.getContext();
			Intent discussionIntent = new Intent(viewContext, DiscussionActivity.class);
			discussionIntent.putExtra("discussionUid", discussionUid);
			viewContext.startActivity(discussionIntent);
		} catch (Exception e) {
			Log.e(TAG, "Error! Message: " + e.getMessage(), e);
		}
	}

	public DatabaseReference getDbRootNodeRef() {
		return dbRootNodeRef;
	}

	public FirebaseUser getUser() {
		return user;
	}

	public long getViewTag() {
		return viewTag;
	}

	public Context getContext() {
		if (actMain != null) {
			return (Context) actMain;// the callback is expected to be a Context
		} else {
			return viewObj.getContext();
		}
	}

	/**
	 * Yes signs out of Firebase and then the Facebook LoginManager, whose failure is logged so
	 * navigation still happens. It then opens the landing page and finishes the current Activity
	 * when there is one; No only logs.
	 */
	private DialogInterface.OnClickListener userNotLoggedInDialogClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked
						FirebaseAuth.getInstance().signOut();
						try {
							LoginManager.getInstance().logOut();
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}

						Intent loginIntent = new Intent(viewObj.getContext(), LandingPageActivity.class);

						Activity activity = null;
						try {
							// If the context is not an Activity the cast fails and is ignored, so
							// the landing page still opens but nothing is finished.
							activity = (Activity) viewObj.getContext();
						} catch (Exception e) {

						}

						viewObj.getContext().startActivity(loginIntent);
						if (activity != null) {
							activity.finish();
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						Log.v(TAG, "Skipping login");
						break;
				}
			}
		};
	}


	public void setFragMngr(FragmentManager fragMngr) {
		this.fragMngr = fragMngr;
	}

	/**
	 * Each pair is detached from its query, then the list is cleared, so a second call finds
	 * nothing to remove; errors are logged.
	 */
	protected void removeEventListeners() {
		try {
			for (Pair<Query, ValueEventListener> entry : listenersToRemove) {
				Log.v(TAG, "Removing event listener from node: " + entry.first);
				entry.first.removeEventListener(entry.second);
			}
			listenersToRemove.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error while cleaning up resources! Message:" + e.getMessage(), e);
		}
	}

}
