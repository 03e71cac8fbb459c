/*
 * Shows one tab of profile results as a vertical list. The fragment owns one ArrayList and hands
 * it to its adapter when the view is created. showResults replaces that list's contents in place
 * and notifies the adapter, so results can arrive before or after the view exists. ButterKnife
 * binds the recycler in onCreateView, and onDestroyView releases it.
 */
package com.priredex.android.pages.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.priredex.android.R;
import com.priredex.android.pages.AbstractPriredexFragment;
import com.priredex.android.pages.ResultCallback;
import com.priredex.android.pages.profile.item.ProfileItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileResultFragment extends AbstractPriredexFragment {

    @BindView(R.id.profileResults_recycler)
    protected RecyclerView recycler;
    protected Unbinder binding;
    private ProfileResultAdapter adapter;
    /**
     * Created once per fragment and kept across view recreation; the adapter reads this same
     * instance, so it must be edited in place, not reassigned.
     */
    private ArrayList<ProfileItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_results, container, false);
        binding = ButterKnife.bind(this, view);
        setupRecycler();
        return view;
    }

    private void setupRecycler() {
        // The hosting activity must implement ResultCallback or this cast throws; a null activity
        // gives a null listener, and holders are then built without one.
        adapter = new ProfileResultAdapter(items, (ResultCallback) getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setAutoMeasureEnabled(true);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(adapter);
    }

    public void showResults(List<ProfileItem> loadedItems) {
        try {
            items.clear();
            items.addAll(loadedItems);
            // The adapter is null until the first onCreateView; items stored earlier are shown
            // once setupRecycler attaches the list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("ProfileResFrag", e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding is set in onCreateView, and unbinding clears the recycler field.
        binding.unbind();
    }
}
