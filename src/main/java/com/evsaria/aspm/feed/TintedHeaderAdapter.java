/*
 * Shows header items with a title and an icon decoded directly from a resource id, tinting the
 * selected position textLightIndigo and the rest maincolor. The selected position is a static
 * field shared by all instances. Unlike HeaderAdapter, this constructor does not reset it, so a
 * value set earlier carries over to a new adapter. Bind errors, including OutOfMemoryError, are
 * caught and reported with a toast.
 */
package com.evsaria.aspm.feed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.R;
import com.evsaria.aspm.model.NamedCount;
import com.evsaria.aspm.utils.AppHelper;

import java.util.List;

public class TintedHeaderAdapter extends RecyclerView.Adapter<TintedHeaderAdapter.TintedHeaderViewHolder> {
    /**
     * Shared by every instance of this class and, since the constructor leaves it alone, kept
     * across adapter instances until setSelectedPosition changes it.
     */
    private static int selectedPosition = -1;
    private Activity activity;
    private List<NamedCount> menuItems;
    private String type;
    private AppHelper messageHelper;

    public TintedHeaderAdapter(Activity activity, List<NamedCount> items, String type) {
        this.activity = activity;
        this.menuItems = items;
        // Read only in onCreateViewHolder. Every value, including "first", leads to the same
        // layout.
        this.type = type;
        this.messageHelper = new AppHelper(activity);
    }

    /**
     * Stores the value only. The adapter must be notified for rows to re-tint.
     */
    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public TintedHeaderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // A null type makes equalsIgnoreCase throw, and that is caught here. The view then stays
        // null, and RecyclerView.ViewHolder rejects a null itemView with an
        // IllegalArgumentException.
        try {
            if (type.equalsIgnoreCase("first")) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tempitem_first_header, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tempitem_first_header, viewGroup, false);
            }
        } catch (Exception ignored) {

        }
        return new TintedHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TintedHeaderViewHolder holder, int position) {
        // Catches Exception and OutOfMemoryError from the steps below, including a failed decode
        // or an out-of-range position. The holder may be left partly updated, and a toast appears
        // once per failing bind.
        try {
            NamedCount item = menuItems.get(position);

            holder.titleView.setText(item.getName());

            // getIconResId must be a drawable resource id. The decode runs on the calling thread at
            // full size for every bind.
            holder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(), item.getIconResId()));

            // Both branches set the tint, because a recycled holder may still carry the previous
            // row's colours.
            if (selectedPosition == position) {
                holder.iconView.setColorFilter(ContextCompat.getColor(this.activity, R.color.textLightIndigo));
                holder.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.textLightIndigo));
            } else {
                holder.iconView.setColorFilter(ContextCompat.getColor(this.activity, R.color.maincolor));
                holder.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.maincolor));
            }
        } catch (Exception | OutOfMemoryError ignored) {
            messageHelper.showToast(this.activity.getString(R.string.something_went_wrong));
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * The three ids must exist in tempitem_first_header, or the fields stay null. The try in
     * onBindViewHolder then catches the resulting exception.
     */
    class TintedHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout itemLayout;

        TintedHeaderViewHolder(View viewItem) {
            super(viewItem);
            titleView = viewItem.findViewById(R.id.tv_item);
            iconView = viewItem.findViewById(R.id.iv_item);
            itemLayout = viewItem.findViewById(R.id.ll_item);
        }
    }
}
