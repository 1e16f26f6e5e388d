/*
 * Feeds a list of Movie rows to an Android list view, each row showing a title and a thumbnail
 * that Volley loads over the network and that plays a shake animation. The list is held in a
 * static field, so every instance shares whichever list the latest constructor was given. getView
 * reads that list by position, inflating row_list only when no recycled row is passed in, and
 * fetches the inflater and ImageLoader lazily.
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

public class ExitlistAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Static, so building a second adapter swaps the list under the first one too.
     */
    public static List<Movie> aditems;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ExitlistAdapter(Activity activity, List<Movie> listaditems) {
        this.activity = activity;
        this.aditems = listaditems;
    }

    @Override
    public int getCount() {
        return aditems.size();
    }

    @Override
    public Object getItem(int location) {
        return aditems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_list, null);

        // The field initializer may have run before the app's loader existed, so it is fetched
        // again here.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // Loaded on each bind, so the shake replays whenever a row is rebound, including on
        // scroll.
        Animation shakeAnimation = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.shake);
        NetworkImageView thumbNail = convertView
                .findViewById(R.id.thumbnail);
        TextView title = convertView.findViewById(R.id.title);

        // getting movie data for the row
        Movie m = aditems.get(position);

        // thumbnail image
        thumbNail.setImageUrl(m.getThumbnailUrl(), imageLoader);
        thumbNail.startAnimation(shakeAnimation);
        // title
        title.setText(m.getTitle());

        return convertView;
    }

}
