/*
 * Shows the signed-in user's profile settings screen: name, email and avatar, buttons that open
 * other screens or fragments, a log-out flow, and admin-only toggles. onCreateView inflates the
 * layout into rootView, and initViews binds the views and attaches every click handler.
 * onActivityCreated and onResume then call updateUserInfo, so the header reflects the current
 * Firebase user each time the screen comes back. onStart places a questions list into the embedded
 * child container. Handlers read shared singletons (FirebaseAuth, CurrentUser, AnalyticsHub,
 * PriredexUtils) rather than fragment state, and their failures are caught and logged instead of
 * being passed on.
 */
package com.priredex.android.pages.myProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.PriredexUtils;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.pages.AboutAppActivity;
import com.priredex.android.pages.EditProfileActivity;
import com.priredex.android.pages.LandingPageActivity;
import com.priredex.android.pages.MainActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.retail.RetailMainActivity;

/**
 * Several handlers cast the host to MainActivity, so those sub-screens open only when this
 * fragment lives inside that activity; in any other host the cast fails and the error is only
 * logged.
 */
@Deprecated
public class SettingsFragment extends Fragment implements DbStructure {

	private static final String TAG = "SettingsFrag";

	@BindView(R.id.aboutAppBtn)
	protected Button aboutAppBtn;

	@BindView(R.id.adminModeSettingsBtn)
	protected Button adminModeSettingsBtn;

	@BindView(R.id.adminModeSettingsWrap)
	protected RelativeLayout adminModeSettingsWrap;

	/**
	 * Fields without a binding annotation are filled by findViewById in initViews; they stay null
	 * until onCreateView has run with a non-null container.
	 */
	protected TextView accountDetailsTxt;

	protected Button logOutBtn;

	@BindView(R.id.myDiscussionsFrag)
	protected FrameLayout myDiscussions;

	protected Button myQuestionsBtn;
	private TextView nameTxt;

	@BindView(R.id.settings_editProfile)
	protected ImageView editProfileIw;

	private ImageView profilePictureIw;
	protected Button savedCommentsBtn;
	protected Button savedQuestionsBtn;

	@BindView(R.id.retailModeBtn)
	protected Button retailModeBtn;

	@BindView(R.id.retailModeWrap)
	protected RelativeLayout retailModeWrap;

	@BindView(R.id.profile_supportBtn)
	protected Button supportBtn;

	@BindView(R.id.profile_shareAppBtn)
	protected Button shareAppBtn;

	/**
	 * Holds the inflated layout so that initViews can look up its children; it stays null if
	 * onCreateView returned early.
	 */
	protected View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// With no container there is nothing to attach to, so no view is created and initViews is
		// skipped; later calls to updateUserInfo then fail on unset fields and only log.
		if (container == null) {
			return null;
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.rootView = inflater.inflate(R.layout.settings, container, false);
		this.initViews();

		return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view exists by this point, so the header can be filled; onResume repeats this call.
		this.updateUserInfo();
	}
	
