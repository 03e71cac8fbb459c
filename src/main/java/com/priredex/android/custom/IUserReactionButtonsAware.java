package com.priredex.android.custom;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.priredex.android.adapters.viewholder.IViewHolderTag;
import com.priredex.android.domain.FeedItem;

/**
 * A view showing the reaction button of one feed item, as UserReactionListener_v2 paints it.
 */
public interface IUserReactionButtonsAware extends IViewHolderTag {

    ILabelledSwitchButton getReaction1Button();

    /**
     * The feed item whose reaction the button shows.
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
