/*
 * Creates the ShareActivity_ViewBinding that wires a ShareActivity's views, returning it so the
 * binding can later be undone.
 */
package com.valvatro.app.android;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareActivity_ViewBinder implements ViewBinder<ShareActivity> {
  @Override public Unbinder bind(Finder finder, ShareActivity target, Object source) {
    return new ShareActivity_ViewBinding<>(target, finder, source);
  }
}
