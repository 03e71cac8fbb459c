/*
 * Binds MainActivity's view fields from a source view, on top of the bindings the parent class
 * makes. The constructor calls super first and then looks up ten required views. unbind nulls
 * those fields and then calls super.unbind so the parent clears its own.
 */
package com.priredex.android.pages;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.priredex.android.R;

public class MainActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  /**
   * Kept separately from whatever the parent stores, and null after unbind.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.scrollViewId = Utils.findRequiredViewAsType(source, R.id.scrollViewId, "field 'scrollViewId'", ScrollView.class);
    target.notificationCountWrap = Utils.findRequiredViewAsType(source, R.id.notificationCountWrap, "field 'notificationCountWrap'", RelativeLayout.class);
    target.notificationCountTxt = Utils.findRequiredViewAsType(source, R.id.notificationCountTxt, "field 'notificationCountTxt'", TextView.class);
    // These two use findRequiredView without a type, so the fields accept any View.
    target.connectionIssueWrap = Utils.findRequiredView(source, R.id.connectionIssueWrap, "field 'connectionIssueWrap'");
    target.appReleaseNotesTopWrap = Utils.findRequiredView(source, R.id.appReleaseNotesTopWrap, "field 'appReleaseNotesTopWrap'");
    target.releaseTitle = Utils.findRequiredViewAsType(source, R.id.release_title, "field 'releaseTitle'", TextView.class);
    target.releasePostpone = Utils.findRequiredViewAsType(source, R.id.release_postpone, "field 'releasePostpone'", TextView.class);
    target.releaseGo2Url = Utils.findRequiredViewAsType(source, R.id.release_goToUrl, "field 'releaseGo2Url'", TextView.class);
    target.releaseNotesTxt = Utils.findRequiredViewAsType(source, R.id.release_notesTxt, "field 'releaseNotesTxt'", TextView.class);
    target.devVersionLabel = Utils.findRequiredViewAsType(source, R.id.devVersionLabel, "field 'devVersionLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here, before super.unbind can run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollViewId = null;
    target.notificationCountWrap = null;
    target.notificationCountTxt = null;
    target.connectionIssueWrap = null;
    target.appReleaseNotesTopWrap = null;
    target.releaseTitle = null;
    target.releasePostpone = null;
    target.releaseGo2Url = null;
    target.releaseNotesTxt = null;
    target.devVersionLabel = null;

    // Runs last, so this class's fields are cleared before the parent's.
    super.unbind();
  }
}
