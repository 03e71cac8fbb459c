/*
 * Provides a screen of admin maintenance actions that sets itself up only for an admin user. It
 * first shows a password panel, and on confirm it swaps that panel for the tools panel. Views are
 * bound in initViews before initListeners attaches handlers to them. The comments-count tool reads
 * the whole discussions node from Firebase once per click. It then starts one
 * UpdateDiscussionCommentsNoTask for each discussion key found.
 */
package com.priredex.android.pages.retail;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.tasks.UpdateDiscussionCommentsNoTask;
import com.priredex.android.util.PriredexUtils;

import java.util.HashMap;
import java.util.Map;

public class AdminToolsAct extends AbstractPriredexLoadingActivity implements DbStructure {

    @BindView(R.id.admin_passwordValue) protected EditText passwordValue;
    @BindView(R.id.admin_passwordConfirmBtn) protected Button passwordConfirmBtn;
    @BindView(R.id.admin_passwordWrap) protected LinearLayout passwordWrap;
    @BindView(R.id.admin_toolsWrap) protected LinearLayout toolsWrap;
    @BindView(R.id.admin_updateCommentsCount) protected Button updateCommentsCount;
    @BindView(R.id.admin_backButtonAnim) protected Button backButtonAnim;

    /**
     * Root reference of the Firebase Realtime Database, set in initListeners and read by the
     * update-comments click handler.
     */
    protected DatabaseReference databaseRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For a non-admin user no layout is set and no view is bound.
        if (! PriredexUtils.isAdminUser()) {
            Log.e("AdminToolsAct", "Admin mode is not enabled!!!!");
            return;
        }

        setContentView(R.layout.admin_tools_act);
        // A failure while binding or attaching listeners is logged, leaving the screen only partly
        // set up.
        try {

            initViews();
            initListeners();

        } catch (Exception e) {
            Log.e("AdminToolsAct", e.getMessage(), e);
        }
    }

    private void initViews() {
        // Binds the annotated fields to the content view set in onCreate. Every handler below uses
        // those fields, so this must run before initListeners.
        ButterKnife.bind(this);
        backButtonAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListeners() {
        // The work between showLoading and hideLoading is synchronous; the database read starts
        // only later, when the button is clicked.
        showLoading();

        databaseRef = FirebaseDatabase.getInstance().getReference();

        passwordConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Confirming checks the admin flag again. On success the password panel is
                    // removed from the layout (GONE) and the tools panel is shown.
                    if (PriredexUtils.isAdminUser()) {
                        passwordWrap.setVisibility(View.GONE);
                        toolsWrap.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("AdminToolsAct", "Admin mode is not enabled!!!!");
                    }
                } catch (Exception e) {
                    Log.e("AdminToolsAct", e.getMessage(), e);
                }
            }
        });

        updateCommentsCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {

                    // A single-value listener fires once with the current data and then detaches,
                    // so each click reads the discussions node afresh.
                    databaseRef.child("discussions").addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                // The snapshot value is round-tripped through JSON to get a
                                // string-keyed map, and only its top-level keys are used. If the
                                // node is absent, getValue gives null, Gson turns that into a null
                                // map, and keySet throws; the catch below logs that error.
                                String json = new Gson().toJson(dataSnapshot.getValue());
                                Map<String, Object> discMap = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
                                }.getType());

                                for (String discKey : discMap.keySet()) {
                                    Log.v("AdminToolsAct", "Updating comments count for discussion: " + discKey);

                                    // One task per key: three discussion keys start three tasks.
                                    // Nothing here waits for the tasks or checks their results.
                                    new UpdateDiscussionCommentsNoTask().execute(discKey);
                                }

                            } catch (Exception ex) {
                                Log.e("AdminToolsAct", "Error updating commments! Message: " + ex.getMessage(), ex);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError dbError) {
                            Log.e("AdminToolsAct", "Canceled - upd comments! Msg: " + dbError.getMessage());
                        }
                    });

                } catch (Exception e) {
                    Log.e("AdminToolsAct", "Error updating comments count! Message: " + e.getMessage(), e);
                }
            }
        });

        hideLoading();
    }

}
