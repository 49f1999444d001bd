/*
 * Creates the PhotoUploadActivity_ViewBinding that wires the activity's views and click handlers,
 * returning it so the wiring can be undone.
 */
package com.valvatro.app.android;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhotoUploadActivity_ViewBinder implements ViewBinder<PhotoUploadActivity> {
  @Override public Unbinder bind(Finder finder, PhotoUploadActivity target, Object source) {
    return new PhotoUploadActivity_ViewBinding<>(target, finder, source);
  }
}
