/*
 * Wires MainActivity's two menu views to its navigation methods. The constructor finds each
 * required view by id and gives it a debouncing click listener that calls toVision or toPicture.
 * It keeps both views so unbind can detach the listeners. unbind can run once; a second call
 * throws because target is already null.
 */
package com.valsato.glassifier;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View visionItemView;

  private View pictureItemView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the inflated layout, and the description
    // string names the method in that error.
    view = Utils.findRequiredView(source, R.id.cl_main_vision, "method 'toVision'");
    visionItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toVision();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_main_pic, "method 'toPicture'");
    pictureItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toPicture();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    visionItemView.setOnClickListener(null);
    visionItemView = null;
    pictureItemView.setOnClickListener(null);
    pictureItemView = null;
  }
}
