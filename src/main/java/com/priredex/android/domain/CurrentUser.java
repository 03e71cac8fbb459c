/*
 * Keeps one process-wide CurrentUser and refreshes it from the Firebase node users/<uid> of the
 * signed-in account. Both refresh overloads read that node once and copy the stored User fields
 * onto the shared instance. For non-anonymous accounts they also copy the auth profile's photo,
 * email and display name into the original* fields. The plain overload swaps in an anonymous
 * placeholder when no usable record exists. The callback overload leaves the instance as it is and
 * reports the outcome through IUserRefreshComplete. Updates arrive asynchronously, so new values
 * appear only after the listener runs.
 */
package com.priredex.android.domain;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.custom.IUserRefreshComplete;
import com.priredex.android.util.PriredexUtils;

/**
 * Singleton representation of a logged in user
 *
 */
public class CurrentUser extends User{
    /**
     * Created lazily by getInstance. The refresh listeners write to this field, not to the object
     * refresh was called on.
     */
    @Exclude
    private static CurrentUser currentUserInstance;
    /**
     * Guards only the lazy creation in getInstance.
     */
    @Exclude
    private final static Object[] INSTANCE_MUTEX = { };
    @Exclude
    private final static String TAG = "CurrentUser";

    private CurrentUser() {
    }

    /**
     * Returns single instance of the user
     */
    public static CurrentUser getInstance() {
        // Checking and creating under the lock gives concurrent first calls one shared instance.
        // The field is read again after the lock, so it may return a placeholder installed later
        // by refresh.
        synchronized (INSTANCE_MUTEX) {
            if (currentUserInstance == null) {
                currentUserInstance = new CurrentUser();
            }
        }
        return currentUserInstance;
    }

