/*
 * Shows a bottom sheet with two tabs, stickers and emoji, each a four-column grid, and reports the
 * tapped item to a listener before dismissing. setupDialog creates the AppHelper, installs the
 * layout, hooks the sheet callback and then calls setupViewPager, whose EmojiPagerAdapter builds
 * each page on demand. The sticker page fills the shared stickerIds list through helper; the emoji
 * page turns the emoji_item string array into strings. Cancelling, or dragging the sheet to
 * hidden, calls the cancel listener's onDone; every listener is optional.
 */
package com.evsaria.aspm.stickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.evsaria.aspm.R;
import com.evsaria.aspm.callbacks.DoneListener;
import com.evsaria.aspm.callbacks.IndexSelectedListener;
import com.evsaria.aspm.callbacks.PathReadyListener;
import com.evsaria.aspm.tempbottomsheet.BaseBottomSheetDialog;
import com.evsaria.aspm.tempbottomsheet.BottomSheetUtils;
import com.evsaria.aspm.tempbottomsheet.tempViewPagerBottomSheetBehavior;
import com.evsaria.aspm.utils.AppHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Listeners are read at click or cancel time, not captured when pages are built, so setting them
 * any time before the user acts is enough.
 */
public class EmojiStickerDialog extends BaseBottomSheetDialog {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    View rootView;

    /**
     * Shared by setupStickerGrid and StickerAdapter; it starts empty so the first sticker page
     * build fills it, and later builds reuse the filled list instead of querying helper again.
     */
    ArrayList<Integer> stickerIds = new ArrayList<>();

    /**
     * Each instance calls the listeners set on it; they are let go with the dialog, so the host
     * screen they capture is not kept alive.
     */
    private IndexSelectedListener stickerListener;
    private DoneListener cancelListener;
    private PathReadyListener emojiListener;

    AppHelper helper;

    /**
     * One callback instance, attached to the sheet behavior in setupDialog; it reacts only to
     * STATE_HIDDEN.
     */
    private tempViewPagerBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetCallbackImpl();

    public EmojiStickerDialog() {
        super();
    }

    /**
     * Character.toChars gives two UTF-16 chars for code points above 0xFFFF, such as 0x1F600, and
     * one char otherwise; an invalid code point throws IllegalArgumentException, which
     * parseEmojiCode catches.
     */
    private static String toEmojiString(int emojiUnicode) {
        return new String(Character.toChars(emojiUnicode));
    }

    // Parses a hex code point after a two-character prefix; returns "" when it cannot be parsed
    private static String parseEmojiCode(String hexCode) {
        String emoji = "";
        try {
            // For a code written as U+1F600, substring(2) leaves 1F600, parsed in base 16 to
            // 128512; a failed entry still yields an empty element, so list positions stay aligned
            // with the array.
            emoji = toEmojiString(Integer.parseInt(hexCode.substring(2), 16));
        } catch (Exception e) {
        } catch (OutOfMemoryError e2) {
        }
        return emoji;
    }

    /**
     * Static so that EmojiAdapter can call it while initializing its field; it adds one string per
     * array entry in order, so the result's size equals the array's length.
     */
    public static ArrayList<String> loadEmojiList(Context context) {
        ArrayList<String> emojis = new ArrayList();
        String emojiCodes[] = context.getResources().getStringArray(R.array.emoji_item);

        for (String code : emojiCodes) {
            emojis.add(parseEmojiCode(code));
        }

        return emojis;
    }

    /**
     * Loads ids only while the list is empty, then sets a new StickerAdapter over it; if no ids
     * are found, the grid gets no adapter and shows nothing.
     */
    private void setupStickerGrid(RecyclerView rvTabStickers) {

        if (stickerIds != null && stickerIds.size() <= 0)
            stickerIds = helper.getResourceIds("emoji_");

        if (stickerIds != null && stickerIds.size() > 0) {
            rvTabStickers.setAdapter(new StickerAdapter());
        }
    }

