/*
 * Fills PhotoUploadActivity's view fields by id and routes clicks on the back and add labels to
 * its onClick. It keeps those two views so unbind can detach their listeners and set every bound
 * field to null.
 */
package com.valvatro.app.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class PhotoUploadActivity_ViewBinding<T extends PhotoUploadActivity> implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds it null and throws.
   */
  protected T target;

  private View txtBackView;

  private View txtAddView;

  public PhotoUploadActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups: a layout missing any of these ids makes binding fail at once instead of
    // leaving a null field.
    target.recyclerview = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    View view;
    view = finder.findRequiredView(source, R.id.txt_back, "field 'txtBack' and method 'onClick'");
    target.txtBack = finder.castView(view, R.id.txt_back, "field 'txtBack'", TextView.class);
    txtBackView = view;
    // The debouncing listener drops further clicks until the main thread has handled the first, so
    // one quick double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtTitle = finder.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.txt_add, "field 'txtAdd' and method 'onClick'");
    target.txtAdd = finder.castView(view, R.id.txt_add, "field 'txtAdd'", TextView.class);
    txtAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview = null;
    target.txtBack = null;
    target.txtTitle = null;
    target.txtAdd = null;

    // Removing the listeners drops their reference back to the activity.
    txtBackView.setOnClickListener(null);
    txtBackView = null;
    txtAddView.setOnClickListener(null);
    txtAddView = null;

    this.target = null;
  }
}
