/*
 * Injects PictureActivity's annotated views and wires its OCR button. The constructor looks up the
 * list, the full-size image, the OCR panel and the button, casting each to its field type. It then
 * gives the button a debouncing listener that calls textRecognize. unbind clears the fields and
 * the listener, and throws if called a second time.
 */
package com.valsato.glassifier;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsato.glassifier.view.ScrollTextView;
import uk.co.senab.photoview.PhotoView;

public class PictureActivity_ViewBinding implements Unbinder {
  private PictureActivity target;

  private View ocrButton;

  public PictureActivity_ViewBinding(final PictureActivity target, View source) {
    this.target = target;

    View view;
    target.mImgListView = Utils.findRequiredViewAsType(source, R.id.rv_img_list, "field 'mImgListView'", RecyclerView.class);
    target.mBigImgView = Utils.findRequiredViewAsType(source, R.id.pv_img_show, "field 'mBigImgView'", PhotoView.class);
    target.mOcrView = Utils.findRequiredViewAsType(source, R.id.tv_img_ocr, "field 'mOcrView'", ScrollTextView.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_img_ocr, "field 'mOcrBtn' and method 'textRecognize'");
    target.mOcrBtn = Utils.castView(view, R.id.iv_img_ocr, "field 'mOcrBtn'", ImageView.class);
    ocrButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.textRecognize();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the activity reachable for clearing its fields after the field itself is
    // nulled.
    PictureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgListView = null;
    target.mBigImgView = null;
    target.mOcrView = null;
    target.mOcrBtn = null;

    ocrButton.setOnClickListener(null);
    ocrButton = null;
  }
}
