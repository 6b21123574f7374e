/*
 * Assigns NewsMainActivity's radio group, four tab buttons and pager from a view tree, and clears
 * them again in unbind. Every view is required and must have the stated type, or the lookup fails
 * with an exception naming the field. Unlike the other bindings, it attaches no click listeners,
 * because NewsMainActivity sets its own listeners in onCreate.
 */
package com.branoro.news.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class NewsMainActivity_ViewBinding implements Unbinder {
  private NewsMainActivity target;

  @UiThread
  public NewsMainActivity_ViewBinding(NewsMainActivity target) {
    // With no root given, it searches the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsMainActivity_ViewBinding(NewsMainActivity target, View source) {
    this.target = target;

    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.rb_recommend = Utils.findRequiredViewAsType(source, R.id.rb_recommend, "field 'rb_recommend'", RadioButton.class);
    target.rb_innews = Utils.findRequiredViewAsType(source, R.id.rb_innews, "field 'rb_innews'", RadioButton.class);
    target.rb_outnews = Utils.findRequiredViewAsType(source, R.id.rb_outnews, "field 'rb_outnews'", RadioButton.class);
    target.rb_notice = Utils.findRequiredViewAsType(source, R.id.rb_notice, "field 'rb_notice'", RadioButton.class);
    target.vp_container = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vp_container'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsMainActivity target = this.target;
    // A second unbind finds the target already null and throws, so each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rg = null;
    target.rb_recommend = null;
    target.rb_innews = null;
    target.rb_outnews = null;
    target.rb_notice = null;
    target.vp_container = null;
  }
}
