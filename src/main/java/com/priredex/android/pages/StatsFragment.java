/*
 * Inflates the stats layout, binds its views with ButterKnife and fills them from a User that is
 * passed as JSON in the fragment arguments. Each of the six statistics shows "-" when the user has
 * no stats or that value is null.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.domain.User;

/**
 * Fields are filled by StatsFragment_ViewBinding when ButterKnife.bind runs, so they are usable
 * only after onCreateView has bound them.
 */
public class StatsFragment extends Fragment {

    @BindView(R.id.settings_lastDiscussionTime)
    protected RelativeTimeTextView lastDiscussionTime;

    @BindView(R.id.settings_lastDiscussionTimeLabel)
    protected TextView lastDiscussionTimeLabel;

    @BindView(R.id.settings_lastSolutionTimeLabel)
    protected TextView lastSolutionTimeLabel;

    @BindView(R.id.settings_lastSolutionTime)
    protected RelativeTimeTextView lastSolutonTime;

    @BindView(R.id.settings_totalSolutions)
    protected TextView totalSolutons;

    @BindView(R.id.settings_totalDiscussions)
    protected TextView totalDiscussions;

    /**
     * Shows the total of discussion reactions, from getTotalReactionDiscussions.
     */
    @BindView(R.id.settings_totalDscReaction1)
    protected TextView totalHocuIJa;

    /**
     * Shows the total of solution reactions, from getTotalReactionSolutions.
     */
    @BindView(R.id.settings_totalSolReaction1)
    protected TextView totalHvala;

    /**
     * The framework re-creates fragments through this no-argument constructor, so state has to
     * come through arguments.
     */
    public StatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("StatsFrag", "onCreate");
        View fragView = inflater.inflate(R.layout.fragment_stats, container, false);

        // Binding has to come before loadStats, which writes into the bound views.
        ButterKnife.bind(this, fragView);

        loadStats();

        return fragView;
    }

    /**
     * Expects the "userUid" argument to hold the JSON of a whole User, not an id, and reads it
     * with Gson. Every field is guarded for both a null stats object and a null value, so a user
     * without stats shows "-" in all six views.
     */
    private void loadStats() {

        Bundle args = getArguments();
        Gson g = new Gson();

        User user = g.fromJson(args.getString("userUid"), User.class);

        if (user.getStats() != null && user.getStats().getLastDiscussionTimestamp() != null) {
            Log.v("StatsFrag", "Last discussion timestamp: " + user.getStats().getLastDiscussionTimestamp());
            // The view shows this timestamp as a time relative to now instead of a fixed date.
            lastDiscussionTime.setReferenceTime(user.getStats().getLastDiscussionTimestamp());
        } else {
            lastDiscussionTime.setText("-");
        }

        if (user.getStats() != null && user.getStats().getLastSolutionTimestamp() != null) {
            Log.v("StatsFrag", "Last solution timestamp: " + user.getStats().getLastSolutionTimestamp());
            lastSolutonTime.setReferenceTime(user.getStats().getLastSolutionTimestamp());
        } else {
            lastSolutonTime.setText("-");
        }


        if (user.getStats() != null && user.getStats().getTotalDiscussions() != null) {
            totalDiscussions.setText(String.valueOf(user.getStats().getTotalDiscussions()));
        } else {
            totalDiscussions.setText("-");
        }

        if (user.getStats() != null && user.getStats().getTotalSolutions() != null) {
            totalSolutons.setText(String.valueOf(user.getStats().getTotalSolutions()));
        } else {
            totalSolutons.setText("-");
        }

        if (user.getStats() != null && user.getStats().getTotalReactionSolutions() != null) {
            totalHvala.setText(String.valueOf(user.getStats().getTotalReactionSolutions()));
        } else {
            totalHvala.setText("-");
        }

        if (user.getStats() != null && user.getStats().getTotalReactionDiscussions() != null) {
            totalHocuIJa.setText(String.valueOf(user.getStats().getTotalReactionDiscussions()));
        } else {
            totalHocuIJa.setText("-");
        }


    }

}
