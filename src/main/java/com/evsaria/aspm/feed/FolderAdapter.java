/*
 * Shows image files from a list of path strings in a RecyclerView grid or list. Each row loads its
 * file through Glide, and a null or empty path falls back to a placeholder drawable. Each bind
 * gives its request a new cache key, so the file is read again and edits on disk appear. The path
 * list is kept by reference, and the caller must notify the adapter after changing it.
 */
package com.evsaria.aspm.feed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evsaria.aspm.R;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Caller-owned list; positions passed to onBindViewHolder index into it directly.
     */
    private ArrayList<String> imagePaths;
    private Activity activity;

    public FolderAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tempitem_folder, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FolderViewHolder viewHolder, int position) {

        final String filePath = imagePaths.get(position);
        RequestBuilder<Drawable> imageRequestBuilder;

        // A null or empty path skips the File load and shows the placeholder instead.
        if (filePath != null && !filePath.isEmpty()) {
            File imageFile = new File(filePath);
            // The signature is the current time in milliseconds, so binding the same path twice
            // yields two different cache keys. Glide then decodes the file afresh each time rather
            // than reusing a cached result. The cost is a disk read and decode on every bind.
            imageRequestBuilder = Glide
                    .with(activity)
                    .load(imageFile)
                    .apply(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))); // Prevent cache
        } else {
            imageRequestBuilder = Glide
                    .with(activity)
                    .load(R.drawable.tempno_image); // Default image
        }

        imageRequestBuilder.into(viewHolder.imageView);
    }

    /**
     * Holds the single ImageView from tempitem_folder, looked up once per inflated row.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        FolderViewHolder(View viewItem) {
            super(viewItem);
            imageView = viewItem.findViewById(R.id.iv_image);
        }
    }
}
