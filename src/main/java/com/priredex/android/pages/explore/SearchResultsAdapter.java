/*
 * Renders one tab's list of SearchResultTarget items in a RecyclerView. Each item's type, or its
 * itemType when type is empty, picks a layout resource id, and that id is used directly as the
 * view type. onCreateViewHolder inflates that layout and wraps it in the matching holder, and
 * onBindViewHolder recomputes the view type so it can cast the holder and bind the item.
 * setPagerAdapter should be called before feed, hashtag, user or info rows are created or bound,
 * because those steps read the pager adapter or pass it to their holders.
 */
package com.priredex.android.pages.explore;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.pages.ResultCallback;
import com.priredex.android.pages.explore.viewholder.BlankViewHolder;
import com.priredex.android.pages.explore.viewholder.HashtagPopularViewHolder;
import com.priredex.android.pages.explore.viewholder.InfoCellViewHolder;
import com.priredex.android.pages.explore.viewholder.PlaceholderViewHolder;
import com.priredex.android.pages.explore.viewholder.SearchDetailsViewHolder;
import com.priredex.android.pages.explore.viewholder.UserViewHolder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied, so later changes to this list are what the rows show once the
     * RecyclerView is told to refresh.
     */
    private List<SearchResultTarget> items;
    /**
     * Null until setPagerAdapter is called.
     */
    private SearchPagerAdapter pagerAdapter;

    public SearchResultsAdapter(List<SearchResultTarget> mItems) {
        this.items = mItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The loading layout is the fallback for unknown types and for any exception during
        // lookup.
        int viewType = R.layout.item_explore_loading;

        try {
            Log.v("ExplRecyclerAdapter", "Getting viewType pos = " + position);

            // An out-of-range position throws here, which is caught and yields the loading layout.
            SearchResultTarget curItem = items.get(position);
            // A null item is only logged here; the getType call below then throws, and the catch
            // returns the loading layout.
            if (curItem == null) {
                Log.e("ExplRecyclerAdapter", "ITEM IS NULL!!! Check collection for item on POSITION = "
                        + position + "; Size = " + items.size());
            }

            String tempViewType = curItem.getType();

            // type wins, and itemType is used only when type is empty and itemType is not. If both
            // are null, switching on the null throws, and the catch returns the loading layout. An
            // empty string reaches the default branch instead.
            if (StringUtils.isEmpty(tempViewType) && !StringUtils.isEmpty(curItem.getItemType())) {
                tempViewType = curItem.getItemType();
            }

            switch (tempViewType) {
                case "loadingItem":
                    Log.v("ExplRecyclerAdapter", "ViewType  = Loading");
                    viewType = R.layout.item_explore_loading;
                    break;
                case "exploreContentHeadCall":
                    Log.v("ExplRecyclerAdapter", "ViewType  = HeadCallViewHolder");
                    viewType = R.layout.item_explore_head_call;
                    break;
                // "discussion" and "disc" share the feed layout.
                case "discussion":
                    Log.v("ExplRecyclerAdapter", "ViewType  = discussion");
                    viewType = R.layout.item_feed_v2;
                    break;
                case "disc":
                    Log.v("ExplRecyclerAdapter", "ViewType  = disc;");
                    viewType = R.layout.item_feed_v2;
                    break;
                case "popularHashtag":
                    Log.v("ExplRecyclerAdapter", "ViewType  = Hashtag");
                    viewType = R.layout.item_explore_hashtag_popular;
                    break;
                case "user":
                    Log.v("ExplRecyclerAdapter", "ViewType  = user;");
                    viewType = R.layout.item_explore_user_cell;
                    break;
                case "infoCell":
                    Log.v("ExplRecyclerAdapter", "ViewType  = infoCell;");
                    viewType = R.layout.item_explore_info_cell;
                    break;
                case "searchDetails":
                    Log.v("ExplRecyclerAdapter", "ViewType  = SearchDetails");
                    viewType = R.layout.item_explore_search_details;
                    break;
                default:
                    Log.w("ExplRecyclerAdapter", "Returning default view type!!! Position = "
                            + position + "; ViewType = " + tempViewType);
                    break;
            }
        } catch (Exception ex) {
            Log.e("ExplRecyclerAdapter", "Error loading view type! Message: "
                    + ex.getMessage(), ex);
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder resultHolder = null;
        // The view type is already a layout id, so it is inflated directly. attachToRoot is false
        // because the RecyclerView attaches the row itself.
        View rView = LayoutInflater.from(parent.getContext()).inflate(viewType,
                parent, false);

        switch (viewType) {
            case R.layout.item_explore_head_call:
                resultHolder = new BlankViewHolder(rView);
                break;

            case R.layout.item_explore_hashtag_popular:
                resultHolder = new HashtagPopularViewHolder(rView);
                break;

            case R.layout.item_feed_v2:
                FeedItemViewHolder_v2 fiHolder = new FeedItemViewHolder_v2(rView);

                try {
                    // A null pagerAdapter or an activity that does not implement ResultCallback
                    // throws here. That is caught and logged, and the holder is returned without
                    // actMain set.
                    if (pagerAdapter.getActivity() != null) {
                        fiHolder.actMain = (ResultCallback) pagerAdapter.getActivity();
                    } else {
                        Log.w("ExplRecyclerAdapter", "Error setting activity!");
                    }
                } catch (Exception ex) {
                    Log.e("ExplRecyclerAdapter",
                            "Error setting activity! Message:" + ex.getMessage(), ex);
                }

                resultHolder = fiHolder;
                break;

            case R.layout.item_explore_user_cell:
                resultHolder = new UserViewHolder(rView);
                break;

            case R.layout.item_explore_info_cell:
                resultHolder = new InfoCellViewHolder(rView);
                break;

            case R.layout.item_explore_search_details:
                resultHolder = new SearchDetailsViewHolder(rView);
                break;

            case R.layout.item_explore_loading:
                resultHolder = new PlaceholderViewHolder(rView);
                break;

            // Every id that getItemViewType returns has its own case above, so this branch is
            // reached only for view types from elsewhere.
            default: //catch the rest
                Log.w("ExplRecyclerAdapter", "Unsupported viewholder type!!!! Type = " + viewType);
                resultHolder = new BlankViewHolder(rView);
                break;
        }

        return resultHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Computed with the same mapping that onCreateViewHolder used, so each cast below
            // matches the holder class built for that layout.
            int viewType = getItemViewType(position);//find view to check Holder type
            SearchResultTarget curItem = items.get(position);

            switch (viewType) {
                case R.layout.item_explore_head_call:
                    Log.v("ExplRecyclerAdapter", "Binging to head item");
                    break;

                case R.layout.item_explore_hashtag_popular:
                    HashtagPopularViewHolder hpViewHolder = (HashtagPopularViewHolder) holder;
                    Log.v("ExplRecyclerAdapter", "Binding to popular hashtag;");
                    hpViewHolder.bindHashtag(curItem, pagerAdapter);
                    break;

                case R.layout.item_feed_v2:
                    FeedItemViewHolder_v2 fiHolder = (FeedItemViewHolder_v2) holder;
                    Log.v("ExplRecyclerAdapter", "Binding to dsc item");
                    fiHolder.bindToItem(curItem, "explore", position);
                    break;

                case R.layout.item_explore_search_details:
                    SearchDetailsViewHolder details = (SearchDetailsViewHolder) holder;
                    Log.v("ExplRecyclerAdapter", "Binding to search details");
                    details.bind(curItem);
                    break;

                case R.layout.item_explore_user_cell:
                    UserViewHolder userHolder = (UserViewHolder) holder;
                    Log.v("ExplRecyclerAdapter", "Binding to user item");
                    userHolder.bindUser(curItem, pagerAdapter);
                    break;

                case R.layout.item_explore_info_cell:
                    InfoCellViewHolder infoCellHolder = (InfoCellViewHolder) holder;
                    Log.v("ExplRecyclerAdapter", "Binding to info cell");
                    infoCellHolder.bindInfo(curItem, pagerAdapter);
                    break;
                // The loading layout has no case in this switch, so loading rows land here and are
                // left unbound.
                default:
                    Log.w("ExplRecyclerAdapter", "Not yet implemented!!!! Position: "
                            + position + "; FoundView = " + viewType);
                    break;
            }
        } catch (Exception ex) {
            // Cast or bind failures are only logged, and the row is left without this item's data.
            Log.e("ExplRecyclerAdapter", "Error binding! Message: " + ex.getMessage(), ex);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public void setPagerAdapter(SearchPagerAdapter adapter) {
        pagerAdapter = adapter;
    }
}
