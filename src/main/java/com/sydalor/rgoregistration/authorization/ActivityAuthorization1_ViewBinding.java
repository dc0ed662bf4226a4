/*
 * Connects the views of ActivityAuthorization1 to its annotated fields by resource id, and clears
 * those fields again on unbind. The one-argument constructor searches from the window's decor
 * view. Each lookup fails if the id is missing from the layout or the view has an unexpected type.
 * Binding must happen after the layout is set.
 */
package com.sydalor.rgoregistration.authorization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class ActivityAuthorization1_ViewBinding implements Unbinder {
  private ActivityAuthorization1 target;

  @UiThread
  public ActivityAuthorization1_ViewBinding(ActivityAuthorization1 target) {
    // Uses the whole window as the search root, so every id must exist somewhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAuthorization1_ViewBinding(ActivityAuthorization1 target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etActivationCode = Utils.findRequiredViewAsType(source, R.id.etActivationCode, "field 'etActivationCode'", EditText.class);
    target.llBtnBack = Utils.findRequiredViewAsType(source, R.id.llBtnBack, "field 'llBtnBack'", LinearLayout.class);
    target.llBtnSendActivationCode = Utils.findRequiredViewAsType(source, R.id.llBtnSendActivationCode, "field 'llBtnSendActivationCode'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAuthorization1 target = this.target;
    // A second unbind call throws. The target reference is cleared before the fields are nulled,
    // so this object keeps no reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etActivationCode = null;
    target.llBtnBack = null;
    target.llBtnSendActivationCode = null;
  }
}
