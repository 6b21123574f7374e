/*
 * Loads the base_url string resource into an OutNewsAdapter. The View constructor delegates to the
 * Context one, and unbind has nothing to clear.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.branoro.news.R;

public class OutNewsAdapter_ViewBinding implements Unbinder {
  @Deprecated
  @UiThread
  public OutNewsAdapter_ViewBinding(OutNewsAdapter target, View source) {
    // Takes the Context from the view, so both constructors assign the same string.
    this(target, source.getContext());
  }

  @UiThread
  public OutNewsAdapter_ViewBinding(OutNewsAdapter target, Context context) {
    Resources res = context.getResources();
    // Works only because base_url is package-private and this class is in the same package.
    target.base_url = res.getString(R.string.base_url);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
