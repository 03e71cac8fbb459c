/*
 * Lets a tagged view receive a loaded solution list, which may be null, and hide its loading
 * indicator.
 */
package com.priredex.android.common.firebase;

import com.priredex.android.adapters.viewholder.IViewHolderTag;
import com.priredex.android.domain.FeedItem;

import java.util.List;

public interface SolutionsValueListenerAware extends IViewHolderTag {

	public void loadSolutionList(List<FeedItem> list, String discId);
	public void hideLoading();
}
