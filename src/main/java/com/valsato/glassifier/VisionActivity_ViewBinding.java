/*
 * Connects a VisionActivity's view fields to views found inside a source view, and sends taps on
 * the mode, light, frozen and OCR buttons to the activity's single onClick. The constructor looks
 * up each id with Butter Knife's Utils, which fails at once when a required view is absent or has
 * the wrong type. It also keeps each clickable view, so unbind can later detach that view's
 * listener. unbind works once after construction: it nulls the activity's fields and the kept
 * views, and a second call throws.
 */
package com.valsato.glassifier;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsato.glassifier.view.CamView;
import com.valsato.glassifier.view.ScrollTextView;
import uk.co.senab.photoview.PhotoView;

public class VisionActivity_ViewBinding implements Unbinder {
    private VisionActivity target;
    /**
     * modeView, lightView, frozenView and ocrView hold the clickable views apart from the
     * activity's fields, so unbind can still reach them to clear listeners after those fields are
     * nulled.
     */
    private View modeView;
    private View lightView;
    private View frozenView;
    private View ocrView;

    public VisionActivity_ViewBinding(VisionActivity target, View source) {
        this.target = target;

        target.mModeListView = Utils.findRequiredViewAsType(source, R.id.rv_modes, "field 'mModeListView'", RecyclerView.class);
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.cv_vision, "field 'mCameraView'", CamView.class);
        View view;
        // The description names both the field and the method, so a failed lookup reports which
        // bindings needed this view.
        view = Utils.findRequiredView(source, R.id.iv_vision_mode, "field 'mModeBtn' and method 'onClick'");
        target.mModeBtn = Utils.castView(view, R.id.iv_vision_mode, "field 'mModeBtn'", ImageView.class);
        modeView = view;
        // All four buttons call the same target.onClick with the tapped view, so that method has
        // to tell them apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_vision_light, "field 'mLightBtn' and method 'onClick'");
        target.mLightBtn = Utils.castView(view, R.id.iv_vision_light, "field 'mLightBtn'", ImageView.class);
        lightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_vision_frozen, "field 'mFrozenBtn' and method 'onClick'");
        target.mFrozenBtn = Utils.castView(view, R.id.iv_vision_frozen, "field 'mFrozenBtn'", ImageView.class);
        frozenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mFrozenView = Utils.findRequiredViewAsType(source, R.id.pv_frozen_preview, "field 'mFrozenView'", PhotoView.class);
        view = Utils.findRequiredView(source, R.id.iv_vision_ocr, "field 'mOcrBtn' and method 'onClick'");
        target.mOcrBtn = Utils.castView(view, R.id.iv_vision_ocr, "field 'mOcrBtn'", ImageView.class);
        ocrView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mOcrView = Utils.findRequiredViewAsType(source, R.id.tv_vision_ocr, "field 'mOcrView'", ScrollTextView.class);
    }

    @Override
    public void unbind() {
        VisionActivity target = this.target;
        // A second unbind throws here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mModeListView = null;
        target.mCameraView = null;
        target.mModeBtn = null;
        target.mLightBtn = null;
        target.mFrozenBtn = null;
        target.mFrozenView = null;
        target.mOcrBtn = null;
        target.mOcrView = null;

        // Removing the listeners breaks the link from each view to the anonymous listener, which
        // captures target.
        modeView.setOnClickListener(null);
        modeView = null;
        lightView.setOnClickListener(null);
        lightView = null;
        frozenView.setOnClickListener(null);
        frozenView = null;
        ocrView.setOnClickListener(null);
        ocrView = null;
    }
}
