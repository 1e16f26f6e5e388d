/*
 * Lists typefaces in a RecyclerView and reports a tapped row's typeface to an optional listener.
 * Every row shows the same string resource, drawn in that row's typeface. The click handler looks
 * up the typeface in the shared list by the holder's adapter position when the tap happens, so the
 * list must still match the rows at that moment.
 */
package com.evsaria.aspm.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    /**
     * The constructor stores the caller's list as is; rows are bound by index into it and its size
     * is the row count.
     */
    private List<Typeface> typefaces;
    private Context context;
    private OnFontClickListener listener;

    class FontViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional, so taps are ignored until setOnFontClickListener
                    // has been called.
                    if (listener != null)
                        listener.onFontSelected(typefaces.get(getAdapterPosition()));
                }
            });
        }

    }

    public FontAdapter(Context context, List<Typeface> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does the same binding as onBindViewHolder, for a caller that wants to bind a holder
     * directly.
     */
    public void bindFont(FontViewHolder viewHolder, int pos) {
        Typeface typeface = this.typefaces.get(pos);
        viewHolder.label
                .setText(context.getResources()
                        .getString(R.string.abc));
        viewHolder.label.setTypeface(typeface);
    }


    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FontViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tempitem_typeface_font, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FontViewHolder viewHolder, int pos) {
        // Only the typeface differs between rows, so the same sample text looks different in each
        // one.
        Typeface typeface = this.typefaces.get(pos);
        viewHolder.label
                .setText(context.getResources()
                        .getString(R.string.abc));
        viewHolder.label.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return this.typefaces.size();
    }


    public interface OnFontClickListener {
        void onFontSelected(Typeface typeface);
    }
}
