/*
 * Binds a ModesAdapter.ModesHolder's round background image and title text from its item view, and
 * nulls both fields on unbind.
 */
package com.valsato.glassifier.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsato.glassifier.R;
import com.valsato.glassifier.view.RoundImageView;

public class ModesAdapter$ModesHolder_ViewBinding implements Unbinder {
    private ModesAdapter.ModesHolder target;


    public ModesAdapter$ModesHolder_ViewBinding(ModesAdapter.ModesHolder target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing or has another type, so item_mode must
        // hold riv_mode_bg as a RoundImageView and tv_mode_title as a TextView.
        target.modeBg = Utils.findRequiredViewAsType(source, R.id.riv_mode_bg, "field 'modeBg'", RoundImageView.class);
        target.modeTitleView = Utils.findRequiredViewAsType(source, R.id.tv_mode_title, "field 'modeTitleView'", TextView.class);
    }

    @Override
    public void unbind() {
        ModesAdapter.ModesHolder target = this.target;
        // Only one unbind works; the first sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.modeBg = null;
        target.modeTitleView = null;
    }
}
