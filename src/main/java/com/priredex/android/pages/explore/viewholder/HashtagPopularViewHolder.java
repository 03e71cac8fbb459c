/*
 * Shows one popular-hashtag row: its name, its count and a button that starts a popular-hashtag
 * search through the SearchPagerAdapter passed to bindHashtag. The constructor binds the view
 * fields, then each bindHashtag call fills them, swaps in a new click listener and logs a
 * content-view event. Failures in binding and in clicks are caught and logged.
 */
package com.priredex.android.pages.explore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.domain.dto.analytics.ContentViewDto;
import com.priredex.android.pages.explore.SearchPagerAdapter;
import com.priredex.android.pages.explore.domain.HashtagStat;

public class HashtagPopularViewHolder extends RecyclerView.ViewHolder implements DbStructure {
    @BindView(R.id.hashtagCount) protected TextView hashtagCount;

    @BindView(R.id.hashtagName) protected TextView hashtagName;

    @BindView(R.id.actionBtn) protected Button actionBtn;

    public View itemView;

    public HashtagPopularViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Fills the three @BindView fields from itemView through
        // HashtagPopularViewHolder_ViewBinding; before this they are null.
        ButterKnife.bind(this, this.itemView);
    }

    public void bindHashtag(SearchResultTarget target, SearchPagerAdapter adapter) {
        try {
            hashtagName.setText(String.valueOf(target.getName()));

            // Requires target to be a HashtagStat; any other type throws here, after the name is
            // already set, and the outer catch logs the item.
            HashtagStat stat = (HashtagStat) target;

            // A null total clears the count so a reused row never shows the previous hashtag's
            // number.
            if(stat.getTotal() != null) {
                hashtagCount.setText(String.valueOf(stat.getTotal()));
            } else {
                hashtagCount.setText("");
            }

            // Replacing the listener on every bind keeps a click tied to the hashtag last bound
            // here.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.v("HashPopularViewHldr", "Popular hashtag clicked: " + target.getName());
                        AnalyticsHub.getInstance().logEvent("PopularHashtagClicked", "h_name", target.getName());
                        adapter.startSearch(target.getName(), SearchPagerAdapter.SearchType.POPULAR_HASHTAG);
                    } catch (Exception e) {
                        Log.e("HashPopularViewHldr", "Error searching for popular hashtag! Message:" + e.getMessage(), e);
                    }
                }
            });

            // Logged on each bind, so a row bound again after scrolling is counted again.
            int layoutPosition = getLayoutPosition();
            AnalyticsHub.getInstance().logEvent(
                    "CvPopularTag", "popularHashtag", target.getName(), "details",
                    new ContentViewDto("popularHashtag", layoutPosition));

        } catch(Exception e) {
            Log.e("HashPopularViewHldr", "Error binding! Message: " + e.getMessage() + "; Item = " + new Gson().toJson(target), e);
        }
    }
}
