/*
 * Wires Activity1Testdrive's widget fields to its layout for ButterKnife. The constructor looks up
 * each view by id in source, which defaults to the window's decor view, and stores it in the
 * activity's package-visible fields. unbind clears those fields and the saved target.
 */
package com.sydalor.rgoregistration.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class Activity1Testdrive_ViewBinding implements Unbinder {
  private Activity1Testdrive target;

  @UiThread
  public Activity1Testdrive_ViewBinding(Activity1Testdrive target) {
    // Searches the whole window, so the activity's setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity1Testdrive_ViewBinding(Activity1Testdrive target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.lvTestdriveCars = Utils.findRequiredViewAsType(source, R.id.lvTestdriveCars, "field 'lvTestdriveCars'", ListView.class);
    target.chbTestdrive = Utils.findRequiredViewAsType(source, R.id.chbTestdrive, "field 'chbTestdrive'", CheckBox.class);
    target.llBtnBack = Utils.findRequiredViewAsType(source, R.id.llBtnBack, "field 'llBtnBack'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity1Testdrive target = this.target;
    // Because target is set to null on the first call, a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.lvTestdriveCars = null;
    target.chbTestdrive = null;
    target.llBtnBack = null;
    target.llBtnNext = null;
  }
}
