/*
 * Binds a list of Movie items to a list view as rows holding a title and a network-loaded
 * thumbnail that shakes when shown. The backing list sits in a static field shared by all
 * instances and replaced by each constructor call. Rows are recycled when the list view passes one
 * back, and the inflater and Volley ImageLoader are obtained on first need.
 */
package com.evsaria.aspm.adapter;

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
import com.evsaria.aspm.more.Movie;

import java.util.List;

public class ListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Static, so it holds the list from whichever adapter was constructed last.
     */
    public static List<Movie> movieItems;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ListAdapter(Activity activity, List<Movie> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;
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
        // Ids are just positions; inserting or removing items shifts them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_list, null);

        // Covers the case where the loader was still null when the field was initialized.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // A new animation is loaded per bind, so the thumbnail shakes every time the row is
        // reused.
        Animation shakeAnimation = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.shake);
        NetworkImageView thumbNail = convertView
                .findViewById(R.id.thumbnail);
        TextView title = convertView.findViewById(R.id.title);

        // getting movie data for the row
        Movie m = movieItems.get(position);

        // thumbnail image
        thumbNail.setImageUrl(m.getThumbnailUrl(), imageLoader);
        thumbNail.startAnimation(shakeAnimation);
        // title
        title.setText(m.getTitle());

        return convertView;
    }

}
