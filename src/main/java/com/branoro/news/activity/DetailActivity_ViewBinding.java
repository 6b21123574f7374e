/*
 * Connects a DetailActivity to its views and three click handlers, and later disconnects it. The
 * one-argument constructor searches the activity's whole window. The two-argument constructor
 * looks up each required view by id, casting it where a type is given, and attaches debounced
 * listeners that call writeComment, cancleComment and sendComment on the target. unbind reverses
 * all of this and may run only once per binding.
 */
package com.branoro.news.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  /**
   * Each of these three fields keeps a clicked view so that unbind can remove its listener; the
   * numeric names are used as they stand.
   */
  private View view2131427392;

  private View view2131427393;

  private View view2131427394;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    // Delegates with the activity's decor view as the root, so lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailActivity_ViewBinding(final DetailActivity target, View source) {
    this.target = target;

    // ButterKnife's Utils fails with an exception that names the quoted field when the id is
    // absent or the view has the wrong type, so every one of these views must exist in the layout.
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
    target.wv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
    target.tv_comment_all = Utils.findRequiredViewAsType(source, R.id.tv_comment_all, "field 'tv_comment_all'", TextView.class);
    target.view_detail_comment = Utils.findRequiredViewAsType(source, R.id.view_detail_comment, "field 'view_detail_comment'", RelativeLayout.class);
    target.et_comment_detail = Utils.findRequiredViewAsType(source, R.id.et_comment_detail, "field 'et_comment_detail'", EditText.class);
    // No type is given here, so ll_comment is assigned as a plain View without a cast.
    target.ll_comment = Utils.findRequiredView(source, R.id.ll_comment, "field 'll_comment'");
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'empty_layout'", RelativeLayout.class);
    View view = Utils.findRequiredView(source, R.id.tv_comment_write, "method 'writeComment'");
    view2131427392 = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeat clicks before it calls doClick,
    // so one tap leads to one writeComment call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.writeComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_cancel, "method 'cancleComment'");
    view2131427393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancleComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_send, "method 'sendComment'");
    view2131427394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    // The stored target is cleared before the fields, so a second unbind finds null and throws
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll = null;
    target.wv = null;
    target.tv_comment_all = null;
    target.view_detail_comment = null;
    target.et_comment_detail = null;
    target.ll_comment = null;
    target.empty_layout = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer reach it.
    view2131427392.setOnClickListener(null);
    view2131427392 = null;
    view2131427393.setOnClickListener(null);
    view2131427393 = null;
    view2131427394.setOnClickListener(null);
    view2131427394 = null;
  }
}
