/*
 * Binds the solution reviews screen's views to fields of a SolutionReviewsActivity and later
 * clears them. The constructor taking a source view first lets the parent binding bind the loading
 * layout, then looks up each required view by id under that source and stores it in the activity's
 * field. unbind reverses this: it nulls every field bound here, then lets the parent clear its
 * own. A binding can be unbound only once.
 */
package com.priredex.android.pages;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.priredex.android.R;
import com.priredex.android.custom.EllipsizingTextView;
import com.priredex.android.custom.NonFocusingSupportNestedScrollView;
import com.priredex.android.custom.RatingButton;

/**
 * Binds the solution reviews screen's views after the parent binding has bound the loading layout.
 */
@SuppressWarnings("ALL")
public class SolutionReviewsActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * Kept so that unbind can reach the activity's fields; set to null by unbind, which marks the
   * bindings as cleared.
   */
  private SolutionReviewsActivity target;

  @UiThread
  public SolutionReviewsActivity_ViewBinding(SolutionReviewsActivity target) {
    // Searches from the window's decor view, so every view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SolutionReviewsActivity_ViewBinding(SolutionReviewsActivity target, View source) {
    // Runs before any lookup here, so the parent's loading-layout views are bound first.
    super(target, source);

    this.target = target;

    // Each lookup finds the view with this id under source and casts it to the given class; the
    // quoted text names the field in Butter Knife's error when the view is absent or of another
    // type.
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.menuAnimButton = Utils.findRequiredViewAsType(source, R.id.menuAnimButton, "field 'menuAnimButton'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NonFocusingSupportNestedScrollView.class);
    target.authorName = Utils.findRequiredViewAsType(source, R.id.solution_authorName, "field 'authorName'", TextView.class);
    target.openAuthorDetails = Utils.findRequiredViewAsType(source, R.id.solution_openAuthorDetails, "field 'openAuthorDetails'", Button.class);
    target.solutionMessage = Utils.findRequiredViewAsType(source, R.id.solution_message, "field 'solutionMessage'", EllipsizingTextView.class);
    target.showMore = Utils.findRequiredViewAsType(source, R.id.solution_showMore, "field 'showMore'", Button.class);
    target.actionButtonsWrap = Utils.findRequiredViewAsType(source, R.id.solution_actionButtonsWrap, "field 'actionButtonsWrap'", RelativeLayout.class);
    target.directMessageWrapBtn = Utils.findRequiredViewAsType(source, R.id.solution_directMessageWrapBtn, "field 'directMessageWrapBtn'", Button.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.solution_profilePicture, "field 'profilePicture'", ImageView.class);
    // The rating field is bound to the view with id solution_thanksBtn.
    target.rating = Utils.findRequiredViewAsType(source, R.id.solution_thanksBtn, "field 'rating'", RatingButton.class);
    // Looked up without a type, so the field receives the view as a plain View.
    target.actionButtonsSeparator = Utils.findRequiredView(source, R.id.solution_actionButtonsSeparator, "field 'actionButtonsSeparator'");
    target.menuBtn = Utils.findRequiredViewAsType(source, R.id.solution_menuBtn, "field 'menuBtn'", ImageButton.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.solution_shareBtn, "field 'shareBtn'", ImageButton.class);
    target.shareText = Utils.findRequiredViewAsType(source, R.id.solution_shareCount, "field 'shareText'", TextView.class);
    target.backButtonAnim = Utils.findRequiredViewAsType(source, R.id.backButtonAnim, "field 'backButtonAnim'", Button.class);
    target.reviewList = Utils.findRequiredViewAsType(source, R.id.review_reviewList, "field 'reviewList'", RecyclerView.class);
    target.addReviewFab = Utils.findRequiredViewAsType(source, R.id.review_addReviewFab, "field 'addReviewFab'", FloatingActionButton.class);
    target.noReviewsInfo = Utils.findRequiredViewAsType(source, R.id.review_noReviewsInfo, "field 'noReviewsInfo'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SolutionReviewsActivity target = this.target;
    // A second unbind on the same binding fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.appBar = null;
    target.menuAnimButton = null;
    target.scrollView = null;
    target.authorName = null;
    target.openAuthorDetails = null;
    target.solutionMessage = null;
    target.showMore = null;
    target.actionButtonsWrap = null;
    target.directMessageWrapBtn = null;
    target.profilePicture = null;
    target.rating = null;
    target.actionButtonsSeparator = null;
    target.menuBtn = null;
    target.shareBtn = null;
    target.shareText = null;
    target.backButtonAnim = null;
    target.reviewList = null;
    target.addReviewFab = null;
    target.noReviewsInfo = null;

    // Called last, so the parent's bindings are cleared after this class's own fields.
    super.unbind();
  }
}
