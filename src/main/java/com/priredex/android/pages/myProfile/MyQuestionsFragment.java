/*
 * Shows the discussions posted by one user: either the signed-in user or a user passed in
 * serialized form through the fragment arguments. onCreateView resolves that user and a mode flag
 * before initViews runs, and setupAdapter later reads both to build the list. With the flag set,
 * MultiSourceFeedAdapter merges the user's discussions with those under discussionRatingsToUser.
 * Without it, a FirebaseUI adapter joins the user's index node with the discussions node and hides
 * anonymous or mocked items behind an invisible row layout. That single adapter is started by hand
 * and stopped in onDestroy.
 */
package com.priredex.android.pages.myProfile;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.gson.Gson;
import com.google.firebase.database.FirebaseDatabase;
import com.priredex.android.R;
import com.priredex.android.adapters.MultiSourceFeedAdapter;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.User;
import com.priredex.android.pages.AbstractPriredexFirebaseListFragment;
import com.priredex.android.pages.ResultCallback;

public class MyQuestionsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure
{

    /*
    *
    *  Fields
    *
     */
    // constants
    private static final String TAG = "MyQuestionsFrag";


    /**
     * Stays null in the merged-source mode, which is what lets onDestroy skip stopListening for
     * it.
     */
    private FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder_v2> discussionsAdapter;


    /**
     * The user whose discussions are listed; set in onCreateView and read through getUid by
     * setupAdapter and getEmptyMessage.
     */
    private User user;


    /**
     * True only when arguments exist and carry "loadReactedDsc" as true; missing arguments or a
     * missing key both give false.
     */
    private boolean loadReactedDiscussions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (container == null)
        {
            // Currently in an invisible container
            return null;
        }

        // inflate the my_questions.xml
        fragmentView = inflater.inflate(R.layout.my_questions, container, false);


        // read the profile user and the loading mode from the fragment arguments
        final Bundle bundleObject = getArguments();
        // The "userUid" argument carries the whole user serialized as JSON, not just an id;
        // without arguments (as the settings screen creates it) the list is the signed-in user's.
        user = bundleObject == null ? CurrentUser.getInstance() : new Gson().fromJson(bundleObject.getString("userUid"), User.class);

        // The short-circuit keeps getBoolean from being called on a null bundle.
        loadReactedDiscussions = bundleObject != null && bundleObject.getBoolean("loadReactedDsc", false);


        // Must run after user is assigned, because initViews calls getEmptyMessage, which reads
        // user.getUid().
        initViews();

