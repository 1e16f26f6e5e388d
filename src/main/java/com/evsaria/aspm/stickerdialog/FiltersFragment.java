/*
 * Shows a horizontal list of filter previews for the edited image and forwards a picked filter to
 * an optional FilterListener. onCreateView creates the list and its ThumbnailAdapter, then decodes
 * the image at AppConstants.editedImagePath, falling back to the launcher icon, and passes it to
 * loadThumbnails. loadThumbnails runs on a new thread. It scales the image and queues one
 * unfiltered item and one item per filter in FilterPack in the static ThumbnailsManager. It then
 * processes the queue and swaps the result into the adapter's list on the UI thread. Taps in the
 * adapter come back through onFilterSelected.
 */
package com.evsaria.aspm.stickerdialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.feed.ThumbnailAdapter;
import com.evsaria.aspm.utils.SpacingItemDecoration;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FiltersFragment extends Fragment implements ThumbnailAdapter.OnFilterSelectedListener
{

    RecyclerView recyclerView;
    /**
     * The same list instance is given to the adapter, so filling it on the UI thread and then
     * notifying is how new thumbnails appear.
     */
    List<ThumbnailItem> thumbnails;
    ThumbnailAdapter adapter;
    FilterListener listener;

    public interface FilterListener
    {

        void onFilterChosen(Filter filter);

    }

    public FiltersFragment()
    {
    }

    /**
     * Needs onCreateView to have run first, since the posted UI work uses the thumbnails list and
     * the adapter.
     */
    public void loadThumbnails(final Bitmap bitmap)
    {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The image is scaled to exactly 600 by 600 without keeping its aspect ratio.
                    // For example, a 1200 by 800 image is squeezed to a square.
                    Bitmap thumbImage = Bitmap.createScaledBitmap(bitmap, 600, 600, false);

                    if (thumbImage == null) return;

                    // ThumbnailsManager's queue is static, so it is emptied before this load adds
                    // its own items.
                    ThumbnailsManager.clearThumbs();

                    // No filter is assigned to this first item; it stands for the unfiltered image
                    // and sits at position 0, which the adapter highlights at first.
                    ThumbnailItem normal = new ThumbnailItem();
                    normal.image = thumbImage;
                    // getString needs the fragment to be attached. If it is not, the exception is
                    // caught below and no thumbnails are shown.
                    normal.filterName = getString(R.string.filter_normal);
                    ThumbnailsManager.addThumb(normal);

                    // Adding Filter List

                    for (Filter filter : FilterPack.getFilterPack(getActivity())) {
                        ThumbnailItem item = new ThumbnailItem();
                        item.image = thumbImage;
                        item.filter = filter;
                        item.filterName = item.filter.getName();
                        ThumbnailsManager.addThumb(item);

                    }

                    // processThumbs(getActivity()) turns the queued thumbs into the items shown in
                    // the list; they are copied so that a later load cannot change them first.
                    final List<ThumbnailItem> items = new ArrayList<>(ThumbnailsManager.processThumbs(getActivity()));

                    // getActivity() is null once the fragment is detached. In that case the
                    // refresh is skipped. The adapter's list is changed only on the UI thread,
                    // together with its notification.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbnails != null) {
                                    thumbnails.clear();
                                }
                                thumbnails
                                        .addAll(items);
                                // The whole list is replaced, so a full refresh is used instead of
                                // item-level notifications.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception | OutOfMemoryError e) {
                    // thumbnails are optional, failures are ignored
                }
            }
        }).start();

    }

    public void setFilterListener(FilterListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called by the adapter on a tap and passed on only if a FilterListener has been set.
     */
    @Override
    public void onFilterSelected(Filter filter)
    {
        if (listener != null)
            listener.onFilterChosen(filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.tempfragment_filters_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        // A new list and adapter are made each time the view is created, and the background
        // refresh fills whichever list is current when it runs.
        thumbnails = new ArrayList<>();
        adapter = new ThumbnailAdapter(getActivity(), thumbnails, this);

        // horizontal RecyclerView
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // adding inter item padding
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

        recyclerView.setAdapter(adapter);

        // Passing the stored path through File normalizes it; an empty path skips loading
        // entirely.
        String photoPath = new File(AppConstants.editedImagePath).getPath();

        try {
            if (!photoPath.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                // decodeFile gives null for a missing or undecodable file, and the launcher icon
                // is then used so the previews still appear.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                // Called after setAdapter, so the adapter and list exist before the background
                // thread posts its update.
                loadThumbnails(bitmap);
            }
        } catch (Exception | OutOfMemoryError e) {
            // thumbnails are optional, failures are ignored
        }
        return view;
    }
}
