/*
 * Binds Activity4ChooseAuto's four views to its fields: the progress and data panels, the car list
 * and the cancel panel. Each id is looked up under the given root with
 * Utils.findRequiredViewAsType, which throws if a view is missing or of another type. unbind nulls
 * the fields and may be called once.
 */
package com.sydalor.rgoregistration.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class Activity4ChooseAuto_ViewBinding implements Unbinder {

  private Activity4ChooseAuto target;

  @UiThread
  public Activity4ChooseAuto_ViewBinding(Activity4ChooseAuto target) {
    // The decor view is the root, so bind only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity4ChooseAuto_ViewBinding(Activity4ChooseAuto target, View source) {
    this.target = target;

    target.llProgress = Utils
        .findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'",
            LinearLayout.class);
    target.llData = Utils
        .findRequiredViewAsType(source, R.id.llData, "field 'llData'",
            LinearLayout.class);
    target.listView = Utils
        .findRequiredViewAsType(source, R.id.listView, "field 'listView'",
            ListView.class);
    target.llBtnCansel = Utils
        .findRequiredViewAsType(source, R.id.llBtnCansel, "field 'llBtnCansel'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity4ChooseAuto target = this.target;
    // A repeated unbind throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.listView = null;
    target.llBtnCansel = null;
  }
}
