/*
 * Drives a RecyclerView feed that mixes user posts, native and banner ad rows and a loading row,
 * all taken from one shared list of objects. getItemViewType picks a row kind from each element's
 * runtime type or identity, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it. Post rows send like and delete requests through AppHelper's API service, then patch
 * the bound Post and its holder, or the list itself, from the reply. A scroll listener fires a
 * load-more callback once per cycle. The owner must call resetLoadMore after each load to arm it
 * again.
 */
package com.evsaria.aspm.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ablanco.zoomy.DoubleTapListener;
import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.FinishedListener;
import com.evsaria.aspm.callbacks.CancelListener;
import com.evsaria.aspm.callbacks.ResetListener;
import com.evsaria.aspm.model.Post;
import com.evsaria.aspm.model.StatusResponse;
import com.evsaria.aspm.utils.AppHelper;
import com.evsaria.aspm.utils.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tempdbmodel.UserDetail;

/**
 * Keeps a reference to the caller's list rather than a copy, so the caller's changes and this
 * adapter's removals affect the same list. Every change to that list needs a matching notify call.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * May hold Post objects, UnifiedNativeAd objects, the shared banner placeholder, or null for
     * the loading row. The list type decides how Post rows are bound.
     */
    private List<Object> items;
    /**
     * Static, so it is shared by every adapter instance. The last listener set wins, and it stays
     * set after the adapter is gone.
     */
    private static CancelListener postDeletedCallback;
    private static FinishedListener postRemovedListener;
    /**
     * Guards the load-more callback. It is set true when the threshold is reached and stays true
     * until resetLoadMore clears it.
     */
    private boolean loadingMore;
    private ResetListener loadMoreListener;
    private int itemCount;
    private int lastVisiblePosition;
    private final int initialSpan = 3;
    /**
     * Number of rows from the end at which loading starts. With a value of 1, the trigger fires
     * once the last row is visible.
     */
    private int loadThreshold = 1;
    /**
     * Value 1 binds rows with a delete button, a zoomable image and double-tap like. Any other
     * value binds rows with a more button and a plain image.
     */
    private int listType;
    AppHelper appHelper;

    /**
     * The RecyclerView must already have a LinearLayoutManager set. The cast and the later calls
     * on it fail when the layout manager is null or of another kind.
     */
    public PostAdapter(int listType, Activity activity, List<Object> items, RecyclerView rvPostList) {
        this.listType = listType;
        this.activity = activity;
        this.items = items;
        appHelper = new AppHelper(activity);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvPostList.getLayoutManager();
        rvPostList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both values are read again on every scroll event. Example: with 20 items, last
                // visible position 19 and threshold 1, 20 <= 20 holds, so a load is requested.
                itemCount = linearLayoutManager.getItemCount();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                if (!loadingMore && (itemCount <= (lastVisiblePosition + loadThreshold))) {
                    // An empty adapter or no laid-out row (RecyclerView.NO_POSITION) skips the
                    // callback.
                    if (itemCount != 0 && lastVisiblePosition != RecyclerView.NO_POSITION) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onReset();
                        }
                    }
                    // Set even when the callback was skipped, so an empty or not-yet-laid-out list
                    // also stops further triggers until resetLoadMore is called.
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Call this after a load finishes, or fails. Until it is called, no further load-more callback
     * can fire.
     */
    public void resetLoadMore() {
        loadingMore = false;
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and null disables the
     * callback.
     */
    public void setLoadMoreListener(ResetListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Both branches count every element of the list, including ad, banner and loading entries.
        // A null list counts as 0.
        if (listType == 2) {
            return items != null ? items.size() : 0;
        }
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The view type comes from getItemViewType: 1 gives a native-ad row, 11 a banner row, 3
        // the loading row, and any other value a post row.
        if (viewType == 1) {
            View adLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tempitem_unified_recycler, parent, false);
            vh = new UnifiedAdViewHolder(adLayout);
        } else if (viewType == 10) { //Ad of Native Style
            View li = LayoutInflater.from(activity).inflate(R.layout.tempitem_native_ad, parent, false);
            vh = new NativeAdViewHolder(li);
        } else if (viewType == 11) { //Ad of Banner
            View li = LayoutInflater.from(activity).inflate(R.layout.templayout_banner_recycler, parent, false);
            vh = new BannerViewHolder(li);
        } else if (viewType == 3) {
            View li = LayoutInflater.from(activity).inflate(R.layout.tempitem_loading, parent, false);
            vh = new LoadingViewHolder(li);
        } else {
            View li = LayoutInflater.from(activity).inflate(R.layout.tempitem_post, parent, false);
            vh = new PostViewHolder(li);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holder classes, not view types, select the bind path. An element whose type does not
        // match its holder throws on the cast.
        if (holder instanceof PostViewHolder) {

            // Every post element must be a Post; anything else throws ClassCastException on the cast.
            if (listType == 1) {
                final Post post = (Post) items.get(position);
                final PostViewHolder postHolder = (PostViewHolder) holder;

                postHolder.fullName.setText(post.getFullName());
                // In this list type the rows show delete and hide the more button. Both must be
                // set on every bind because recycled holders keep their old visibility.
                postHolder.deleteButton.setVisibility(View.VISIBLE);
                postHolder.moreButton.setVisibility(View.GONE);

                postHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user is read at click time, not at bind time, so logging in or out
                        // after the bind still takes effect. The network check comes first, so no
                        // dialog opens while offline.
                        UserDetail userDetail = appHelper.getLastUserDetail();
                        if (!appHelper.isNetworkConnected()) {
                            appHelper.showToast(activity.getString(R.string.no_internet));
                        } else {
                            if (userDetail != null) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                                dialogBuilder.setTitle(activity.getString(R.string.attention));
                                dialogBuilder.setMessage(activity.getString(R.string.post_delete_message));
                                dialogBuilder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog closes before the request is sent. The
                                        // outcome is reported later by toasts from deletePost.
                                        dialog.cancel();
                                        // this post is removed from the list after a successful delete
                                        deletePost(post.getPostId(), userDetail.uid, userDetail.social_id, post);
                                    }
                                });
                                dialogBuilder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                dialogBuilder.show();
                            } else {
                                appHelper.showToast(activity.getString(R.string.can_delete_your_post));
                            }
                        }
                    }
                });

                // Null, empty and other blank-free empty strings hide the description. A recycled
                // holder would otherwise keep the previous post's text.
                if (post.getPostDescription() != null && !post.getPostDescription().equalsIgnoreCase("")) {
                    postHolder.description.setVisibility(View.VISIBLE);
                    postHolder.description.setText(post.getPostDescription());
                } else {
                    postHolder.description.setVisibility(View.GONE);
                }

                // The count string must parse as an int. A value that is not a number makes
                // parseInt throw out of the bind. Zero or null hides the label.
                if (post.getPostLikeCount() != null && Integer.parseInt(post.getPostLikeCount()) > 0) {
                    postHolder.likeCount.setVisibility(View.VISIBLE);
                    String likeCount = AppHelper.formatCount(Long.parseLong(post.getPostLikeCount()));
                    postHolder.likeCount.setText(likeCount + " likes");
                } else {
                    postHolder.likeCount.setVisibility(View.GONE);
                }

                // Only 0 means not liked, and any other value shows the liked icon. sendReaction
                // writes back 1 or 0.
                if (post.getLiked() == 0) {
                    postHolder.likeButton.setImageResource(R.drawable.ic_like);
                } else {
                    postHolder.likeButton.setImageResource(R.drawable.liked);
                }

                // The spinner is shown only while an image is expected. Both Picasso callbacks
                // hide it again, whether the load succeeded or failed.
                postHolder.imageProgress.setVisibility(post.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (post.getPostImage() != null) {
                    // Registering zoom on the post image also installs the double-tap handler.
                    // That handler sends the same "like" toggle as the button but does not flip
                    // the icon first, so the reply alone sets it.
                    Zoomy.Builder builder = new Zoomy.Builder(activity)
                            .target(postHolder.postImage)
                            .enableImmersiveMode(false)
                            .doubleTapListener(new DoubleTapListener() {
                                @Override
                                public void onDoubleTap(View view) {
                                    UserDetail userDetail = appHelper.getLastUserDetail();
                                    if (userDetail != null) {
                                        sendReaction(post, postHolder, userDetail, "like");
                                    } else {
                                        appHelper.showToast(activity.getString(R.string.please_login_first));
                                    }
                                }
                            })
                            .animateZooming(true);
                    builder.register();
                    // The catch covers exceptions thrown while the request is being built. Failed
                    // network loads go to onError instead, which shows the error drawable.
                    try {
                        Picasso.get().load(AppConstants.postImageBaseUrl + post.getPostImage()).noFade().error(R.drawable.tempno_image_available)
                                .into(postHolder.postImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        postHolder.imageProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        postHolder.imageProgress.setVisibility(View.GONE);
                                    }
                                });
                    } catch (Exception e) {
                        Glide.with(activity).load(R.drawable.tempno_image_available).into(postHolder.postImage);
                    }
                }

                // The avatar is decoded at 50 by 50 pixels. When the user image is null, the
                // holder keeps whatever image it showed before.
                if (post.getUserImage() != null) {
                    try {
                        Picasso.get().load(post.getUserImage()).resize(50, 50).error(R.drawable.tempno_image_available).into(postHolder.userImage);
                    } catch (Exception e) {
                        Glide.with(activity).load(R.drawable.tempuser_pro).into(postHolder.userImage);
                    }
                }

                // The icon is flipped before the request goes out so the tap shows at once.
                // sendReaction then sets the final icon from the server's reply, or restores it on
                // failure.
                postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail userDetail = appHelper.getLastUserDetail();
                        if (userDetail != null) {
                            if (post.getLiked() == 0) {
                                postHolder.likeButton.setImageResource(R.drawable.liked);
                            } else {
                                postHolder.likeButton.setImageResource(R.drawable.ic_like);
                            }
                            sendReaction(post, postHolder, userDetail, "like");
                        } else {
                            appHelper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });

                postHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail userDetail = appHelper.getLastUserDetail();
                        if (userDetail != null) {
                            // Shown before the bitmap fetch and dismissed once the share chooser
                            // has been started or the share has failed.
                            appHelper.showProgressDialog(activity.getString(R.string.please_wait));
                            // Glide loads the full image URL into a 720 by 1280 target, and the
                            // bitmap arrives on the main thread in onResourceReady. A null image
                            // name still builds a URL, which then fails and goes to onLoadFailed.
                            Glide.with(activity)
                                    .asBitmap().load(buildImageUrl(post.getPostImage()))
                                    .into(new SimpleTarget<Bitmap>(720, 1280) {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            try {
                                                // The file is named after the post image and placed
                                                // in the external cache. cacheFileFor throws if that
                                                // name resolves outside the cache directory, and the
                                                // catch below handles it.
                                                File filePath = cacheFileFor(post.getPostImage());
                                                FileOutputStream fOut = new FileOutputStream(filePath);
                                                // The bitmap is written as PNG and the stream is
                                                // closed before the URI is handed out, so the
                                                // receiving app reads a complete file.
                                                resource.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                                fOut.flush();
                                                fOut.close();
                                                Intent shareIntent = new Intent();
                                                shareIntent.setAction(Intent.ACTION_SEND);
                                                // Set with setFlags, so it replaces any earlier
                                                // flags. The read grant is then added with addFlags
                                                // so that it is kept.
                                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image) + " " + activity.getString(R.string.app_link));
                                                // The stream is a content URI, which other apps may
                                                // read, for the file just written in the external
                                                // cache directory.
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", filePath));
                                                // Without this grant, the app chosen in the chooser
                                                // cannot open the content URI.
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.setType("image/png");
                                                // The chooser title is a fixed literal, not a string
                                                // resource.
                                                activity.startActivity(Intent.createChooser(shareIntent, "Share image via"));
                                                appHelper.dismissProgressDialog();
                                            } catch (Exception e) {
                                                appHelper.dismissProgressDialog();
                                                appHelper.showToast(activity.getString(R.string.something_went_wrong));
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            appHelper.dismissProgressDialog();
                                            appHelper.showToast(activity.getString(R.string.something_went_wrong));
                                        }
                                    });
                        } else {
                            appHelper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });

                // The date string from the post is shown as it is, without any formatting.
                postHolder.dateText.setText(post.getPostDate());

                // The confirmation names the post's app. Answering yes opens the post's app URL
                // with ACTION_VIEW.
                postHolder.tryItButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.message_try_it, post.getAppName()));
                        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A null URL, a malformed URL or no app to handle it ends in the
                                // generic error toast instead of a crash.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(post.getImageAppUrl()));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    appHelper.showToast(activity.getString(R.string.something_went_wrong));
                                }
                            }
                        });
                        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Errors from dismissing are ignored, so a dialog whose window is
                                // already gone does not crash the app.
                                if (dialog != null) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        builder.create().show();
                    }
                });
            } else {
                // Every non-1 list type binds Post elements. These rows hide delete and show
                // the more button instead.
                final Post post = (Post) items.get(position);
                final PostViewHolder postHolder = (PostViewHolder) holder;
                postHolder.fullName.setText(post.getFullName());
                // These rows always hide delete and show more, the reverse of list type 1.
                postHolder.deleteButton.setVisibility(View.GONE);
                postHolder.moreButton.setVisibility(View.VISIBLE);
                if (post.getPostDescription() != null && !post.getPostDescription().equalsIgnoreCase("")) {
                    postHolder.description.setVisibility(View.VISIBLE);
                    postHolder.description.setText(post.getPostDescription());
                } else {
                    postHolder.description.setVisibility(View.GONE);
                }

                // The same parse rule applies here as in the other branch. The count string must
                // be numeric, and null or zero hides the label.
                if (post.getPostLikeCount() != null && Integer.parseInt(post.getPostLikeCount()) > 0) {
                    postHolder.likeCount.setVisibility(View.VISIBLE);
                    String likeCount = AppHelper.formatCount(Long.parseLong(post.getPostLikeCount()));
                    postHolder.likeCount.setText(likeCount + " likes");
                } else {
                    postHolder.likeCount.setVisibility(View.GONE);
                }

                if (post.getLiked() == 0) {
                    postHolder.likeButton.setImageResource(R.drawable.ic_like);
                } else {
                    postHolder.likeButton.setImageResource(R.drawable.liked);
                }

                postHolder.imageProgress.setVisibility(post.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (post.getPostImage() != null) {
                    // No zoom or double-tap handler is registered here, so in these rows a like
                    // comes only from the button.
                    Picasso.get().load(AppConstants.postImageBaseUrl + post.getPostImage()).noFade().error(R.drawable.tempno_image_available)
                            .into(postHolder.postImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    postHolder.imageProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    postHolder.imageProgress.setVisibility(View.GONE);
                                }
                            });
                }
                // The user image is loaded the same way as in list type 1, with a Glide
                // placeholder when Picasso throws.
                if (post.getUserImage() != null) {
                    try {
                        Picasso.get().load(post.getUserImage()).resize(50, 50).error(R.drawable.tempno_image_available).into(postHolder.userImage);
                    } catch (Exception e) {
                        Glide.with(activity).load(R.drawable.tempuser_pro).into(postHolder.userImage);
                    }
                }

                // This like handler follows the same steps as in list type 1: an optimistic flip,
                // then sendReaction.
                postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail userDetail = appHelper.getLastUserDetail();
                        if (userDetail != null) {
                            if (post.getLiked() == 0) {
                                postHolder.likeButton.setImageResource(R.drawable.liked);
                            } else {
                                postHolder.likeButton.setImageResource(R.drawable.ic_like);
                            }
                            sendReaction(post, postHolder, userDetail, "like");
                        } else {
                            appHelper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });

                // This share handler follows the same steps as in list type 1: show progress,
                // fetch the bitmap, write it to the cache, open the chooser, then dismiss the
                // dialog.
                postHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail userDetail = appHelper.getLastUserDetail();
                        if (userDetail != null) {
                            appHelper.showProgressDialog(activity.getString(R.string.please_wait));
                            Glide.with(activity)
                                    .asBitmap().load(buildImageUrl(post.getPostImage()))
                                    .into(new SimpleTarget<Bitmap>(720, 1280) {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            try {
                                                File filePath = cacheFileFor(post.getPostImage());
                                                FileOutputStream fOut = new FileOutputStream(filePath);
                                                resource.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                                fOut.flush();
                                                fOut.close();
                                                Intent shareIntent = new Intent();
                                                shareIntent.setAction(Intent.ACTION_SEND);
                                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image) + " " + activity.getString(R.string.app_link));
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", filePath));
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.setType("image/png");
                                                activity.startActivity(Intent.createChooser(shareIntent, "Share image via"));
                                                appHelper.dismissProgressDialog();
                                            } catch (Exception e) {
                                                appHelper.dismissProgressDialog();
                                                appHelper.showToast(activity.getString(R.string.something_went_wrong));
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            appHelper.dismissProgressDialog();
                                            appHelper.showToast(activity.getString(R.string.something_went_wrong));
                                        }
                                    });
                        } else {
                            appHelper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });
                postHolder.dateText.setText(post.getPostDate());
                // This try-it dialog works the same as in list type 1.
                postHolder.tryItButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.message_try_it, post.getAppName()));
                        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    Intent intent =
                                            new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(post.getImageAppUrl()));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    appHelper.showToast(activity.getString(R.string.something_went_wrong));
                                }
                            }
                        });
                        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        builder.create().show();
                    }
                });
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof UnifiedAdViewHolder) {
            // The element at this position must be a UnifiedNativeAd, which getItemViewType
            // guarantees for view type 1.
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
            UnifiedNativeAdView adView = ((UnifiedAdViewHolder) holder).getAdView();
            bindNativeAd(nativeAd, adView);
        } else if (holder instanceof BannerViewHolder) {
            // The ad code is read on every bind. A banner request is made only for modeOne or
            // defaultMode. For modeTwo the row stays empty.
            int whichAd = appHelper.getAdCode();
            if (whichAd == AppConstants.modeOne || whichAd == AppConstants.defaultMode) {
                final BannerViewHolder adHolder = (BannerViewHolder) holder;
                // A new request is built and loaded on every bind, so a recycled banner row
                // fetches a fresh ad each time it is shown.
                AdRequest adRequest =
                        new AdRequest.Builder()
                                .build();
                adHolder.adView.loadAd(adRequest);
                // The listener is attached after loadAd is called, and all of its callbacks are
                // empty.
                adHolder.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            } else if (whichAd == AppConstants.modeTwo) {
                // no banner is loaded for this mode
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order. An ad object gives 1, and the shared banner placeholder,
        // matched by identity rather than equality, gives 11. A null element gives 3 for the
        // loading row, and anything else gives 0 for a post.
        Object item = items.get(position);
        if (item instanceof UnifiedNativeAd) {
            return 1;
        }
        // banner entries are marked by the shared placeholder object
        if (item == AppConstants.bannerAdItem) {
            return 11;
        }
        return item == null ? 3 : 0;
    }

    /**
     * The base URL and the file name are joined as they are. A null name is appended as the text
     * "null".
     */
    private String buildImageUrl(String fileName) {
        return AppConstants.postImageBaseUrl + fileName;
    }

    /**
     * Resolves a cache file for the name and checks that its canonical path lies inside the cache
     * directory. Example: with the cache at /c, the name "a.png" becomes /c/a.png, which starts
     * with "/c/" and passes, while "../a.png" resolves to /a.png and throws.
     */
    private File cacheFileFor(String fileName) throws IOException {
        File baseDir = activity.getExternalCacheDir();
        File file = new File(baseDir, fileName);
        // When there is no external cache directory, the check falls back to the canonical path of
        // the working directory.
        String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
        // The trailing separator keeps a sibling directory such as /cache2 from matching the
        // prefix /cache.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Fills in the headline and call-to-action text, then the icon, and hands the ad to the view
     * last. Only the assets registered in UnifiedAdViewHolder are bound here.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            // INVISIBLE rather than GONE, so the row keeps its layout when the ad has no icon.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Holds the row shown for a null list element. Binding only switches its spinner to
     * indeterminate mode.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds the banner row. Only the AdView is used when binding.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout facebookContainer;
        private AdView adView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            facebookContainer = itemView.findViewById(R.id.linearFacebook);
            adView = itemView.findViewById(R.id.googleAdView);
        }
    }

    /**
     * Holds the native-ad row. Its constructor finds the asset views once.
     */
    public class UnifiedAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        UnifiedAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_unified_view);
            // The asset views are registered on the ad view here, once per holder. bindNativeAd
            // relies on them being set before it casts and fills them.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }

    /**
     * Holds every view a post row binds. The same holder serves both list types.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        /**
         * The likeAnim and unlikeAnim views are overlays that the animation listeners in
         * sendReaction show and hide.
         */
        ImageView userImage, postImage, deleteButton, likeButton, shareButton, likeAnim, unlikeAnim, moreButton;
        TextView fullName, dateText, likeCount, tryItButton;
        ExpandableTextView description;
        ProgressBar imageProgress;

        PostViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.iv_user_image);
            postImage = view.findViewById(R.id.iv_post_image);
            deleteButton = view.findViewById(R.id.iv_delete);
            likeButton = view.findViewById(R.id.iv_like);
            shareButton = view.findViewById(R.id.iv_share);
            fullName = view.findViewById(R.id.tv_full_name);
            dateText = view.findViewById(R.id.tv_date);
            description = view.findViewById(R.id.tv_description);
            likeCount = view.findViewById(R.id.tv_like_count);
            imageProgress = view.findViewById(R.id.pb_image_loading);
            tryItButton = view.findViewById(R.id.tv_try_it);
            likeAnim = view.findViewById(R.id.imageViewLikeAnim);
            unlikeAnim = view.findViewById(R.id.imageViewUnLikeAnim);
            moreButton = view.findViewById(R.id.imageViewMore);
        }
    }


    /**
     * Static, like the field it sets, so one call covers every adapter instance. deletePost calls
     * this listener after a successful delete.
     */
    public static void setPostRemovedListener(FinishedListener listener) {
        postRemovedListener = listener;
    }

    /**
     * Static, and called by deletePost after a successful delete, before the removed listener.
     */
    public static void setPostDeletedCallback(CancelListener listener) {
        postDeletedCallback = listener;
    }

    /**
     * Posts a like or unlike toggle and updates the holder and the post from the reply. The reply's
     * code decides the icon, not the optimistic flip made before the call.
     */
    private void sendReaction(final Post post, final PostViewHolder postHolder, UserDetail userDetail, String reaction) {
        // The request body takes the user's ids from the saved user detail and the post id from
        // the bound post. The reaction is always "like" from the callers here.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userDetail.uid);
        map.put("social_id", userDetail.social_id);
        map.put("post_id", post.getPostId());
        map.put("reaction", reaction);
        // Requests are sent only when a signature is cached. Otherwise the signature is fetched
        // again and the user gets a toast, and the reaction is not retried.
        if (AppHelper.isNotEmptyString(AppHelper.appSignature)) {
            appHelper.apiService.AddRemoveLikes(AppHelper.appSignature, map).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    try {
                        // Code "1" means the post is now liked. The message holds the new count
                        // after a "-". For example, "ok-12" gives a count of 12, which is written
                        // to both the holder and the post.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            String msg = response.body().getResponseMsg(); // second part is the like count
                            String[] parts = msg.split("-");
                            postHolder.likeButton.setImageResource(R.drawable.liked);
                            postHolder.likeCount.setText(AppHelper.formatCount(Long.parseLong(parts[1])) + " likes");
                            postHolder.likeCount.setVisibility(View.VISIBLE);
                            post.setLiked(1);
                            post.setPostLikeCount(parts[1]);
                            Animation likeAnim = AnimationUtils.loadAnimation(activity, R.anim.temppulse_fade_in);
                            likeAnim.setAnimationListener(new LikeAnimationListener());
                            postHolder.likeAnim.startAnimation(likeAnim);
                            // Returning here skips the toast below, which is meant for codes other
                            // than 1 and 2.
                            return;
                        } else if (response.body().getResponseCode().equalsIgnoreCase("2")) {
                            postHolder.likeButton.setImageResource(R.drawable.ic_like);
                            String msg = response.body().getResponseMsg(); // second part is the like count
                            String[] parts = msg.split("-");
                            if (Integer.parseInt(parts[1]) == 0) {
                                postHolder.likeCount.setVisibility(View.GONE);
                            } else {
                                postHolder.likeCount.setText(AppHelper.formatCount(Long.parseLong(parts[1])) + " likes");
                                postHolder.likeCount.setVisibility(View.VISIBLE);
                            }
                            // The Post is updated as well as the holder, so a later rebind of this
                            // row shows the new state.
                            post.setLiked(0);
                            post.setPostLikeCount(parts[1]);

                            Animation unlikeAnim = AnimationUtils.loadAnimation(activity, R.anim.temppulse_fade_in);
                            unlikeAnim.setAnimationListener(new UnlikeAnimationListener());
                            postHolder.unlikeAnim.startAnimation(unlikeAnim);
                            return;
                        }
                        // For any other code, the server's message is shown as a toast and the
                        // icon keeps its optimistic flip.
                        appHelper.showToast(response.body().getResponseMsg());
                    } catch (Exception e) {
                        // A null body, a message with no "-", or a count that is not a number
                        // lands here, and the icon keeps its optimistic flip.
                        appHelper.showToast(activity.getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // The post is unchanged, so its icon is put back.
                    postHolder.likeButton.setImageResource(post.getLiked() == 0 ? R.drawable.ic_like : R.drawable.liked);
                    appHelper.showToast(activity.getString(R.string.something_went_wrong));
                }

                // Shows the unlike overlay only while its animation runs, then hides it again.
                class UnlikeAnimationListener implements Animation.AnimationListener {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        postHolder.unlikeAnim.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        postHolder.unlikeAnim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }

                // Shows the like overlay only while its animation runs, then hides it again.
                class LikeAnimationListener implements Animation.AnimationListener {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        postHolder.likeAnim.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        postHolder.likeAnim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }

            });
        } else {
            // Refreshing the signature here lets the next tap send its request. This tap only
            // shows the invalid-request toast.
            AppHelper.appSignature = appHelper.getAppSignature();
            appHelper.showToast(activity.getString(R.string.invalid_request));
        }
    }

    /**
     * Sends a delete request. On a reply with code "1" it removes the post from the list, wherever
     * it stands by then, refreshes the whole list and notifies both static listeners.
     */
    private void deletePost(String post_id, String user_id, String social_id, final Post post) {
        HashMap<String, String> map = new HashMap<>();
        map.put("post_id", post_id);
        map.put("user_id", user_id);
        map.put("social_id", social_id);
        if (AppHelper.isNotEmptyString(AppHelper.appSignature)) {
            appHelper.apiService.DeletePost(AppHelper.appSignature, map).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    try {
                        // The server's message is shown whatever the code, so a refused delete
                        // still tells the user why.
                        appHelper.showToast(response.body().getResponseMsg());
                        // Any other code means the post was not deleted.
                        if (!response.body().getResponseCode().equalsIgnoreCase("1"))
                            return;
                        // The post itself is removed, so rows inserted or removed since the bind
                        // do not shift it.
                        items.remove(post);
                        // The whole list is refreshed, not just one row, so the view types and
                        // positions of every row are recomputed.
                        notifyDataSetChanged();
                        if (postDeletedCallback != null) {
                            postDeletedCallback.onCancelled();
                        }
                        if (postRemovedListener != null) {
                            postRemovedListener.onFinished();
                        }
                    } catch (Exception e) {
                        appHelper.showToast(activity.getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    appHelper.showToast(activity.getString(R.string.something_went_wrong));
                }
            });
        } else {
            // As in sendReaction, the signature is refreshed for the next attempt, and this delete
            // is not sent.
            AppHelper.appSignature = appHelper.getAppSignature();
            appHelper.showToast(activity.getString(R.string.invalid_request));
        }
    }

    /**
     * Holds the native-style ad row and finds its title, sponsored label, call-to-action button
     * and ad-choices container by id. Binding changes none of them.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView title, sponsoredLabel;
        Button cta;
        LinearLayout adChoicesContainer;

        NativeAdViewHolder(View view) {
            super(view);
            itemView = view;
            title = itemView.findViewById(R.id.tvAdTitle);
            cta = itemView.findViewById(R.id.btnCTA);
            adChoicesContainer = itemView.findViewById(R.id.adChoicesContainer);
            sponsoredLabel = itemView.findViewById(R.id.sponsored_label);
        }
    }
}
