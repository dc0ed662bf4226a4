/*
 * Binds the twenty views of Activity3Registration's layout to that activity's fields and clears
 * them again: text fields, two radio groups with their buttons, and several button panels. Either
 * constructor ends in the two-argument one, which resolves each id under the given root view
 * through Utils.findRequiredViewAsType and assigns the cast view to the field of the same name.
 * unbind drops the activity reference and nulls each of those fields. It works once per binding,
 * and the binding has to be created after the content view exists.
 */
package com.sydalor.rgoregistration.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class Activity3Registration_ViewBinding implements Unbinder {

  /**
   * Bound activity; it is null once unbind has run, which is how a repeated unbind is detected.
   */
  private Activity3Registration target;

  @UiThread
  public Activity3Registration_ViewBinding(Activity3Registration target) {
    // Searches the whole window starting from the decor view, so it finds the views only after
    // setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity3Registration_ViewBinding(Activity3Registration target, View source) {
    this.target = target;

    // Each lookup throws at once if the id is missing from the hierarchy or has another view type,
    // and the quoted string names the field. A layout change that drops or retypes one of these
    // views therefore fails here rather than later in the activity.
    target.llProgress = Utils
        .findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'",
            LinearLayout.class);
    target.llData = Utils
        .findRequiredViewAsType(source, R.id.llData, "field 'llData'",
            LinearLayout.class);
    target.etLastname = Utils
        .findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'",
            EditText.class);
    target.etName = Utils
        .findRequiredViewAsType(source, R.id.etName, "field 'etName'",
            EditText.class);
    target.etPatronymic = Utils
        .findRequiredViewAsType(source, R.id.etPatronymic, "field 'etPatronymic'",
            EditText.class);
    target.etNumber = Utils
        .findRequiredViewAsType(source, R.id.etNumber, "field 'etNumber'",
            EditText.class);
    target.etEmail = Utils
        .findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'",
            EditText.class);
    target.etDate = Utils
        .findRequiredViewAsType(source, R.id.etDate, "field 'etDate'",
            EditText.class);
    // Each radio group and each of its buttons is found by its own id; the code ties a button to
    // its group only through the layout.
    target.radioGroup = Utils
        .findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'",
            RadioGroup.class);
    target.rbMan = Utils
        .findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'",
            RadioButton.class);
    target.rbWomen = Utils
        .findRequiredViewAsType(source, R.id.rbWomen, "field 'rbWomen'",
            RadioButton.class);
    target.radioGroup1 = Utils
        .findRequiredViewAsType(source, R.id.radioGroup1, "field 'radioGroup1'",
            RadioGroup.class);
    target.rbYes = Utils
        .findRequiredViewAsType(source, R.id.rbYes, "field 'rbYes'",
            RadioButton.class);
    target.rbNo = Utils
        .findRequiredViewAsType(source, R.id.rbNo, "field 'rbNo'",
            RadioButton.class);
    target.llBarcodeScaner = Utils
        .findRequiredViewAsType(source, R.id.llBarcodeScaner, "field 'llBarcodeScaner'",
            LinearLayout.class);
    target.llDatePicker = Utils
        .findRequiredViewAsType(source, R.id.llDatePicker, "field 'llDatePicker'",
            LinearLayout.class);
    target.llCheckMail = Utils
        .findRequiredViewAsType(source, R.id.llCheckMail, "field 'llCheckMail'",
            LinearLayout.class);
    target.llBtnBack = Utils
        .findRequiredViewAsType(source, R.id.llBtnBack, "field 'llBtnBack'",
            LinearLayout.class);
    target.llBtnSendData = Utils
        .findRequiredViewAsType(source, R.id.llBtnSendData, "field 'llBtnSendData'",
            LinearLayout.class);
    target.llBtnLastUser = Utils
        .findRequiredViewAsType(source, R.id.llBtnLastUser, "field 'llBtnLastUser'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity3Registration target = this.target;
    // A second unbind on the same binding throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so a field added there needs a matching
    // line here.
    target.llProgress = null;
    target.llData = null;
    target.etLastname = null;
    target.etName = null;
    target.etPatronymic = null;
    target.etNumber = null;
    target.etEmail = null;
    target.etDate = null;
    target.radioGroup = null;
    target.rbMan = null;
    target.rbWomen = null;
    target.radioGroup1 = null;
    target.rbYes = null;
    target.rbNo = null;
    target.llBarcodeScaner = null;
    target.llDatePicker = null;
    target.llCheckMail = null;
    target.llBtnBack = null;
    target.llBtnSendData = null;
    target.llBtnLastUser = null;
  }
}
