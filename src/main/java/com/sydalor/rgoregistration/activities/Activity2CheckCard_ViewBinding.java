/*
 * Binds the views of Activity2CheckCard's layout to that activity's fields and later clears them.
 * The two-argument constructor looks up each of the thirteen ids under a root view with
 * Utils.findRequiredViewAsType and stores the cast result in the matching target field, and unbind
 * sets those same fields back to null. The binding must be made after the activity's content view
 * is set, and unbind may be called only once.
 */
package com.sydalor.rgoregistration.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class Activity2CheckCard_ViewBinding implements Unbinder {

  /**
   * Activity whose fields are filled; it is non-null from construction until unbind, and null
   * afterwards as the sign that the bindings are gone.
   */
  private Activity2CheckCard target;

  @UiThread
  public Activity2CheckCard_ViewBinding(Activity2CheckCard target) {
    // Uses the window's decor view as the search root, so every id below must already be in the
    // inflated content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity2CheckCard_ViewBinding(Activity2CheckCard target, View source) {
    this.target = target;

    // The quoted field name goes into the exception message if the id is absent or the view is not
    // of the requested class.
    target.llProgress = Utils
        .findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'",
            LinearLayout.class);
    target.llData = Utils
        .findRequiredViewAsType(source, R.id.llData, "field 'llData'",
            LinearLayout.class);
    target.rl1 = Utils
        .findRequiredViewAsType(source, R.id.rl1, "field 'rl1'",
            RelativeLayout.class);
    target.rl2 = Utils
        .findRequiredViewAsType(source, R.id.rl2, "field 'rl2'",
            RelativeLayout.class);
    target.radioGroupCheck = Utils
        .findRequiredViewAsType(source, R.id.radioGroupCheck, "field 'radioGroupCheck'",
            RadioGroup.class);
    target.rbCardCheck = Utils
        .findRequiredViewAsType(source, R.id.rbCardCheck, "field 'rbCardCheck'",
            RadioButton.class);
    target.rbPhoneCheck = Utils
        .findRequiredViewAsType(source, R.id.rbPhoneCheck, "field 'rbPhoneCheck'",
            RadioButton.class);
    target.etCardCheck = Utils
        .findRequiredViewAsType(source, R.id.etCardCheck, "field 'etCardCheck'",
            EditText.class);
    target.etNumberCheck = Utils
        .findRequiredViewAsType(source, R.id.etNumberCheck, "field 'etNumberCheck'",
            EditText.class);
    target.etEmail = Utils
        .findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'",
            EditText.class);
    target.llBtnBarcode = Utils
        .findRequiredViewAsType(source, R.id.llBtnBarcode, "field 'llBtnBarcode'",
            LinearLayout.class);
    target.llCheckMail = Utils
        .findRequiredViewAsType(source, R.id.llCheckMail, "field 'llCheckMail'",
            LinearLayout.class);
    target.llBtnNext = Utils
        .findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity2CheckCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a later call hits the check above and throws instead of
    // running twice.
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.rl1 = null;
    target.rl2 = null;
    target.radioGroupCheck = null;
    target.rbCardCheck = null;
    target.rbPhoneCheck = null;
    target.etCardCheck = null;
    target.etNumberCheck = null;
    target.etEmail = null;
    target.llBtnBarcode = null;
    target.llCheckMail = null;
    target.llBtnNext = null;
  }
}