    public void refresh() {
        Log.v(TAG, "Refreshing user data");
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
        final FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();

        if (fUser != null) {
            // Set before the read starts, and read by the callback when filling in or rebuilding
            // the shared instance.
            uid = fUser.getUid();
            DatabaseReference userRef = dbRef.child("users").child(fUser.getUid());
            // keepSynced keeps this node's local cache current for the single-value read below.
            userRef.keepSynced(true);
            // A single-value listener fires once, so each refresh call issues a new read.
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        Log.v(TAG, "Loaded data on ref:" + snapshot.getKey() + "; Exists: " + snapshot.exists());
                        if (snapshot.exists()) {
                            final User user = snapshot.getValue(User.class);
                            if (user != null) {
                                // Fields are copied onto the existing instance, so holders of the
                                // reference see the update. uid comes from auth, not from the
                                // record.
                                currentUserInstance.setAdminComment(user.getAdminComment());
                                currentUserInstance.setAvatar(user.getAvatar());
                                currentUserInstance.setEmail(user.getEmail());
                                currentUserInstance.setFirstName(user.getFirstName());
                                currentUserInstance.setLastName(user.getLastName());
                                currentUserInstance.setLastOnline(user.getLastOnline());
                                currentUserInstance.setOnline(user.getOnline());
                                currentUserInstance.setUid(uid);
                                currentUserInstance.setStats(user.getStats());
                                currentUserInstance.setAbout(user.getAbout());
                                currentUserInstance.setLoginVerificationNeeded(user.getLoginVerificationNeeded());

                                Log.v(TAG, "User info refreshed; Obj: " + currentUserInstance);
                            } else {
                                Log.e(TAG, "User does not exists! UID =" + uid);
                                // The shared field is replaced here, so references obtained
                                // earlier still point to the old object.
                                currentUserInstance = new CurrentUser();
                                currentUserInstance.setUid(uid);
                                currentUserInstance.setAvatar(PriredexUtils.getAnonymousLogoUrl());
                                currentUserInstance.setFirstName("Anonymous");
                            }

                            // original* fields come from the auth account's profile, with a null
                            // avatar when it has no photo URL. Anonymous auth accounts skip this.
                            if (fUser != null && !fUser.isAnonymous()) {
                                currentUserInstance.setOriginalAvatar(fUser.getPhotoUrl() != null ? fUser.getPhotoUrl().toString() : null);
                                currentUserInstance.setOriginalEmail(fUser.getEmail());
                                currentUserInstance.setOriginalFirstName(fUser.getDisplayName());
                            } else {
                                Log.i(TAG, "User is Anonymous");
                            }
                        } else {
                            Log.e(TAG, "User does not exists! UID =" + uid);
                            currentUserInstance = new CurrentUser();
                            currentUserInstance.setUid(uid);
                            currentUserInstance.setAvatar(PriredexUtils.getAnonymousLogoUrl());
                            currentUserInstance.setFirstName("Anonymous");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error reading info from DB; Message: " + ex.getMessage(), ex);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e(TAG, "ReadError: " + error.getMessage() + "; Details: " + error.getDetails());
                }
            });

        } else {
            Log.w(TAG, "User is NULL! Is user logged in??");
        }
    }

    /**
     * Same read and copy as refresh(), but it never swaps in a placeholder. A missing record
     * leaves the instance untouched and reports false with a message.
     */
    public void refresh(final IUserRefreshComplete userRefreshComplete) {
        Log.v(TAG, "Refreshing user data");
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
        final FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();

        if (fUser != null) {
            uid = fUser.getUid();
            DatabaseReference userRef = dbRef.child("users").child(fUser.getUid());
            userRef.keepSynced(true);
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        if (snapshot.exists()) {
                            final User user = snapshot.getValue(User.class);
                            if (user != null) {
                                currentUserInstance.setAdminComment(user.getAdminComment());
                                currentUserInstance.setAvatar(user.getAvatar());
                                currentUserInstance.setEmail(user.getEmail());
                                currentUserInstance.setFirstName(user.getFirstName());
                                currentUserInstance.setLastName(user.getLastName());
                                currentUserInstance.setLastOnline(user.getLastOnline());
                                currentUserInstance.setOnline(user.getOnline());
                                currentUserInstance.setUid(uid);
                                currentUserInstance.setStats(user.getStats());
                                currentUserInstance.setAbout(user.getAbout());
                                currentUserInstance.setLoginVerificationNeeded(user.getLoginVerificationNeeded());

                                Log.v(TAG, "User info refreshed; Obj: " + currentUserInstance);
                            } else {
                                Log.e(TAG, "User does not exists! UID =" + uid);
                            }

                            if (fUser != null && !fUser.isAnonymous()) {
                                currentUserInstance.setOriginalAvatar(fUser.getPhotoUrl() != null ? fUser.getPhotoUrl().toString() : null);
                                currentUserInstance.setOriginalEmail(fUser.getEmail());
                                currentUserInstance.setOriginalFirstName(fUser.getDisplayName());
                            } else {
                                Log.i(TAG, "User is Anonymous");
                            }

                            // Success is reported whenever the record exists, even if it mapped to
                            // null and nothing was copied.
                            userRefreshComplete.refreshCompleted(true, null);
                        } else {
                            userRefreshComplete.refreshCompleted(false, "User does not exist");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error reading info from DB; Message: " + ex.getMessage(), ex);
                        userRefreshComplete.refreshCompleted(false, ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    userRefreshComplete.refreshCompleted(false, error.getMessage());
                    Log.e(TAG, "ReadError: " + error.getMessage() + "; Details: " + error.getDetails());
                }
            });

        } else {
            Log.w(TAG, "User is NULL! Is user logged in??");
            // With no signed-in user the callback fires at once, before any database access.
            userRefreshComplete.refreshCompleted(false, "User is NULL");
        }
    }

    @Override
    public String toString() {
        // Gson skips static fields, so the singleton field and mutex are left out while inherited
        // User fields are included.
        return new Gson().toJson(this);
    }
}
