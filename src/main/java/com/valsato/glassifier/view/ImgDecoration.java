/*
 * Gives every RecyclerView item the same inset on all four sides and, on each offset query, sets
 * the parent's padding to the negative of that inset. Neighbouring items end up twice the inset
 * apart, while the outer items keep their position at the list's edges.
 */
package com.valsato.glassifier.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ImgDecoration extends RecyclerView.ItemDecoration {
    private int padding;

    public ImgDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = padding;
        outRect.top = padding;
        outRect.left = padding;
        outRect.right = padding;
        parent.setPaddingRelative(-padding, -padding, -padding, -padding);
    }
}
