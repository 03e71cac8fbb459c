/*
 * Connects a QuickStartActivity to its layout. After the parent binding sets up its own fields,
 * this one fills the pager, the three dots and the two buttons, and routes Skip and Next clicks
 * through debouncing listeners to the activity's handlers. unbind clears these fields and
 * listeners before handing over to the parent's unbind.
 */
package com.priredex.android.pages;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class QuickStartActivity_ViewBinding extends AbstractPriredexLoadingActivity_ViewBinding {
  private QuickStartActivity target;

  private View skipView;
  private View nextButtonView;

  public QuickStartActivity_ViewBinding(final QuickStartActivity target, View source) {
    // The parent binding runs first, so its fields are set before these.
    super(target, source);

    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", ViewPager.class);
    // The dots are typed as plain View in the activity, so no cast is needed.
    target.dot1 = Utils.findRequiredView(source, R.id.dot1, "field 'dot1'");
    target.dot2 = Utils.findRequiredView(source, R.id.dot2, "field 'dot2'");
    target.dot3 = Utils.findRequiredView(source, R.id.dot3, "field 'dot3'");
    View view;
    view = Utils.findRequiredView(source, R.id.quickstart_skip, "field 'quickstartSkip' and method 'onQuickstartSkipClicked'");
    target.quickstartSkip = Utils.castView(view, R.id.quickstart_skip, "field 'quickstartSkip'", TextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuickstartSkipClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.quickstart_nextButton, "field 'quickstartNextButton' and method 'onQuickstartNextButtonClicked'");
    target.quickstartNextButton = Utils.castView(view, R.id.quickstart_nextButton, "field 'quickstartNextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuickstartNextButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    QuickStartActivity target = this.target;
    // Throws on a second call before the parent's unbind can run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.dot1 = null;
    target.dot2 = null;
    target.dot3 = null;
    target.quickstartSkip = null;
    target.quickstartNextButton = null;

    skipView.setOnClickListener(null);
    skipView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    // Runs last, so the parent clears its part only after this class has released its own fields.
    super.unbind();
  }
}
