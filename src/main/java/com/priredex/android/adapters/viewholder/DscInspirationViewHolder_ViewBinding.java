/*
 * Connects DscInspirationViewHolder to its layout. The constructor looks up the optional
 * insp_message view and assigns it to the holder, and unbind sets the field back to null.
 */
package com.priredex.android.adapters.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priredex.android.R;

public class DscInspirationViewHolder_ViewBinding implements Unbinder {
    private DscInspirationViewHolder target;

    public DscInspirationViewHolder_ViewBinding(DscInspirationViewHolder target, View source) {
        this.target = target;

        target.message = Utils.findOptionalViewAsType(source, R.id.insp_message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        DscInspirationViewHolder target = this.target;
        // A second unbind throws, because the first call already dropped the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.message = null;
    }
}
