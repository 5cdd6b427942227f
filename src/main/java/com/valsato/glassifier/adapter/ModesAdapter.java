/*
 * Shows ModeItem entries as RecyclerView cells, each with an icon, a title and a title color taken
 * from resources, and marks the selected cell with a red border. Every created holder is kept in
 * holders in creation order, and selection works on that list. clearSelection strips borders from
 * all kept holders, while selectMode indexes the list by the given position. Tapping a cell's
 * background first selects it and then tells the optional click listener. The optional bind
 * listener hears about each new holder right after it is made.
 */
package com.valsato.glassifier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valsato.glassifier.R;
import com.valsato.glassifier.model.ModeItem;
import com.valsato.glassifier.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ModesAdapter extends RecyclerView.Adapter {
    private List<ModesHolder> holders;
    private Context context;
    private LayoutInflater inflater;
    private List<ModeItem> modes;

    public interface OnModeBindListener {
        void onBind(ModesHolder holder, int position);
    }

    public interface OnModeClickListener {
        void onClick(ModesHolder holder, int position);
    }

    public class ModesHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.riv_mode_bg)
        public RoundImageView modeBg;
        @BindView(R.id.tv_mode_title)
        public TextView modeTitleView;

        public void select() {
            // All kept holders lose their border first, so only this one stays marked.
            clearSelection();
            // The border is 2 dp converted to pixels, for example 6 px at density 3.
            this.modeBg.setBorder(Color.RED, DensityUtil.dip2px(2.0f));
        }

        public ModesHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.modeBg.setOnClickListener(v -> {
                this.select();
                if (clickListener != null) {
                    clickListener.onClick(this, getAdapterPosition());
                }
            });
        }
    }

    private OnModeBindListener bindListener;
    private OnModeClickListener clickListener;

    public ModesAdapter(Context context, List<ModeItem> modes) {
        this.context = context;
        this.modes = modes;
        this.inflater = LayoutInflater.from(context);
        this.holders = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each item its own view type, so createHolder gets the
        // position as viewType and a recycled holder only returns to the same position.
        return position;
    }

    public ModesHolder createHolder(ViewGroup parent, int viewType) {
        View modeView = this.inflater.inflate(R.layout.item_mode, parent, false);
        // Copying the inflated params keeps the height set in item_mode.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(modeView.getLayoutParams());
        // Four cells span the parent: each is a quarter of its width less 20 dp, and the two 10 dp
        // margins add that 20 dp back; a 1080 px parent at density 3 gives 270 - 60 = 210 px plus
        // 30 px on each side.
        lp.width = parent.getWidth() / 4 - DensityUtil.dip2px(20.0f);
        lp.leftMargin = DensityUtil.dip2px(10.0f);
        lp.rightMargin = DensityUtil.dip2px(10.0f);
        modeView.setLayoutParams(lp);
        ModesHolder holder = new ModesHolder(modeView);
        this.holders.add(holder);
        if (this.bindListener != null) {
            // viewType equals the position here, so the listener receives the item's position.
            this.bindListener.onBind(holder, viewType);
        }
        return holder;
    }

    public void bindHolder(ModesHolder holder, int position) {
        holder.modeBg.setImageResource(this.modes.get(position).getIcon());
        holder.modeTitleView.setText(this.modes.get(position).getTitle());
        // The model stores a color resource id, which is resolved here to a color value.
        holder.modeTitleView.setTextColor(this.context.getResources().getColor(this.modes.get(position).getColor()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ModesHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.modes.size();
    }

    public void setOnModeBindListener(OnModeBindListener listener) {
        this.bindListener = listener;
    }

    public void setOnModeClickListener(OnModeClickListener listener) {
        this.clickListener = listener;
    }

    public void clearSelection() {
        for (int i = 0; i < this.holders.size(); i++) {
            this.holders.get(i).modeBg.setBorder(android.R.color.transparent, 0);
        }
    }

    public void selectMode(int position) {
        clearSelection();
        // position indexes holders, the creation-order list, and throws when fewer than position +
        // 1 holders have been created.
        this.holders.get(position).modeBg.setBorder(Color.RED, DensityUtil.dip2px(2.0f));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
