/*
 * Shows the signed-in user's profile on the retail settings screen and wires two navigation
 * buttons. onCreateView inflates the layout and binds the annotated views. onActivityCreated then
 * calls populateProfile, which fills the name, email and avatar from FirebaseAuth and sets the
 * click listeners. The retail mode button opens MainActivity and finishes the hosting activity,
 * while the admin tools button opens AdminToolsAct on top of it.
 */
package com.priredex.android.pages.retail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.R;
import com.priredex.android.pages.MainActivity;

public class RetailSettingsFrag extends Fragment {
    @BindView(R.id.retailSettings_profilePicture)
    protected ImageView profilePicture;
    @BindView(R.id.nameTxt)
    protected TextView nameTxt;
    @BindView(R.id.accountDetails)
    protected TextView accountDetails;
    @BindView(R.id.retailModeBtn)
    protected Button retailModeBtn;
    @BindView(R.id.admin_adminToolsBtn)
    protected Button adminToolsBtn;

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated, so rootView stays null and the bound fields are
        // never filled.
        if (container == null) {
            return null;
        }
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.retail_settings, container, false);

        // Setup UI
        bindViews();

        return rootView;
    }

    // == UI ==

    protected void bindViews() {
        try {
            // A binding failure, such as a required view missing from rootView, is logged and not
            // rethrown.
            ButterKnife.bind(this, rootView);
        } catch (Exception e) {
            Log.e("RetailSettingsFrag", e.getMessage(), e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views bound there are available when the profile is
        // filled.
        populateProfile();
    }

    protected void populateProfile() {
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();

            // A missing user and a user for whom isAnonymous() is true both get the anonymous profile and
            // the shared avatar.
            if (currentUser == null || currentUser.isAnonymous()) {
                // Anonymous user
                nameTxt.setText("Anonimni korisnik");
                // Cleared so no account details show for a user without an account.
                accountDetails.setText("");

                String imageUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/app%2Fi_avatar_2.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.i_default_avatar).fit().into(profilePicture);
            } else {
                // Registered user
                nameTxt.setText(currentUser.getDisplayName());
                accountDetails.setText(currentUser.getEmail());

                // Picasso shows the default avatar while loading and again if the load fails; a
                // null photo URL starts no request and leaves the placeholder in place.
                Picasso.with(this.getContext()).load(currentUser.getPhotoUrl()).placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar).fit().into(profilePicture);
            }

            // Link buttons
            retailModeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MainActivity and then finishes the host activity. Because the host is
                    // finished, back does not return to it. The host must be a RetailMainActivity
                    // or the cast throws ClassCastException.
                    Intent myIntent = new Intent(getContext(), MainActivity.class);
                    RetailSettingsFrag.this.startActivity(myIntent);

                    // End retail activity
                    ((RetailMainActivity) getActivity()).finish();
                }
            });

            adminToolsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("RetailSettingsFrag", "Launching admin tools act;");
                    // AdminToolsAct is started without finishing the host, so pressing back
                    // returns to these settings.
                    Intent myIntent = new Intent(getContext(), AdminToolsAct.class);
                    RetailSettingsFrag.this.startActivity(myIntent);
                }
            });
        } catch (Exception e) {
            // A failure at any step, including an unbound view, is logged and leaves the later
            // fields and listeners unset.
            Log.e("RetailSettingsFrag", "Error occurred while processing data! Message: " + e.getMessage(), e);
        }
    }
}