	protected void initViews() {
		try {
			// This must run first, because the listeners and visibility changes below use fields
			// that only the binder assigns. The whole method shares one try, so an exception at
			// any step leaves every later handler unattached.
			ButterKnife.bind(this, this.rootView);

			this.profilePictureIw = (ImageView) this.rootView.findViewById(R.id.item_profilePicture);
			this.nameTxt = (TextView) this.rootView.findViewById(R.id.nameTxt);
			this.logOutBtn = (Button) this.rootView.findViewById(R.id.logOutBtn);
			this.accountDetailsTxt = (TextView) this.rootView.findViewById(R.id.accountDetails);

			this.shareAppBtn = (Button) this.rootView.findViewById(R.id.profile_shareAppBtn);
			this.shareAppBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent shareIntent = new Intent(getActivity(), ProfileActivity.class);
					startActivity(shareIntent);
				}
			});

			this.logOutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Order matters: the device entry is deleted while the user is still
						// signed in, because getCurrentUser supplies the uid path segment and
						// returns null after signOut.
						AnalyticsHub.getInstance().logEvent("LogOut");

						// Remove this device's push token from the user's registered devices
						try {
							FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
							// Writing null at userDevices/uid/token deletes that node. If there is
							// no user or no token, the exception is logged and logout continues.
							String myToken = FirebaseInstanceId.getInstance().getToken();
							FirebaseDatabase.getInstance().getReference()
                                    .child("userDevices")
                                    .child(firebaseUser.getUid())
                                    .child(myToken)
                                    .setValue(null);
						} catch (Exception exception) {
							Log.e(TAG, "Error removing token! Message: " + exception.getMessage(), exception);
						}


						FirebaseAuth.getInstance().signOut();

						try {
							// The Facebook SDK is initialised before LoginManager is used; a
							// failure here is logged and does not stop the navigation below.
							FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
							LoginManager.getInstance().logOut();
						} catch (Exception exception) {
							Log.e(TAG, exception.getMessage(), exception);
						}

						// Starting the landing page and finishing the host activity keeps Back
						// from returning to the signed-out screen.
						Intent intent = new Intent(getContext(), LandingPageActivity.class);
						startActivity(intent);
						getActivity().finish();
					} catch (Exception exception) {
						Log.e(TAG, "Error occurred while logging out! Message: " + exception.getMessage(), exception);
					}
				}
			});


			this.myQuestionsBtn = (Button) this.rootView.findViewById(R.id.myQuestionsBtn);
			this.myQuestionsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.v(TAG, "MyQuestions");
						((MainActivity) getActivity()).showFragment(new MyQuestionsFragment());
					} catch (Exception exception) {
						Log.e(TAG, "Error while opening my questions fragment! Message: " + exception.getMessage(), exception);
					}
				}
			});

			this.savedCommentsBtn = (Button) this.rootView.findViewById(R.id.savedComments);
			this.savedCommentsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.v(TAG, "Saved comments...");
						((MainActivity) getActivity()).showFragment(new MyBookmarkedCommentsFragment());
					} catch (Exception exception) {
						Log.e(TAG, "Error! Message: " + exception.getMessage());
					}
				}
			});

			this.savedQuestionsBtn = (Button) this.rootView.findViewById(R.id.savedQuestions);
			this.savedQuestionsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						((MainActivity) getActivity()).showFragment(new MySavedQuestionsFragment());
					} catch (Exception exception) {
						Log.e(TAG, "Error while opening my saved questions fragment! Message: " + exception.getMessage(), exception);
					}
				}
			});


			this.retailModeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.v(TAG, "Retail mode");
						AnalyticsHub.getInstance().logEvent("RetailActivityLink");
						Intent retailActivityIntent = new Intent(getActivity(), RetailMainActivity.class);
						startActivity(retailActivityIntent);
					} catch (Exception exception) {
						Log.e(TAG, exception.getMessage(), exception);
					}
				}
			});

			this.aboutAppBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						AnalyticsHub.getInstance().logEvent("AboutApp");
						Context context = getContext();
						Intent intent = new Intent(context, AboutAppActivity.class);
						startActivity(intent);
					} catch (Exception exception) {
						Log.e(TAG, exception.getMessage(), exception);
					}
				}
			});

			editProfileIw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), EditProfileActivity.class);
					startActivity(intent);
				}
			});

			// The admin section is shown only to admin users; the button label reflects the stored
			// admin-mode flag at setup time.
			if (PriredexUtils.isAdminUser()) {
				this.adminModeSettingsWrap.setVisibility(View.VISIBLE);
				if (PriredexUtils.isAdminModeOn()) {
					this.adminModeSettingsBtn.setText("Admin - UKLjUCENO");
				} else {
					this.adminModeSettingsBtn.setText("Admin - ISKLjUCENO");
				}

				this.adminModeSettingsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Each tap reads the stored flag, writes its opposite and sets the
							// matching label, so the label follows the flag even if the flag
							// changed after setup.
							if (PriredexUtils.isAdminModeOn()) {
								PriredexUtils.setAdminMode(false);
								SettingsFragment.this.adminModeSettingsBtn.setText("Admin - ISKLjUCENO");
								AnalyticsHub.getInstance().logEvent("AdminModeOff");
							} else {
								PriredexUtils.setAdminMode(true);
								SettingsFragment.this.adminModeSettingsBtn.setText("Admin - UKLjUCENO");
								AnalyticsHub.getInstance().logEvent("AdminModeOn");
							}
						} catch (Exception exception) {
							Log.e(TAG, exception.getMessage(), exception);
						}
					}
				});
			} else {
				this.adminModeSettingsWrap.setVisibility(View.GONE);
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error occurred while initializing components! Message: " + exception.getMessage(), exception);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// The child fragment manager scopes the nested fragment to this one. Because it uses
			// replace rather than add, each onStart swaps in a fresh MyQuestionsFragment instead
			// of stacking another copy in the container.
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.myDiscussionsFrag, new MyQuestionsFragment());
			fragmentTransaction.commit();
		} catch (Exception exception) {
			Log.e(TAG, exception.getMessage(), exception);
		}
	}

	/**
	 * Refreshes the header from the current Firebase user. It is called from onActivityCreated and
	 * onResume, so edits made in EditProfileActivity show on return.
	 */
	protected void updateUserInfo() {
		try {
			FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
			// This only ever makes the retail section visible; for non-admins it keeps whatever
			// visibility it already had.
			if (PriredexUtils.isAdminUser()) {
				this.retailModeWrap.setVisibility(View.VISIBLE);
			}

			// A null user and an anonymous user are treated alike: editing is hidden, a fixed name
			// and empty details are shown, and the log-out button gets a new label, though its
			// handler still runs the full log-out flow.
			if (firebaseUser == null || firebaseUser.isAnonymous()) {
				this.editProfileIw.setVisibility(View.GONE);
				Log.v(TAG, "Anonymous");
				this.nameTxt.setText("Anonimni korisnik");
				this.accountDetailsTxt.setText("");

				String defaultUserPic = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/app%2Fi_avatar_2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
				// placeholder shows the bundled avatar until the remote image loads, and fit
				// scales the image to the ImageView's bounds.
				Picasso.with(this.getContext())
					.load(defaultUserPic)
					.placeholder(R.drawable.i_default_avatar)
					.fit()
					.into(profilePictureIw);
				this.logOutBtn.setText("Uloguj se");
			} else {
				// Name, email and avatar come from the CurrentUser singleton, not from
				// firebaseUser, so they are only as current as that object.
				CurrentUser user = CurrentUser.getInstance();
				Log.v(TAG, "Current user: " + user);
				this.nameTxt.setText(user.getFirstName());
				this.editProfileIw.setVisibility(View.VISIBLE);

				SettingsFragment.this.accountDetailsTxt.setText(CurrentUser.getInstance().getEmail());
				Picasso.with(getContext())
						.load(CurrentUser.getInstance().getAvatar())
						.placeholder(R.drawable.i_default_avatar)
						.fit()
						.into(SettingsFragment.this.profilePictureIw);
			}
		} catch (Exception exception) {
			Log.e(TAG, "Error occurred while processing data! Message: " + exception.getMessage(), exception);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		this.updateUserInfo();
	}
}
