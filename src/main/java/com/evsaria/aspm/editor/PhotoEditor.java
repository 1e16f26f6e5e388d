/*
 * Lays emoji, text and image overlays on top of a source image inside an EditorView, and saves the
 * composed result as a PNG file. The Builder captures the context, the container and its source
 * image; createView inflates an overlay, a ViewTouchListener plus a tap handler that toggles its
 * border and close icon are attached, and addViewToLayout centers it and records it in addedViews
 * while telling the EditorListener the new count. removeView and clearAll undo that bookkeeping.
 * saveImage hides the borders and snapshots the container on the UI thread, writes the file on a
 * background thread, and reports through SaveCallback. Call setListener before adding views, since
 * each touch listener captures the listener current when it is made.
 */
package com.evsaria.aspm.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.aspm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditor {
    private final LayoutInflater inflater;
    private static final String TAG = "PhotoEditor";
    private Context context;

    /**
     * Every container made by addEmojiText, kept even after removeView or clearAll take it off
     * screen.
     */
    private ArrayList<View> emojiViews = new ArrayList<>();
    private RelativeLayout rootLayout;
    private ImageView sourceImage;
    /**
     * Views added through addViewToLayout, in order; its size is the count reported to the
     * listener.
     */
    public List<View> addedViews;
    /**
     * Views taken off by removeView; only clearAll empties it.
     */
    private List<View> removedViews;
    private EditorListener listener;
    private View overlay;
    /**
     * Passed to each new ViewTouchListener.
     */
    private boolean borderEnabled;

    private Typeface textTypeface;
    private Typeface emojiTypeface;

    /**
     * Only borderEnabled has a setter, so overlay and both typefaces reach the editor as null.
     */
    public static class Builder {
        private Context context;
        private RelativeLayout container;
        private ImageView sourceImage;
        private View overlay;
        /**
         * Borders are on unless setBorderEnabled(false) is called.
         */
        private boolean borderEnabled = true;
        private Typeface textTypeface;
        private Typeface emojiTypeface;

        /**
         * The EditorView itself becomes the container that overlays are added to, and its source
         * image is fetched once here.
         */
        public Builder(Context context, EditorView editorView) {
            this.context = context;
            this.container = editorView;
            this.sourceImage = editorView.getSource();
        }

        public Builder setBorderEnabled(boolean borderEnabled) {
            this.borderEnabled = borderEnabled;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    private PhotoEditor(Builder builder) {
        context = builder.context;
        rootLayout = builder.container;
        sourceImage = builder.sourceImage;
        overlay = builder.overlay;
        borderEnabled = builder.borderEnabled;
        textTypeface = builder.textTypeface;
        emojiTypeface = builder.emojiTypeface;
        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        addedViews = new ArrayList<>();
        removedViews = new ArrayList<>();
    }

    /**
     * A view not in addedViews is ignored; otherwise it leaves the layout, moves to removedViews,
     * and the listener gets the count after removal (e.g. 3 added, one removed, reports 2).
     */
    public void removeView(View view) {
        if (addedViews.size() > 0) {
            if (addedViews.contains(view)) {
                rootLayout.removeView(view);
                addedViews.remove(view);
                removedViews.add(view);

                if (listener != null) {
                    listener.onViewRemoved(addedViews.size());
                }
            }
        }
    }

    /**
     * Creates a new listener per overlay, capturing overlay, container, source, border flag and
     * the listener as they are at this moment.
     */
    private ViewTouchListener createTouchListener() {
        return new ViewTouchListener(overlay, rootLayout, sourceImage, borderEnabled, listener);
    }

    /**
     * Walks every child of the container, including ones without a border frame or close icon; the
     * null checks skip those. The views' Boolean tags are left as they are.
     */
    private void clearBorders() {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            FrameLayout frmBorder = child.findViewById(R.id.fl_border);
            if (frmBorder != null) {
                frmBorder.setBackgroundResource(0);
            }
            ImageView imgClose = child.findViewById(R.id.iv_close);
            if (imgClose != null) {
                imgClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * EMOJI and TEXT share one layout and differ only in typeface and gravity setup; IMAGE uses
     * its own layout. If viewType matches none of the three cases, null is returned.
     */
    public View createView(ViewType viewType) {
        View rootView = null;
        switch (viewType) {
            case EMOJI:
                rootView = inflater.inflate(R.layout.tempemoji_text_layout, null);
                TextView emojiTextView = rootView.findViewById(R.id.tv_emoji);
                if (emojiTextView != null) {
                    if (emojiTypeface != null)
                        emojiTextView.setTypeface(emojiTypeface);
                    emojiTextView.setGravity(Gravity.CENTER);
                    emojiTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                break;
            case TEXT:
                rootView = inflater.inflate(R.layout.tempemoji_text_layout, null);
                TextView textView = rootView.findViewById(R.id.tv_emoji);
                // Gravity is set only when a text typeface exists, and the typeface is applied
                // only when the emoji typeface exists as well.
                if (textView != null && textTypeface != null) {
                    textView.setGravity(Gravity.CENTER);
                    if (emojiTypeface != null)
                        textView.setTypeface(textTypeface);
                }
                break;
            case IMAGE:
                rootView = inflater.inflate(R.layout.tempview_photo_editor_image, null);
                break;
        }
        // Set click listener on the close icon
        if (rootView != null) {
            ImageView imgClose = rootView.findViewById(R.id.iv_close);
            if (imgClose != null) {
                // Every overlay whose layout has a close icon gets a click handler bound to this
                // editor and that overlay's root.
                imgClose.setOnClickListener(new ViewClickListener(this, rootView));
            }
        }
        return rootView;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<View> getEmojiViews() {
        return emojiViews;
    }

    /**
     * The border's tag stores whether the border is shown. A missing tag counts as hidden, so the
     * first tap shows the gray border and close icon, the second hides them, and so on. border and
     * closeIcon must be set before the first tap.
     */
    class BorderToggleListener implements ViewTouchListener.GestureControl {
        FrameLayout border;
        ImageView closeIcon;

        @Override
        public void onClick() {
            boolean isBackgroundVisible = false;

            if (border.getTag() != null) {
                // Any non-Boolean tag on the border frame would throw here.
                isBackgroundVisible = (boolean) border.getTag();
            }

            border.setBackgroundResource(isBackgroundVisible ? 0 : R.drawable.temprounded_border_gray);
            closeIcon.setVisibility(isBackgroundVisible ? View.GONE : View.VISIBLE);

            border.setTag(!isBackgroundVisible);
        }

        @Override
        public void onLongClick() {
        }
    }

    /**
     * Places an image (a sticker) the way addEmojiText places text; a tap toggles its border and
     * close icon through BorderToggleListener.
     */
    public void addImage(Drawable image) {
        View imageRootView = createView(ViewType.IMAGE);
        // The IMAGE layout must contain iv_image, or this dereferences null.
        ImageView imageView = imageRootView.findViewById(R.id.iv_image);
        imageView.setImageDrawable(image);
        BorderToggleListener borderToggle = new BorderToggleListener();
        borderToggle.border = imageRootView.findViewById(R.id.fl_border);
        borderToggle.closeIcon = imageRootView.findViewById(R.id.iv_close);
        ViewTouchListener viewTouchListener = createTouchListener();
        viewTouchListener.setOnGestureControl(borderToggle);
        imageRootView.setOnTouchListener(viewTouchListener);
        addViewToLayout(imageRootView, ViewType.IMAGE);
    }

    /**
     * A null typeface keeps whatever createView set. Text is sized 56 sp, and the container is
     * also recorded in emojiViews.
     */
    public void addEmojiText(Typeface typeface, final String text) {
        final View containerView = createView(ViewType.EMOJI);
        TextView textInputTv = containerView.findViewById(R.id.tv_emoji);
        final FrameLayout frameLayout = containerView.findViewById(R.id.fl_border);
        final ImageView imgClose = containerView.findViewById(R.id.iv_close);
        if (typeface != null) {
            textInputTv.setTypeface(typeface);
        }
        textInputTv.setTextSize(56);
        textInputTv.setText(text);
        final ViewTouchListener viewTouchListener = createTouchListener();
        // Same tap toggle as BorderToggleListener, written inline over the captured frame and
        // close icon.
        viewTouchListener.setOnGestureControl(new ViewTouchListener.GestureControl() {
            @Override
            public void onClick() {
                boolean isBackgroundVisible = false;

                if (frameLayout.getTag() != null) {
                    isBackgroundVisible = (boolean) frameLayout.getTag();
                }

                frameLayout.setBackgroundResource(isBackgroundVisible ? 0 : R.drawable.temprounded_border_gray);
                imgClose.setVisibility(isBackgroundVisible ? View.GONE : View.VISIBLE);

                frameLayout.setTag(!isBackgroundVisible);
            }

            @Override
            public void onLongClick() {

            }
        });
        emojiViews.add(containerView);
        containerView.setOnTouchListener(viewTouchListener);
        addViewToLayout(containerView, ViewType.EMOJI);
    }

    /**
     * Wraps the view to its content and centers it. Listeners see the count after the add, e.g.
     * two existing views plus this one reports 3.
     */
    public void addViewToLayout(final View rootView, final ViewType viewType) {
        final RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // New views start centered in the editor.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(rootView, params);
        addedViews.add(rootView);
        if (listener != null) {
            listener.onViewAdded(viewType, addedViews.size());
        }
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * Passes a null typeface, so emoji text keeps the font chosen in createView.
     */
    public void addEmoji(String emoji) {
        addEmojiText(null, emoji);
    }


    public interface SaveCallback {
        void onSuccess(String imagePath);

        void onFailure(Exception e);
    }

    /**
     * Must be started on the UI thread, since onPreExecute reads the views there. The file at
     * imagePath is overwritten. Any failure is returned from the background step rather than
     * thrown, and onPostExecute (back on the UI thread) routes it to onSuccess or onFailure.
     */
    public void saveImage(final String imagePath, final SaveCallback callback) {
        new AsyncTask<String, String, Exception>() {
            // The editor as drawn on the UI thread in onPreExecute; only compressed here.
            Bitmap drawing;

            @Override
            protected Exception doInBackground(String... strings) {
                try (FileOutputStream fos = new FileOutputStream(new File(imagePath), false)) {
                    if (rootLayout != null) {
                        // PNG is lossless, so the quality of 100 has no effect. getDrawingCache
                        // can return null, for example before layout, in which case this throws
                        // and the error reaches onFailure.
                        drawing.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                    // Returning null signals success to onPostExecute.
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread, which draws the views; disabling the cache lets the enable
                // below build a new one without the borders.
                clearBorders();
                rootLayout.setDrawingCacheEnabled(false);
                rootLayout.setDrawingCacheEnabled(true);
                drawing = rootLayout.getDrawingCache();
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (e == null) {
                    callback.onSuccess(imagePath);
                } else {
                    callback.onFailure(e);
                }
            }
        }.execute();
    }

    private void release() {
    }

    /**
     * Removes only the views tracked in addedViews, then empties both tracking lists. emojiViews
     * is kept, and the listener is not told.
     */
    public void clearAll() {
        for (int i = 0; i < addedViews.size(); i++) {
            rootLayout.removeView(addedViews.get(i));
        }
        addedViews.clear();
        removedViews.clear();
        release();
    }

    /**
     * The view is added with default layout params and is not put in addedViews, so the reported
     * count is unchanged (two tracked views still reports 2), and removeView and clearAll never
     * touch it.
     */
    public void addRawView(View rawView, ViewType viewType) {
        rootLayout.addView(rawView);
        if (listener != null) {
            listener.onViewAdded(viewType, addedViews.size());
        }
    }
}
