/*
 * Finds the icon, tag, title and time views of an OutNewsAdapter.ViewHolder in a row layout and
 * writes them into the holder. unbind later detaches the holder and nulls those four fields.
 */
package com.branoro.news.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class OutNewsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which clears it before nulling the view
   * fields.
   */
  private OutNewsAdapter.ViewHolder target;

  @UiThread
  public OutNewsAdapter$ViewHolder_ViewBinding(OutNewsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type, naming the quoted field in the
    // message.
    target.item_icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'item_icon'", ImageView.class);
    target.item_tag = Utils.findRequiredViewAsType(source, R.id.item_tag, "field 'item_tag'", TextView.class);
    target.item_title = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'item_title'", TextView.class);
    target.item_time = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'item_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutNewsAdapter.ViewHolder target = this.target;
    // Unbinding twice throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_icon = null;
    target.item_tag = null;
    target.item_title = null;
    target.item_time = null;
  }
}
