package com.priredex.android.pages.myProfile;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.DiscussionComment;
import com.priredex.android.pages.AbstractPriredexFirebaseListFragment;
import com.priredex.android.pages.MainActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses change what is listed only through buildQuery, getEmptyMessage and getTitle;
 * setupAdapter and initViews call these hooks.
 */
@Deprecated
public class MyCommentsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure
{
    private static final String TAG = "MyQuestionsFrag";
    private FirebaseRecyclerAdapter<DiscussionComment, FeedItemViewHolder> commentsAdapter;
    protected Button backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The super call runs first so the base fragment is set up before this fragment inflates
        // its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // A null container means there is no parent to attach to, so no view is inflated and
        // initViews never runs.
        if (container == null)
        {
            // Currently in an invisible container
            return null;
        }

        // The layout is shared with the question lists, and initViews looks up backButtonAnim and
        // item_authorName in it.
        fragmentView = inflater.inflate(R.layout.my_questions, container, false);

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

            Query query;
            // Subclasses pick the node here; the same query feeds both the adapter and the
            // empty-state listener below.
            query = buildQuery(database);

            // Binding the options to this fragment's lifecycle makes the adapter start and stop
            // listening on its own, so no startListening call follows.
            FirebaseRecyclerOptions<DiscussionComment> options =
                    new FirebaseRecyclerOptions.Builder<DiscussionComment>()
                            .setQuery(query, DiscussionComment.class)
                            .setLifecycleOwner(this)
                            .build();

            commentsAdapter = new FirebaseRecyclerAdapter<DiscussionComment, FeedItemViewHolder>
                    (options)
            {
                @Override
                protected void onBindViewHolder(FeedItemViewHolder holder, int position, DiscussionComment model)
                {
                    bindItem(holder, position, model);
                }

                @Override
                public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
                {
                    return createItemViewHolder(parent, viewType);
                }

                // Returning the layout id as the view type lets createItemViewHolder inflate the
                // viewType directly.
                @Override
                public int getItemViewType(int position)
                {
                    // just return item layout ID, parent method returns 0
                    return R.layout.item_feed;
                }

                public FeedItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
                {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(viewType, parent, false);
                    return new FeedItemViewHolder(view);
                }


                protected void bindItem(FeedItemViewHolder viewHolder, int position, DiscussionComment item)
                {
                    // The item's own database reference is used only to log its key.
                    DatabaseReference oRef = getRef(position);

                    try
                    {
                        Log.d(TAG, "Loaded item ID " + oRef.getKey());

                        /*
                         * KOD OVE LINIJE ZNA SE KOJI OBJEKAT FUNKCIONALNO OMOGUĆAVA PROSLEĐIVANJE EVENATA ZA OTVARANJE FRAGMENT STAKE APLIKACIJE (JE L OVO BAS LOGICNO, MORA LI UOPSTE DA
                         * to se radi kroz metodu bindToItem)
                         *   */

                        try
                        {
                            // The cast can fail if the host is not MainActivity; the failure is
                            // logged and binding goes on with the field unset.
                            viewHolder.actMain = (MainActivity) getActivity();
                        }
                        catch (Exception setActEx)
                        {
                            Log.w(TAG, "Error while setting activity to viewholder! Message: " + setActEx.getMessage(), setActEx);
                        }

                        Log.e(TAG, "TODO ispraviti gornji blok koda");

                        // Fills in the comment's text, author, time and buttons.
                        viewHolder.bindToItem(item, null);

                        // safely render the avatar picture by removing null exception
                        try
                        {
                            // An avatar load is only attempted when the holder has a picture view
                            // and the link is not null or empty.
                            if(viewHolder.item_profilePicture != null && StringUtils.isEmpty(item.getAuthorAvatarLink()) == false)
                            {
                                Picasso
                                        .with(getContext())
                                        .load(item.getAuthorAvatarLink())
                                        .fit()
                                        .into(viewHolder.item_profilePicture);
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e(TAG, ex.getMessage(), ex);
                    }

                }
            };

            // The adapter is attached before the listener is added, so rows and the empty message
            // both follow the same query.
            recyclerView.setAdapter(commentsAdapter);

            // Registering a callback to be invoked when the query data is loaded.
            query.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    Log.d(TAG, "Data loaded! Data exists: " + dataSnapshot.exists());

                    // A missing node shows the no-data message; hideLoading runs on every result,
                    // empty or not.
                    if(dataSnapshot.exists() == false)
                    {
                        showNoData();
                    }

                    // data are loaded, so hide the progress bar
                    hideLoading();
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {
                    Log.d(TAG, "Data not loaded! Message:" + databaseError.getMessage());
                    // On a cancelled read the loader is hidden but the no-data message is not
                    // shown.
                    hideLoading();
                }
            });

            Log.v(TAG, "Saved questions node: " + query);

        }
        catch (Exception setupAdEx)
        {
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

        // The cast assumes backButtonAnim in my_questions is a Button; a null result would throw
        // before any listener is set.
        backButton = (Button) fragmentView.findViewById(R.id.backButtonAnim);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Back always opens a new SettingsFragment instead of popping the back stack;
                    // errors, including a host that is not MainActivity, are only logged.
                    Log.v(TAG, "back button clicked!");
                    ((MainActivity)getActivity()).showFragment(new SettingsFragment());
                }
                catch (Exception closeException)
                {
                    Log.e(TAG, closeException.getMessage(), closeException);
                }
            }
        });

        // ovim dolazi do prikaza posebnog header tekstovnog dela
        ((TextView)(fragmentView.findViewById(R.id.item_authorName))).setText(getTitle());

        // particularize the no data global text component with custom text
        noDataInfoText.setText(getEmptyMessage());
    }


    /*
    *
    * Methods
    *
     */

    public Query buildQuery(DatabaseReference rootRef)
    {
        Query myCommentsQuery;
        // Default source is the user's own comments, keyed by the current user id.
        myCommentsQuery = rootRef.child("userMyComments").child(getCurrentUserId());
        return myCommentsQuery;
    }


    public String getEmptyMessage()
    {
        return "Do sada niste ostavljali komentare na diskusije...";
    }


    public String getTitle()
    {
        return "Moji komentari";
    }
}
