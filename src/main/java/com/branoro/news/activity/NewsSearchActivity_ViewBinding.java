/*
 * Assigns NewsSearchActivity's views from a view tree, wires the cancel button to clickCancel
 * through a debounced listener, and fills message1 and message2 from string resources. Every
 * lookup is required and fails with an exception naming the field or method. unbind clears the
 * four view fields and removes the cancel listener, but leaves the two strings in place. It may
 * run only once.
 */
package com.branoro.news.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.news.R;
import com.branoro.news.widget.DrawableEditText;

public class NewsSearchActivity_ViewBinding implements Unbinder {
  private NewsSearchActivity target;

  /**
   * Keeps the cancel button so that unbind can remove its listener.
   */
  private View view2131427387;

  @UiThread
  public NewsSearchActivity_ViewBinding(NewsSearchActivity target) {
    // With no root given, it searches the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsSearchActivity_ViewBinding(final NewsSearchActivity target, View source) {
    this.target = target;

    target.search_et = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'search_et'", DrawableEditText.class);
    target.lv_search = Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lv_search'", PullToRefreshListView.class);
    target.delete_ib = Utils.findRequiredViewAsType(source, R.id.delete_ib, "field 'delete_ib'", ImageButton.class);
    // No type is given, so emptyLayout is assigned as a plain View without a cast.
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    View view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'clickCancel'");
    view2131427387 = view;
    // ButterKnife's debouncing listener filters rapid repeat taps, so one tap calls clickCancel
    // and finishes the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    // The strings are read through the source view's context, so they follow that context's
    // resources and locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.message1 = res.getString(R.string.message1);
    target.message2 = res.getString(R.string.message2);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsSearchActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_et = null;
    target.lv_search = null;
    target.delete_ib = null;
    target.emptyLayout = null;

    view2131427387.setOnClickListener(null);
    view2131427387 = null;
  }
}
