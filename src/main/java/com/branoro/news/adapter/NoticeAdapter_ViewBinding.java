/*
 * Copies the yesterday string resource into a NoticeAdapter's yesterday field. The View
 * constructor hands over to the Context one.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.branoro.news.R;

public class NoticeAdapter_ViewBinding implements Unbinder {
  @Deprecated
  @UiThread
  public NoticeAdapter_ViewBinding(NoticeAdapter target, View source) {
    // Uses the view's Context, so the result is the same as passing that Context directly.
    this(target, source.getContext());
  }

  @UiThread
  public NoticeAdapter_ViewBinding(NoticeAdapter target, Context context) {
    Resources res = context.getResources();
    target.yesterday = res.getString(R.string.yesterday);
  }

  /**
   * Empty because only a String was assigned and no view is held that would need clearing.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
