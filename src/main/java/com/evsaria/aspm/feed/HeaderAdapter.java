/*
 * Shows a row of header items, each with a name and an icon loaded through Glide from a resource
 * id. One selected position is tinted textLightIndigo and every other row maincolor. The selection
 * lives in a static field, so it is shared by all instances of this adapter. Building a new
 * adapter clears it to -1.
 */
package com.evsaria.aspm.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evsaria.aspm.R;
import com.evsaria.aspm.model.NamedCount;

import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {
    /**
     * Static, so one value serves every HeaderAdapter instance. -1 matches no position, so nothing
     * is highlighted.
     */
    private static int selectedPosition = -1;
    private Activity activity;
    private List<NamedCount> menuItems;

    public HeaderAdapter(Activity activity, List<NamedCount> items) {
        this.activity = activity;
        this.menuItems = items;
        // Resets the shared field, which also clears the highlight seen by any other live
        // instance.
        selectedPosition = -1;
    }

    /**
     * Only stores the value and does not refresh any view. The caller must notify the adapter for
     * the new tint to show. Example: after setSelectedPosition(2) and a refresh, row 2 is tinted
     * textLightIndigo and rows 0, 1, 3 and so on are tinted maincolor.
     */
    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tempitem_first_header, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {

        NamedCount item = menuItems.get(position);

        holder.titleView.setText(item.getName());

        // getIconResId holds a drawable resource id, and Glide loads it as a resource.
        Glide.with(this.activity).load(item.getIconResId()).into(holder.iconView);

        // Both branches set the filter and the text colour, because a recycled holder may still
        // carry the highlight from the row it showed before.
        if (selectedPosition == position) {
            holder.iconView.setColorFilter(ContextCompat.getColor(this.activity, R.color.textLightIndigo));
            holder.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.textLightIndigo));
        } else {
            holder.iconView.setColorFilter(ContextCompat.getColor(this.activity, R.color.maincolor));
            holder.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.maincolor));
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * itemLayout is looked up as well, though binding only touches the title and icon views.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout itemLayout;

        HeaderViewHolder(View viewItem) {
            super(viewItem);
            titleView = viewItem.findViewById(R.id.tv_item);
            iconView = viewItem.findViewById(R.id.iv_item);
            itemLayout = viewItem.findViewById(R.id.ll_item);
        }
    }
}