    private void setupViewPager() {
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(getContext());
        // With only two pages, an offscreen limit of 1 keeps both alive, so switching tabs neither
        // rebuilds the grids nor reloads ids.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(emojiPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        BottomSheetUtils.attachToViewPager(viewPager);
    }
    public void setCancelListener(DoneListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    public void setEmojiListener(PathReadyListener emojiListener) {
        this.emojiListener = emojiListener;
    }
    public void setStickerListener(IndexSelectedListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * Builds its emoji list once, when the adapter is created, from the activity's resources; row
     * positions index directly into that list.
     */
    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        ArrayList<String> emojis = loadEmojiList(getActivity());

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            EmojiViewHolder(final View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.txtEmoji);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emojiListener != null)
                            emojiListener.onPathReady(emojis.get(getLayoutPosition()));
                        // Dismissal happens even when no listener is set, so a tap always closes
                        // the sheet.
                        dismiss();
                    }
                });
            }
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.temprow_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            holder.textView.setText(emojis.get(position));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        /**
         * Refers to the same list object as stickerIds, not a copy; later changes to that list's
         * contents show here, but reassigning stickerIds does not.
         */
        ArrayList<Integer> emojis = stickerIds;

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            StickerViewHolder(final View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgSticker);
                progressBar = itemView.findViewById(R.id.pb_loading);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stickerListener != null) {
                            // Passes the resource id at the tapped position, the same Integer that
                            // Glide loads for that cell.
                            stickerListener.onIndexSelected(emojis.get(getLayoutPosition()));
                        }
                        dismiss();
                    }
                });
            }
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StickerViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.temprow_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final StickerViewHolder holder, int position) {
            // Glide treats an Integer passed to load as an Android resource id;
            // DiskCacheStrategy.ALL caches both the source data and the transformed result.
            Glide.with(Objects.requireNonNull(getActivity())).load(emojis.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal failure handling; the
                    // progress bar stays visible on a cell whose load fails.
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false afterwards lets Glide still set the drawable into imageView;
                    // returning true would leave the view unset.
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

    }

    class EmojiPagerAdapter extends PagerAdapter {

        private final Context context;

        public EmojiPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the sticker tab and 1 the emoji tab, matching instantiateItem; the
            // default branch is not reached through the tabs while getCount returns 2.
            @StringRes
            int title = R.string.sticker;
            switch (position) {
                case 0:
                    title = R.string.sticker;
                    break;
                case 1:
                    title = R.string.emoji;
                    break;
                default:
                    return " ";
            }
            return getString(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root;
            if (position == 1) {
                root = LayoutInflater.from(container.getContext()).inflate(R.layout.tempfragment_emoji, container, false);
                RecyclerView rvEmoji = root.findViewById(R.id.rvEmoji);
                rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                EmojiAdapter emojiAdapter = new EmojiAdapter();
                rvEmoji.setAdapter(emojiAdapter);
            } else {
                root = LayoutInflater.from(container.getContext()).inflate(R.layout.tempfragment_sticker, container, false);
                // The sticker layout's grid reuses the id rvEmoji, so the same lookup works on
                // either page.
                RecyclerView rvStickers = root.findViewById(R.id.rvEmoji);
                rvStickers.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                setupStickerGrid(rvStickers);
            }
            // The page must be added to the container here; the returned view is the key that
            // isViewFromObject compares and destroyItem removes.
            container.addView(root);
            return root;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    class BottomSheetCallbackImpl extends tempViewPagerBottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState)
            {
                // Only the hidden state acts: a sheet dragged fully down notifies the cancel
                // listener and then dismisses, while other states are ignored.
                case tempViewPagerBottomSheetBehavior.STATE_HIDDEN:
                    if (cancelListener != null) {
                        cancelListener.onDone();
                    }
                    dismiss();
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }

    /**
     * Runs when the dialog is cancelled, for example by the back button or a touch outside, and
     * reports this through the same onDone used when the sheet is hidden.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (cancelListener != null) {
            cancelListener.onDone();
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Android requires requestWindowFeature to be called before content is set, so this must
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must be created before setupViewPager, because building the sticker page calls
        // helper.getResourceIds.
        helper = new AppHelper(getActivity());
        helper.logModule("Sticker dialog");

        rootView = View.inflate(getContext(), R.layout.tempdialog_bottom_sheet, null);
        toolbar = rootView.findViewById(R.id.bottom_sheet_toolbar);
        toolbar.setVisibility(View.GONE);

        tabLayout = rootView.findViewById(R.id.bottom_sheet_tabs);
        viewPager = rootView.findViewById(R.id.bottom_sheet_viewpager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        dialog.setContentView(rootView);

        // rootView gains a parent, the sheet container, only once setContentView has installed it,
        // so this lookup must stay after that call.
        tempViewPagerBottomSheetBehavior<?> behavior = tempViewPagerBottomSheetBehavior.from((View) rootView.getParent());
        behavior.addBottomSheetCallback(bottomSheetCallback);

        ((View)rootView.getParent()).setBackgroundColor(getResources().getColor(R.color.white_trans));
        // Runs last because building the pages needs helper, and the tabs and pager found above.
        setupViewPager();
    }

}
