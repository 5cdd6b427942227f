/*
 * Shows a list of image paths as RecyclerView cells, loading each path through the xUtils image
 * loader and making each cell half the parent's width less the spacing. The list is shared with
 * the caller: the adapter keeps the reference and reads it by position, so the caller removes a
 * path from the list before calling removeItem. Taps and long presses report the cell's view, its
 * path and its adapter position to one optional listener.
 */
package com.valsato.glassifier.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valsato.glassifier.R;

import java.util.List;

import org.xutils.x;

public class ImgAdapter extends RecyclerView.Adapter {
    private List<String> images;
    private int spacing;
    private int viewWidth;

    public interface OnItemClickListener {
        void onItemClick(View view, String path, int position);

        void onItemLongClick(View view, String path, int position);
    }

    public class ImgHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_item)
        ImageView imageView;



        public ImgHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // The position is read at tap time, so the path matches the cell's current
                    // place after earlier removals.
                    itemClickListener.onItemClick(v, images.get(getAdapterPosition()), getAdapterPosition());
                }
            });
            view.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, images.get(getAdapterPosition()), getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            });
        }
    }

    private OnItemClickListener itemClickListener;



    public ImgHolder createHolder(ViewGroup parent, int viewType) {
        // The parent's width is taken when a holder is created and reused by bindItem for every
        // cell; for example, 1080 px with spacing 10 gives cells 540 - 10 = 530 px wide.
        viewWidth = parent.getWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false);
        return new ImgHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImgHolder) holder, position);
    }

    public void bindItem(ImgHolder holder, int position) {
        // The image loads through xUtils' image manager, and then the cell is sized; the cast
        // below requires iv_item's parent to be a RelativeLayout, or it throws ClassCastException.
        x.image().bind(holder.imageView, images.get(position));
        ((RelativeLayout) holder.imageView.getParent()).setLayoutParams(new LinearLayout.LayoutParams(this.viewWidth / 2 - this.spacing, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public ImgAdapter(List<String> images, int spacing) {
        this.images = images;
        this.spacing = spacing;
    }

    /**
     * The path is already gone from the shared list; this only tells the grid that its cell is.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
