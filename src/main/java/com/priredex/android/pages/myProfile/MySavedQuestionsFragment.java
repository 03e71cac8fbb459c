package com.priredex.android.pages.myProfile;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.common.ValueHolder;
import com.priredex.android.custom.FeedBookmarkEventListener;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.pages.AbstractPriredexFirebaseListFragment;
import com.priredex.android.pages.MainActivity;

/**
 * Lists the discussions the current user saved, with all bookmark controls hidden because every
 * row is already saved.
 */
public class MySavedQuestionsFragment extends AbstractPriredexFirebaseListFragment implements DbStructure
{

    /*
    *
    *  Fields
    *
     */
    // constants
    private static final String TAG = "MySavedQuestionsFrag";


    private FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder> savedQuestionsAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base fragment is set up before the view is inflated.
        super.onCreateView(inflater, container, savedInstanceState);

        if (container == null)
        {
            // Currently in an invisible container
            return null;
        }

        // inflate the my_questions.xml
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

            // cleanup the old adapter
            try
            {
                // cleanup old adapter...
                RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();

                // A previous Firebase adapter is stopped so it does not keep listening after it is
                // replaced; if the old adapter is of another kind, the cast fails and that is only
                // logged.
                if(oldAdapter != null)
                {
                    ((FirebaseRecyclerAdapter)oldAdapter).stopListening();
                }
            }
            catch(Exception ex)
            {
                Log.e(TAG, "Error cleaning up old adapter... Message: " + ex.getMessage(), ex);
            }


            Query query;
            // The same query feeds the adapter and the empty-state listener.
            query = buildQuery(database);

            FirebaseRecyclerOptions<FeedItem> options =
                    new FirebaseRecyclerOptions.Builder<FeedItem>()
                            .setQuery(query, FeedItem.class)
                            .setLifecycleOwner(this)
                            .build();

            savedQuestionsAdapter = new FirebaseRecyclerAdapter<FeedItem, FeedItemViewHolder>
                    (options)
            {
                // The signed-in user is read once, when the adapter is made, and all row paths
                // below use it; a null user makes binding fail and get logged.
                final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                @Override
                protected void onBindViewHolder(FeedItemViewHolder holder, int position, FeedItem model)
                {
                    bindItem(holder, position, model);
                }

                @Override
                public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
                {
                    return createItemViewHolder(parent, viewType);
                }


                /**
                 * Ukoliko je stavka rešenje (solution), vraća se layout rešenja, a inače obični layout stavke.
                 *
                 * @param position
                 * @return - ID layout-a stavke
                 */
                @Override
                public int getItemViewType(int position)
                {
                    // Solution items use their own layout; the returned layout id is inflated
                    // directly as the view type.
                    return this.getItem(position).isSolution() ? R.layout.item_solution_feed : R.layout.item_feed;
                }

                public FeedItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
                {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(viewType, parent, false);
                    return new FeedItemViewHolder(view);
                }

                /**
                 * Metoda koje prosleđuje vrednosti elementima child view-a u discussion fragmentu
                 *
                 * @param item - objekat koji treba renderovati kroz item
                 * @param viewHolder - objekat u koji treba prosleditit vrednosti
                 * @param position - pozicija
                 */
                protected void bindItem(FeedItemViewHolder viewHolder, int position, FeedItem item)
                {
                    try
                    {
                        viewHolder.actMain = (MainActivity)getActivity();

                        // Points to this item's entry under the current user's saved discussions;
                        // the listener below watches that entry.
                        DatabaseReference bookmarkRef = database.child("userMySavedDiscussions" + "/" + currentUser.getUid() + "/" + item.getUid());
                        ValueHolder<Boolean> isBookmarked = new ValueHolder<>();

                        // hiding bookmark component from my saved questions...
                        if (viewHolder.sourceBookmarkWrap != null)
                        {
                            viewHolder.sourceBookmarkWrap.setVisibility(View.GONE);
                        }

                        if (viewHolder.item_questionBookmarkAnimButton != null)
                        {
                            viewHolder.item_questionBookmarkAnimButton.setVisibility(View.GONE);
                        }

                        if (viewHolder.item_questionBookmarkIcon != null)
                        {
                            viewHolder.item_questionBookmarkIcon.setVisibility(View.GONE);
                        }

                        // A one-time read on every bind; the view tag lets its answer skip a row
                        // that was bound again meanwhile.
                        bookmarkRef.addListenerForSingleValueEvent(new FeedBookmarkEventListener(viewHolder, viewHolder.getViewTag(), item, isBookmarked, bookmarkRef));

                        viewHolder.bindToItem(item, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Log.d(TAG, "Clicked!");
                            }
                        });

                        // hide the whole part of the item_feed_bottombar since we have nothing to show
                        // for the moment.
                        if(viewHolder.itemBottomBarWrap != null)
                        {
                            // The bottom bar is hidden after bindToItem, so anything bindToItem
                            // makes visible there ends up hidden.
                            viewHolder.itemBottomBarWrap.setVisibility(View.GONE);
                        }
                    }
                    catch(Exception ex)
                    {
                        Log.e(TAG, "Error while populating view! Message: " + ex.getMessage(), ex);
                    }
                }
            };

            // The adapter is attached before the listener is added; the lifecycle owner set above
            // starts and stops listening.
            recyclerView.setAdapter(savedQuestionsAdapter);

            // Registering a callback to be invoked when the query data is loaded.
            query.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    Log.d(TAG, "Data loaded! Data exists: " + dataSnapshot.exists());

                    // A missing node shows the no-data message; the loader is hidden on every
                    // result.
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
        Query sQuery;
        // Saved items are keyed under the current user id, matching the per-row paths used in
        // bindItem.
        sQuery = rootRef.child("userMySavedDiscussions").child(getCurrentUserId());
        return sQuery;
    }


    /**
     * Metoda koja vraća tekstualnu poruku (poziva se u slučaju kada nema podataka za prikaz).
     */
    public String getEmptyMessage()
    {
        return "Nemate sačuvanih stavki.";
    }

}
