/*
 * Binds ScheduleActivity's two container views as plain Views, plus one CheckBox and one TextView,
 * from a view tree, and sets them to null on unbind. The one-argument constructor searches the
 * activity's decor view.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Binds ScheduleActivity's views (ButterKnife 8 form, written by hand: no annotation processor runs).
 */
public class ScheduleActivity_ViewBinding implements Unbinder {
  private ScheduleActivity target;

  @UiThread
  public ScheduleActivity_ViewBinding(ScheduleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleActivity_ViewBinding(ScheduleActivity target, View source) {
    this.target = target;

    // findRequiredView only checks that the id exists, while the typed lookups below also check
    // the view's class; either lookup throws on failure.
    target.container_calendar = Utils.findRequiredView(source, R.id.container_calendar, "field 'container_calendar'");
    target.container_list = Utils.findRequiredView(source, R.id.container_list, "field 'container_list'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.item_title = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'item_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleActivity target = this.target;
    // A second unbind throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_calendar = null;
    target.container_list = null;
    target.checkBox = null;
    target.item_title = null;
  }
}
