/*
 * Shows one thumbnail per filter in a RecyclerView, with the filter name below each image. It
 * highlights the selected row's name in indigo and all other names in white. A tap on an image
 * passes that item's filter to the listener, records the position and rebinds every row so the
 * highlight moves.
 */
package com.evsaria.aspm.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    private List<ThumbnailItem> thumbnails;
    private Context context;
    private OnFilterSelectedListener listener;
    /**
     * Starts at 0, so the first item is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }

    public ThumbnailAdapter(Context context, List<ThumbnailItem> thumbnails,
            OnFilterSelectedListener listener) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.listener = listener;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.filter_name);
        }

    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tempthumbnail_list_item, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, final int position) {
        final ThumbnailItem thumbnailItem = thumbnails.get(position);
        holder.image.setImageBitmap(thumbnailItem.image);
        // A new click listener is set on every bind, so it always holds this row's item and
        // position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFilterSelected(thumbnailItem.filter);
                // The position is the one captured when the row was bound. notifyDataSetChanged
                // rebinds all rows, so the old row turns white and this one turns indigo.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        holder.name.setText(thumbnailItem.filterName);
        if (this.selectedPosition == position)
            holder.name.setTextColor(ContextCompat.getColor(this.context,
                    R.color.textLightIndigo));
        else
            holder.name.setTextColor(ContextCompat.getColor(this.context, R.color.white));

    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }
}