        return fragmentView;
    }



    /**
     * Ova metoda je centralna za diskusioni fragmet (metod inicijalizuje firebase core metode) i zbog toga mora da
     * sadrži specifične defaulte za ovu vrstu fragmenta.
     */
    @Override
    protected void setupAdapter()
    {
        try
        {
            //initialize reference to the root node of firebase database
            database = FirebaseDatabase.getInstance().getReference();

            // reference to user's discussions
            com.google.firebase.database.DatabaseReference userReactedDiscussionsRef;
            // Node keyed by the user's uid whose children are discussion keys. In the
            // single-source mode it serves both as the index into the discussions node and as the
            // emptiness check.
            com.google.firebase.database.DatabaseReference userDiscussionsRef = database.child("userMyDiscussions").child(user.getUid());
            userReactedDiscussionsRef = database.child("discussionRatingsToUser").child(user.getUid());

            // Both overloads return false, so the layout manager ignores a row's request to scroll
            // itself on screen, for example when a view inside it takes focus, and the list does
            // not jump.
            LinearLayoutManager lm = new LinearLayoutManager(getContext()) {
                @Override
                public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate)
                {
                    return false;
                }


                @Override
                public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible)
                {
                    return false;
                }
            };

            // Auto measure lets the RecyclerView size itself from its rows when its height is set
            // to wrap content.
            lm.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(lm);


            // Tells the row binder or the merged adapter whether the profile belongs to the
            // signed-in user; signed in as uid "a", viewing "a" gives "myProfile" and viewing "b"
            // gives "userProfile".
            String profileType = CurrentUser.getInstance().getUid().equals(user.getUid())
                    ? "myProfile"
                    : "userProfile";

            if(loadReactedDiscussions)
            {
                Log.v(TAG, "Loading user's discussions AND user's reacted discussions...");

                // Set to null so that, in this mode, onDestroy has no FirebaseUI adapter to stop.
                discussionsAdapter = null;
                MultiSourceFeedAdapter mda = new
                        MultiSourceFeedAdapter(userDiscussionsRef, userReactedDiscussionsRef, this, user, profileType, (ResultCallback) getActivity());

                // The merged adapter gets the same recycler view and the layout manager just
                // installed on it.
                mda.setRecyclerView(recyclerView);
                mda.setLayoutManager(lm);

                recyclerView.setAdapter(mda);
            }
            else
            {
                Log.v(TAG, "Loading only user's discussions");

                // setIndexedQuery reads each key under userDiscussionsRef and loads the matching
                // child of discussions, so a key "k1" under the user's node shows discussions/k1.
                // No lifecycle owner is set here, so listening has to be started and stopped by
                // hand.
                FirebaseRecyclerOptions<FeedItem> options = new FirebaseRecyclerOptions.Builder<FeedItem>()
                        .setIndexedQuery(userDiscussionsRef, database.child("discussions"), FeedItem.class)
                        .build();


                discussionsAdapter = new FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder_v2>(options)
                {
                    @Override
                    protected void onBindViewHolder(FeedItemViewHolder_v2 holder, int position, FeedItem model)
                    {
                        bindItem(holder, position, model);
                    }

                    @Override
                    public FeedItemViewHolder_v2 onCreateViewHolder(ViewGroup parent, int viewType)
                    {
                        return createItemViewHolder(parent, viewType);
                    }


                    /**
                     * Anonimne i mock diskusije dobijaju nevidljiv layout, ostale se prikazuju kroz item_feed_v2.
                     */
                    @Override
                    public int getItemViewType(int position)
                    {
                        // Layout resource IDs double as view types, so createItemViewHolder can
                        // inflate viewType directly.
                        int intLayout;
                        intLayout = R.layout.item_feed_v2;

                        // Any exception while reading the item is logged, and the default visible
                        // layout is kept.
                        try
                        {
                            final FeedItem discussion = getItem(position);

                            if(discussion.getAnonymous() != null
                                    && discussion.getAnonymous().equals(true))
                            {
                                // obezbediti nevidljivost ovih diskusija da se ne bi otključala anonimnost autora...
                                Log.v(TAG, "Hiding anonymous content for item UID == " + discussion.getUid());

                                intLayout = R.layout.item_feed_v2_invisible;

                            }


                            // This check does not depend on the anonymity check, and both only
                            // ever switch to the invisible layout, so either flag alone hides the
                            // row.
                            if (discussion.isMocked())
                            {
                                Log.v(TAG, "Hiding mocked content for item UID == " + discussion.getUid());

                                intLayout = R.layout.item_feed_v2_invisible;

                            }
                        }
                        catch (Exception getInvisEx)
                        {
                            Log.e(TAG, getInvisEx.getMessage(), getInvisEx);
                        }


                        return intLayout;

                    }



                    protected void bindItem(FeedItemViewHolder_v2 viewHolder, int position, FeedItem item)
                    {
                        // Passes the profileType chosen in setupAdapter; the two false flags and
                        // the position go to the holder unchanged.
                        viewHolder.bindToItem(item, profileType, false, false, position);
                    }

                    public FeedItemViewHolder_v2 createItemViewHolder(ViewGroup parent, int viewType)
                    {
                        // viewType is a layout ID from getItemViewType, so visible and invisible
                        // rows get separate holders and are never recycled into each other.
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(viewType, parent, false);

                        FeedItemViewHolder_v2 ivh = new FeedItemViewHolder_v2(view);

                        // prosleđivanje callback-a parentu
                        ivh.actMain = (ResultCallback) getActivity();

                        return ivh;
                    }



                };

                recyclerView.setAdapter(discussionsAdapter);
                // Required because the options carry no lifecycle owner; the matching
                // stopListening call is in onDestroy.
                discussionsAdapter.startListening();

                // The multi-source adapter shows the empty message itself; here one read of the
                // index decides it.
                userDiscussionsRef.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
                {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot)
                    {
                        // Firebase reports a node with no children as not existing, so a user with
                        // zero discussions gets the no-data view; when data exist nothing is
                        // changed here.
                        if (!dataSnapshot.exists())
                        {
                            showNoData();
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError)
                    {
                        // On a failed read the list is left as it is and no empty message is
                        // shown.
                        Log.d(TAG, "Data not loaded! Message:" + databaseError.getMessage());
                    }
                });
            }

            // These settings apply in both modes. Fixed size tells the RecyclerView that adapter
            // changes do not alter its own size, and the view cache keeps up to five off-screen
            // rows ready for reuse without rebinding.
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setHasFixedSize(true);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setItemViewCacheSize(5);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

            Log.v(TAG, "Saved questions node: " + userDiscussionsRef);

        }
        catch (Exception setupAdEx)
        {
            // Any failure while building either mode is only logged, for example a null user or an
            // activity that cannot be cast to ResultCallback. Depending on where it fails, the
            // list may end up without an adapter.
            Log.e(TAG, "Data error! Message: " + setupAdEx.getMessage(), setupAdEx);
        }
    }


    /**
     * Ova metoda inicijalizuje specifične komponente i view-ove za ovaj tip fragmenta. Ovde spadaju razni hederi, action bar-ovi i druge html komponente koje su karakteristične baš za ovaj fragment.
     *
     */
    @Override
    protected void initViews()
    {
        super.initViews();

        Log.v(TAG, "Initializing components..");

        // particularize the no data global text component with custom text
        noDataInfoText.setText(getEmptyMessage());
    }


    /**
     * Metoda koja vraća tekstualnu poruku (poziva se u slučaju kada nema podataka za prikaz).
     */
    public String getEmptyMessage()
    {
        // Compares the shown user with the signed-in user to choose a first-person or a
        // third-person message.
        if (user.getUid().equals(CurrentUser.getInstance().getUid()))
            return "Nemate postavljanih pitanja";
        else
            return "Korisnik nema postavljenih pitanja";
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            Log.v(TAG, "onDestroy");

            // Null in the merged mode, or when setupAdapter threw before creating it.
            if (discussionsAdapter != null)
            {
                discussionsAdapter.stopListening();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error cleaning up resources! Message: " + ex.getMessage(), ex);
        }
    }

}
