/*
 * Shows a RecyclerView list of AppItem entries, each with an icon, a name and a clickable row. The
 * icon comes through Glide from the item's image string, or from a placeholder drawable when that
 * string is null or empty. Tapping a row sends an ACTION_VIEW intent built from the item's link.
 * The list is held by reference, so the caller must call the adapter's notify methods after
 * changing it.
 */
package com.evsaria.aspm.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsaria.aspm.R;
import com.evsaria.aspm.model.AppItem;
import com.evsaria.aspm.utils.AppHelper;

import java.util.List;

public class ExitAppAdapter extends RecyclerView.Adapter<ExitAppAdapter.ExitAppViewHolder> {

    /**
     * Same list object the caller passed in. Its size drives getItemCount, and positions index
     * into it directly.
     */
    List<AppItem> appItems;
    AppHelper messageHelper;
    private Activity activity;

    public ExitAppAdapter(Activity activity, List<AppItem> appItems) {
        this.activity = activity;
        this.appItems = appItems;
        this.messageHelper = new AppHelper(activity);
    }

    @Override
    public int getItemCount() {
        return this.appItems.size();
    }

    @Override
    public ExitAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ExitAppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tempitem_exit_app_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ExitAppViewHolder viewHolder, int position) {

        RequestBuilder<Drawable> requestBuilder;

        // Glide.with throws on a destroyed Activity, so binding stops here. The holder then keeps
        // whatever content it was last bound to.
        if (this.activity == null || this.activity.isDestroyed()) return;

        AppItem item = appItems.get(position);

        // A null or empty image string falls to the placeholder branch. DiskCacheStrategy.ALL
        // caches both the fetched data and the resized result on disk.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            requestBuilder = Glide.with(this.activity)
                    .load(item.getImage())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
        } else {
            requestBuilder = Glide.with(this.activity)
                    .load(R.drawable.tempno_image);
        }

        // Loading into the ImageView replaces any earlier Glide request on that view, so a
        // recycled holder does not show a stale icon once this load lands.
        requestBuilder.into(viewHolder.appIconView);
        viewHolder.appNameView.setText(item.getAppName());

        // The lambda captures this position's item, so the click opens the link of the item bound
        // at that time. startActivity throws ActivityNotFoundException when no app can handle the
        // URI.
        viewHolder.appLayout.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(item.getLink()));
            this.activity.startActivity(intent);
        });
    }

    /**
     * Looks up its three views once per inflated row. The ids must exist in
     * tempitem_exit_app_list, or the fields stay null and binding fails.
     */
    class ExitAppViewHolder extends RecyclerView.ViewHolder {
        TextView appNameView;
        ImageView appIconView;
        LinearLayout appLayout;

        ExitAppViewHolder(View viewItem) {
            super(viewItem);
            appNameView = viewItem.findViewById(R.id.tv_app_name);
            appIconView = viewItem.findViewById(R.id.iv_app);
            appLayout = viewItem.findViewById(R.id.ll_app);
        }
    }
}
