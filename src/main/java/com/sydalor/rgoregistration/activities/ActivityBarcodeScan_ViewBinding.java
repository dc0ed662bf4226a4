/*
 * Connects ActivityBarcodeScan's view fields to the views of its layout. The constructors look up
 * each view by id under the given root and assign it to the matching field. unbind sets those
 * fields back to null and may run only once per binding.
 */
package com.sydalor.rgoregistration.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class ActivityBarcodeScan_ViewBinding implements Unbinder {
  private ActivityBarcodeScan target;

  @UiThread
  public ActivityBarcodeScan_ViewBinding(ActivityBarcodeScan target) {
    // The activity's window decor view is the root, so the lookup covers the whole content view
    // set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBarcodeScan_ViewBinding(ActivityBarcodeScan target, View source) {
    this.target = target;

    // The description string names the field in the exception Butter Knife throws when the id is
    // missing or of another view type.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etBarcode = Utils.findRequiredViewAsType(source, R.id.etBarcode, "field 'etBarcode'", EditText.class);
    target.llBtnBack = Utils.findRequiredViewAsType(source, R.id.llBtnBack, "field 'llBtnBack'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityBarcodeScan target = this.target;
    // A second call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etBarcode = null;
    target.llBtnBack = null;
    target.llBtnNext = null;
  }
}
