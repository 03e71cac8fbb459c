/*
 * Hosts the chat list for one solution. It reads the solution's name, uid and avatar URL from the
 * launching Intent and shows a heading and the avatar. It then places a
 * RetailSolutionChatsListFrag in the fragment placeholder, passing the uid as that fragment's
 * argument. onCreate must set the content view and bind views before populateUi, because
 * populateUi writes into the bound fields and builds the fragment from the extras. The back button
 * forwards to onBackPressed.
 */
package com.priredex.android.pages.retail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;

import org.apache.commons.lang3.StringUtils;

public class RetailSolutionChatsAct extends AbstractPriredexLoadingActivity {
    @BindView(R.id.backButtonAnim)
    protected Button backButtonAnim;

    @BindView(R.id.solution_chats_solutionName)
    protected TextView solutionNameTxt;
    @BindView(R.id.solution_chats_profilePicture)
    protected CircularImageView profilePicture;

    /**
     * Used as Picasso's context in populateUi.
     */
    private RetailSolutionChatsAct activity = this;

    // data
    private String solutionName;
    private String solutionUid;
    private String avatarImageUrl;

    // == UI ==

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retail_solution_chats_act);

        // Change status bar color
        try {
            // setStatusBarColor exists only from Lollipop (API 21) on, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint that color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("RetailSolChatsAct", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        // bind UI elements
        bindViews();

        // fetch extra data
        try {
            Intent intent = getIntent();
            // A missing extra comes back as null; a null solutionUid is passed unchanged to the
            // list fragment.
            solutionName = intent.getStringExtra("solutionName");
            solutionUid = intent.getStringExtra("solutionUid");
            avatarImageUrl = intent.getStringExtra("avatarImageView");
        } catch (Exception e) {
            Log.e("RetailSolChatsAct", e.getMessage(), e);
        }

        populateUi();
    }

    protected void bindViews() {
        // Binding must precede setting the listener, since backButtonAnim is null until
        // ButterKnife fills it; a missing view throws out of onCreate here.
        ButterKnife.bind(this);

        backButtonAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.v("RetailSolChatsAct", "onBack");
                    RetailSolutionChatsAct.this.onBackPressed();
                } catch (Exception e) {
                    Log.e("RetailSolChatsAct", e.getMessage(), e);
                }
            }
        });
    }

    protected void populateUi() {
        try {
            // Set solution name
            String solutionNamePrefix = "Poruke";
            // isEmpty is true for both null and an empty string, so only a real name is appended.
            // With solutionName "Shop" the heading becomes "Poruke (Shop)"; with none it stays
            // "Poruke".
            if (!StringUtils.isEmpty(solutionName)) {
                solutionNamePrefix += " (" + solutionName + ")";
            }
            solutionNameTxt.setText(solutionNamePrefix);

            // Set image
            Picasso.with(activity).load(avatarImageUrl).fit().error(R.drawable.i_default_avatar).into(profilePicture);

            // Load fragment
            RetailSolutionChatsListFrag solutionChatsListFrag = new RetailSolutionChatsListFrag();
            Bundle bundle = new Bundle();
            // The list fragment reads this key in its setup to pick which solution's chats to
            // load.
            bundle.putString("solutionUid", solutionUid);
            solutionChatsListFrag.setArguments(bundle);

            showFragment(solutionChatsListFrag);
        } catch (Exception e) {
            Log.e("RetailSolChatsAct", e.getMessage(), e);
        }
    }

    public void showFragment(Fragment fragment) {
        hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment occupies the placeholder, so repeated calls swap
        // rather than stack. The transaction is not added to the back stack, and commit schedules
        // the change rather than applying it at once.
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
        fragmentTransaction.commit();
    }
}
