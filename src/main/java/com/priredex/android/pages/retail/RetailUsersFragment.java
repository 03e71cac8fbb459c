/*
 * Lists user records from the users node of the Firebase Realtime Database in a RecyclerView, and
 * lets three floating buttons change the child key that orders them. setupAdapter sets the root
 * reference and a default firstName ordering, then calls refreshList; each sort button replaces
 * the query field and calls refreshList again. refreshList detaches the old
 * FirebaseRecyclerAdapter, builds a new one tied to this fragment's lifecycle and sets it on the
 * recycler view, with every row rendered by UserViewHolder from item_user. The query field is the
 * state shared by the buttons, getQuery and refreshList.
 */
package com.priredex.android.pages.retail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.UserViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.User;
import com.priredex.android.pages.AbstractPriredexFirebaseListFragment;

/**
 * A fragment listing users, sortable by name, last login or creation time.
 */
public class RetailUsersFragment extends AbstractPriredexFirebaseListFragment implements DbStructure {


    /**
     * The current ordering; refreshList reads it through getQuery each time it rebuilds the
     * adapter.
     */
    private Query query;

    @BindView(R.id.user_sortFab)
    protected FloatingActionsMenu sortFab;

    @BindView(R.id.user_sortByLogin)
    protected FloatingActionButton sortByLogin;

    @BindView(R.id.user_sortByCreated)
    protected FloatingActionButton sortByCreated;


    @BindView(R.id.user_sortByName)
    protected FloatingActionButton sortByName;

    /**
     * The fragment itself, passed to FirebaseUI as lifecycle owner so adapters start and stop
     * listening with it.
     */
    private RetailUsersFragment lifecycleOwner = this;

    /**
     * Replaced on every refresh; the previous instance is stopped and unregistered first.
     */
    private FirebaseRecyclerAdapter<User, UserViewHolder> adapter;


    /**
     * Signed-in user read in setupAdapter; FirebaseAuth returns null when nobody is signed in.
     */
    protected FirebaseUser currentUser;

    public RetailUsersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);


        try {

            // With no parent container nothing is inflated and null is returned, so the fragment
            // has no view.
            if (container == null) {
                Log.w("RetailUsersFrag", "onCreateView(); Container is NULL");
                return null;
            }

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            fragmentView =
                    inflater.inflate(R.layout.retail_users_list, container, false);

            Log.v("RetailUsersFrag", "ViewObject = " + fragmentView);

            initViews();

        } catch (Exception e) {
            Log.e("RetailUsersFrag", e.getMessage(), e);
            Crashlytics.logException(e);
        }

        return fragmentView;
    }

    @Override
    protected void initViews() {
        try {
            Log.d("RetailUsersFrag", "initComponents(); View = " + fragmentView);
            // The buttons must be bound before the listeners below are set on them.
            ButterKnife.bind(this, fragmentView);

            super.initViews();

            sortByLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.v("RetailUsersFrag", "Sort by login");
                        // Realtime Database orders ascending, so the oldest logins come first and
                        // users without a lastOnline child sort before all others.
                        query = database.child("users").orderByChild("lastOnline");
                        refreshList();
                        // Closes the expanded sort menu once a choice is made.
                        sortFab.collapse();
                    } catch (Exception e) {
                        Log.e("RetailUsersFrag", e.getMessage(), e);
                    }
                }
            });


            sortByCreated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.v("RetailUsersFrag", "Sort by CreatedTime");
                        query = database.child("users").orderByChild("creationDate");
                        refreshList();
                        sortFab.collapse();

                    } catch (Exception e) {
                        Log.e("RetailUsersFrag", e.getMessage(), e);
                    }
                }
            });

            sortByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.v("RetailUsersFrag", "Sort by name");
                        query = database.child("users").orderByChild("firstName");
                        refreshList();
                        sortFab.collapse();

                    } catch (Exception e) {
                        Log.e("RetailUsersFrag", e.getMessage(), e);
                    }
                }
            });

        } catch (Exception e) {
            Log.e("RetailUsersFrag", e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    protected void refreshList() {
        // Uses the query set by setupAdapter or by the last sort button pressed.
        Query newQueryRef = getQuery(database);


        // Detached first, so the recycler view stops binding rows from the old adapter while it is
        // replaced.
        recyclerView.setAdapter(null);

        try {
            if (adapter != null) {
                // Stops the old adapter's database listener and removes it as an observer, so the
                // next onStart does not start it again.
                adapter.stopListening();
                lifecycleOwner.getLifecycle().removeObserver(adapter);
            }
        } catch (Exception e) {
            Log.e("RetailUsersFrag", "Error cleaning old adapter: " + e.getMessage(), e);
        }

        LinearLayoutManager lim = new LinearLayoutManager(getContext());
        lim.setOrientation(LinearLayoutManager.VERTICAL);
        lim.setAutoMeasureEnabled(true);


        showLoading();


        // With a lifecycle owner set, FirebaseUI starts listening when the fragment starts and
        // stops when it stops, so no startListening call is made here.
        FirebaseRecyclerOptions<User> options =
                new FirebaseRecyclerOptions.Builder<User>()
                        .setQuery(newQueryRef, User.class)
                        .setLifecycleOwner(lifecycleOwner)
                        .build();

        // Built as a raw type, so the overrides below take a plain ViewHolder and Object and cast
        // them.
        adapter = new FirebaseRecyclerAdapter(options) {

            @Override
            protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object item) {

                // Casts to the holder and model types this list uses before delegating to
                // bindToHolder.
                bindToHolder((UserViewHolder) viewHolder, position, (User) item);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return inflateViewHolder(viewGroup, viewType);
            }

            public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
                // viewType holds the item layout id, see getItemViewType
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(viewType, parent, false);

                return new UserViewHolder(view);
            }


            protected void bindToHolder(UserViewHolder viewHolder, int position, User model) {

                // A failing row is logged and reported to Crashlytics without stopping other rows
                // from binding.
                try {

                    viewHolder.bindToItem(model, null);

                } catch (Exception e) {
                    Log.e("RetailUsersFrag", "Error while populating view! Message: " + e.getMessage(), e);
                    Crashlytics.logException(e);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Every row has one type, and that type is also the layout id inflated in
                // inflateViewHolder.
                return R.layout.item_user;
            }
        };

        // Hidden as soon as the adapter exists, before any data has arrived.
        hideLoading();

        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
    }

    @Override
    protected void setupAdapter() {

        try {
            Log.d("RetailUsersFrag", "initData()");
            // The root reference must be set before the query below and refreshList use it.
            database = FirebaseDatabase.getInstance().getReference();


            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // Rows are ordered by firstName until a sort button is tapped.
            query = database.child("users").orderByChild("firstName");

            refreshList();

        } catch (Exception e) {
            Log.e("RetailUsersFrag", "Data error! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the query field as it was last set.
     */
    public Query getQuery(DatabaseReference databaseReference) {
        return query;
    }

}
