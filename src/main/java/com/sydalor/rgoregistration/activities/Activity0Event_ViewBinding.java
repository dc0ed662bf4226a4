/*
 * Binds the eight view fields of Activity0Event to their layout views by id and clears them again.
 * The one-argument constructor searches the window's decor view. unbind nulls every field and may
 * be called only once.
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

public class Activity0Event_ViewBinding implements Unbinder {
  private Activity0Event target;

  @UiThread
  public Activity0Event_ViewBinding(Activity0Event target) {
    // Uses the whole window's decor view as the search root, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity0Event_ViewBinding(Activity0Event target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // field name appears in that error.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etPatronymic = Utils.findRequiredViewAsType(source, R.id.etPatronymic, "field 'etPatronymic'", EditText.class);
    target.etEvent = Utils.findRequiredViewAsType(source, R.id.etEvent, "field 'etEvent'", EditText.class);
    target.llBtnGetEvent = Utils.findRequiredViewAsType(source, R.id.llBtnGetEvent, "field 'llBtnGetEvent'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity0Event target = this.target;
    // A second unbind throws, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the view references so the activity no longer holds them through these fields.
    target.llProgress = null;
    target.llData = null;
    target.etLastname = null;
    target.etName = null;
    target.etPatronymic = null;
    target.etEvent = null;
    target.llBtnGetEvent = null;
    target.llBtnNext = null;
  }
}
