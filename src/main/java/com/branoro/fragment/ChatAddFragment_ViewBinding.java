/*
 * Finds the required RecyclerView in the given view and assigns it to the fragment's
 * chat_add_recycler field; unbind clears that field again.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Binds ChatAddFragment's action grid.
 */
public class ChatAddFragment_ViewBinding implements Unbinder {
  private ChatAddFragment target;

  @UiThread
  public ChatAddFragment_ViewBinding(ChatAddFragment target, View source) {
    this.target = target;

    // Butterknife throws if the id is absent or the view is not a RecyclerView.
    target.chat_add_recycler = Utils.findRequiredViewAsType(source, R.id.chat_add_recycler, "field 'chat_add_recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAddFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chat_add_recycler = null;
  }
}
