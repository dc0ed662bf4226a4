/*
 * ButterKnife binding for ActivityAuthorization0: the constructor looks up five LinearLayouts by
 * id in the given view, or in the window's decor view, and writes them into the activity's fields,
 * and unbind sets them back to null. findRequiredViewAsType throws when an id is missing or has
 * the wrong type, so a layout change that breaks a field fails at bind time.
 */
package com.sydalor.rgoregistration.authorization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rgoregistration.R;

public class ActivityAuthorization0_ViewBinding implements Unbinder {
  private ActivityAuthorization0 target;

  @UiThread
  public ActivityAuthorization0_ViewBinding(ActivityAuthorization0 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAuthorization0_ViewBinding(ActivityAuthorization0 target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llVersionMessage = Utils.findRequiredViewAsType(source, R.id.llVersionMessage, "field 'llVersionMessage'", LinearLayout.class);
    target.llBtnGo = Utils.findRequiredViewAsType(source, R.id.llBtnGo, "field 'llBtnGo'", LinearLayout.class);
    target.llBtnGooglePlay = Utils.findRequiredViewAsType(source, R.id.llBtnGooglePlay, "field 'llBtnGooglePlay'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAuthorization0 target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llVersionMessage = null;
    target.llBtnGo = null;
    target.llBtnGooglePlay = null;
  }
}
