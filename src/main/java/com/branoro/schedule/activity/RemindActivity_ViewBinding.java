/*
 * Binds RemindActivity's ten CheckBox fields from a view tree and sets them all to null on unbind,
 * so the activity holds no views afterwards. The one-argument constructor searches the activity's
 * decor view, so it must run after setContentView.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Binds RemindActivity's views (ButterKnife 8 form, written by hand: no annotation processor runs).
 */
public class RemindActivity_ViewBinding implements Unbinder {
  private RemindActivity target;

  @UiThread
  public RemindActivity_ViewBinding(RemindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemindActivity_ViewBinding(RemindActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is not a CheckBox. Ids with an
    // underscore, such as checkBox_0, map to fields without it, such as checkBox0, while
    // R.id.checkBox maps to checkBox.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.checkBox0 = Utils.findRequiredViewAsType(source, R.id.checkBox_0, "field 'checkBox0'", CheckBox.class);
    target.checkBox5 = Utils.findRequiredViewAsType(source, R.id.checkBox_5, "field 'checkBox5'", CheckBox.class);
    target.checkBox15 = Utils.findRequiredViewAsType(source, R.id.checkBox_15, "field 'checkBox15'", CheckBox.class);
    target.checkBox30 = Utils.findRequiredViewAsType(source, R.id.checkBox_30, "field 'checkBox30'", CheckBox.class);
    target.checkBox1h = Utils.findRequiredViewAsType(source, R.id.checkBox_1h, "field 'checkBox1h'", CheckBox.class);
    target.checkBox2h = Utils.findRequiredViewAsType(source, R.id.checkBox_2h, "field 'checkBox2h'", CheckBox.class);
    target.checkBox12h = Utils.findRequiredViewAsType(source, R.id.checkBox_12h, "field 'checkBox12h'", CheckBox.class);
    target.checkBox1d = Utils.findRequiredViewAsType(source, R.id.checkBox_1d, "field 'checkBox1d'", CheckBox.class);
    target.checkBox2d = Utils.findRequiredViewAsType(source, R.id.checkBox_2d, "field 'checkBox2d'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindActivity target = this.target;
    // Unbinding twice throws IllegalStateException, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // A field added to the constructor needs a matching null assignment here, or its view outlives
    // unbind.
    target.checkBox = null;
    target.checkBox0 = null;
    target.checkBox5 = null;
    target.checkBox15 = null;
    target.checkBox30 = null;
    target.checkBox1h = null;
    target.checkBox2h = null;
    target.checkBox12h = null;
    target.checkBox1d = null;
    target.checkBox2d = null;
  }
}
