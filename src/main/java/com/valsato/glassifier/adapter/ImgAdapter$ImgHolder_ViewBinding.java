/*
 * Binds the iv_item ImageView of an ImgAdapter.ImgHolder from its item view and nulls it on
 * unbind; a second unbind throws because target is already null.
 */
package com.valsato.glassifier.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsato.glassifier.R;

public class ImgAdapter$ImgHolder_ViewBinding implements Unbinder {
    private ImgAdapter.ImgHolder target;

    public ImgAdapter$ImgHolder_ViewBinding(ImgAdapter.ImgHolder target, View source) {
        this.target = target;

        // Fails at bind time if iv_item is missing or is not an ImageView.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_item, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImgAdapter.ImgHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
