package com.priredex.android.custom;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.priredex.android.adapters.viewholder.IViewHolderTag;
import com.priredex.android.domain.FeedItem;

/**
 * A view showing the rate up and rate down buttons of one feed item, as UserReactionListener
 * paints them.
 */
public interface IRatingButtonsAware extends IViewHolderTag {

    LeftImgButton getRateUpBtn();

    LeftImgButton getRateDownBtn();

    /**
     * The feed item whose rating the two buttons show.
     */
    FeedItem getLoadedItem();

    /**
     * The database root, not the item's own node; the paths are built from here.
     */
    DatabaseReference getDbRootNodeRef();

    /**
     * Not getUser(): activities implement this too, and Context.getUser() returns a UserHandle.
     */
    FirebaseUser getFirebaseUser();
}
