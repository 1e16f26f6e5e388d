/*
 * Binds a list of image resource ids into a RecyclerView in one of two modes fixed at
 * construction. Mode 1 inflates the suit layout and shows a lock overlay on each row that
 * AppHelper.canShowItem rejects for that position. Mode 2 inflates the background layout and binds
 * position 0 as a gallery tile on black, with every later position loading its id in the main
 * colour. Images are loaded with Glide into the holder's ImageView, with a placeholder drawable
 * used on error. The holder looks up all four views once, though a branch may not use every one.
 */
package com.evsaria.aspm.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsaria.aspm.R;
import com.evsaria.aspm.utils.AppHelper;

import java.util.List;

public class SuitAdapter extends RecyclerView.Adapter<SuitAdapter.SuitViewHolder>
{

    /**
     * Each entry is passed to Glide's load(Integer), which loads it as a resource id.
     */
    private List<Integer> items;
    private Activity activity;
    /**
     * 1 selects the suit layout in onCreateViewHolder, and 2 selects the gallery and background
     * binding in onBindViewHolder.
     */
    private int mode;
    /**
     * Built from the activity and asked, by adapter position, whether a suit row is unlocked.
     */
    AppHelper lockHelper;

    class SuitViewHolder extends RecyclerView.ViewHolder
    {

        ImageView image;
        ProgressBar loader;
        RelativeLayout background;
        RelativeLayout lockedOverlay;


        SuitViewHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.iv_suit_small);
            background = itemView.findViewById(R.id.ll_back);
            loader = itemView.findViewById(R.id.pb_loader);
            lockedOverlay = itemView.findViewById(R.id.rl_locked_suit);
        }

    }


    public SuitAdapter(Activity activity, List<Integer> suits, int itemType)
    {
        this.activity = activity;
        this.items = suits;
        this.mode = itemType;
        lockHelper = new AppHelper(activity);
    }

    @Override
    public SuitAdapter.SuitViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {

        View view;
        // viewType is ignored. The layout depends only on mode, so every row has the same layout.
        if (mode == 1) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.tempitem_suit, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.tempitem_background, viewGroup, false);
        }
        return new SuitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SuitAdapter.SuitViewHolder viewHolder, final int position)
    {
        // Mode 2 chooses both the image and the request options by position, then starts one Glide
        // request at the end.
        if (mode == 2) {
            RequestOptions options;
            RequestBuilder<Drawable> drawableRequestBuilder;
            // Position 0 never reads items.get(0). For example, a list of five ids shows the
            // gallery icon first and then ids 1 to 4.
            if (position == 0) {
                viewHolder.loader.setVisibility(View.GONE);
                viewHolder.background.setBackgroundColor(Color.BLACK);
                drawableRequestBuilder = Glide.with(activity)
                        .load(R.mipmap.ic_gallery);
                options = new RequestOptions();
            } else {
                viewHolder.background
                        .setBackgroundColor(activity.getResources()
                                .getColor(R.color.maincolor));
                drawableRequestBuilder = Glide.with(activity)
                        .load(items.get(position));
                options = new RequestOptions()
                        .error(R.drawable.tempno_image_available);
            }
            // Disk caching of all data is applied to both the gallery icon and the listed images.
            drawableRequestBuilder.apply(options.diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder.image);

        } else {
            // Both branches set the overlay, because a recycled holder can still show the state of
            // the row it was last bound to.
            if (lockHelper.canShowItem(position)) {
                viewHolder.lockedOverlay.setVisibility(View.GONE);
            } else {
                viewHolder.lockedOverlay.setVisibility(View.VISIBLE);
            }
            Glide.with(activity)
                    .load(items.get(position))
                    .apply(new RequestOptions()
                            .error(R.drawable.tempno_image_available)).into(viewHolder.image);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }


}
