package com.valsato.glassifier;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsato.glassifier.view.ScrollTextView;
import com.github.chrisbanes.photoview.PhotoView;

public class PictureActivity_ViewBinding implements Unbinder {
  private PictureActivity target;

  private View ocrButton;

  public PictureActivity_ViewBinding(final PictureActivity target, View source) {
    this.target = target;

    View view;
    target.mImgListView = Utils.a(source, R.id.rv_img_list, "field 'mImgListView'", RecyclerView.class);
    target.mBigImgView = Utils.a(source, R.id.pv_img_show, "field 'mBigImgView'", PhotoView.class);
    target.mOcrView = Utils.a(source, R.id.tv_img_ocr, "field 'mOcrView'", ScrollTextView.class);
    view = Utils.a(source, R.id.iv_img_ocr, "field 'mOcrBtn' and method 'textRecognize'");
    target.mOcrBtn = Utils.b(view, R.id.iv_img_ocr, "field 'mOcrBtn'", ImageView.class);
    ocrButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.textRecognize();
      }
    });
  }
}
