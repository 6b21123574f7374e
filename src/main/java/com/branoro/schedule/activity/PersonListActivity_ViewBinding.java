/*
 * Binds PersonListActivity's listView as a ListView and its empty_tv as a plain View from a view
 * tree, and sets both to null on unbind. The one-argument constructor looks them up in the
 * activity's decor view, so the content view must be set first.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Binds PersonListActivity's views (ButterKnife 8 form, written by hand: no annotation processor runs).
 */
public class PersonListActivity_ViewBinding implements Unbinder {
  private PersonListActivity target;

  @UiThread
  public PersonListActivity_ViewBinding(PersonListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonListActivity_ViewBinding(PersonListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if R.id.listView is missing or is not a ListView, and the
    // string names the field in the error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.empty_tv = Utils.findRequiredView(source, R.id.empty_tv, "field 'empty_tv'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonListActivity target = this.target;
    // Guards against unbinding twice, because target becomes null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing both fields removes the activity's references to these views once unbound.
    target.listView = null;
    target.empty_tv = null;
  }
}
