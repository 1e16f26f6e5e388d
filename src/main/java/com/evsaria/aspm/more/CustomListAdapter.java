/*
 * Feeds a ListView with Movie rows, each showing a title and a network thumbnail fetched through
 * Volley's ImageLoader. A shake animation starts on the thumbnail every time a row is bound. The
 * Movie list is a public static field that each constructor call overwrites, so every instance,
 * and any other code, reads the list from the latest construction.
 */
package com.evsaria.aspm.more;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evsaria.aspm.AppController;
import com.evsaria.aspm.R;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    /**
     * Static and public: constructing a second adapter replaces the list the first one reads, and
     * other classes can read or swap it directly.
     */
    public static List<Movie> movieItems;
    /**
     * Taken from AppController at construction and fetched again in getView if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;

    public CustomListAdapter(Activity activity, List<Movie> movieItems) {
        this.activity = activity;
        CustomListAdapter.movieItems = movieItems;
    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int location) {
        return movieItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is created on first use and then reused.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are reused when the ListView passes one in. Inflating with a null parent drops the
        // root's layout parameters from list_row.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        Context context = convertView.getContext();

        // A fresh Animation is loaded on every call, so the shake replays each time a row scrolls
        // into view or is rebound.
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

        NetworkImageView thumbnail = convertView
                .findViewById(R.id.thumbnail);

        TextView title = convertView.findViewById(R.id.title);

        Movie m = movieItems.get(position);

        // NetworkImageView requests the URL through the shared loader and, on a recycled row,
        // replaces the previous request for that view.
        thumbnail.setImageUrl(m.getThumbnailUrl(), imageLoader);
        thumbnail.startAnimation(animation);
        // title
        title.setText(m.getTitle());

        return convertView;
    }
}
