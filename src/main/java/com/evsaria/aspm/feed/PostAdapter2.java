/*
 * Binds a mixed list of posts, native ads, banner slots and loading placeholders into a
 * RecyclerView feed, choosing each row's layout from the runtime type of the element at that
 * position. Post rows wire up like, share, "try it" and report actions. Likes and reports go to
 * the server through helper.apiService with Retrofit, and the row is updated from the reply; share
 * renders the post image with Glide and hands a cached PNG to the system chooser. The scroll
 * listener added by the constructor asks the ResetListener for more data near the end of the list,
 * then sends no further request until resetLoading is called. feedType 1 gives an owner view with
 * the delete button shown and reporting removed, and any other value gives the public feed.
 */
package com.evsaria.aspm.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.callbacks.ResetListener;
import com.evsaria.aspm.model.Post;
import com.evsaria.aspm.model.StatusResponse;
import com.evsaria.aspm.utils.AppHelper;
import com.evsaria.aspm.utils.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tempdbmodel.UserDetail;

public class PostAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types returned by getItemViewType / handled in onCreateViewHolder
    private static final int ITEM = 0;
    private static final int AD = 1;
    private static final int LOADING = 3;
    private static final int AD_CODE = 10;
    private static final int SMALL_BANNER_AD = 11;

    /**
     * Shared by every row and callback for API calls, toasts, the progress dialog and the
     * signed-in user lookup. It is built from the activity in the constructor, and ReportCallback
     * reaches it through its adapter.
     */
    AppHelper helper;
    private Activity activity;
    private List<Object> items;
    /**
     * Set true as soon as the scroll check fires and cleared only by resetLoading. While it is
     * true the scroll listener requests nothing, so each load cycle sends at most one onReset.
     */
    private boolean isLoading;
    /**
     * How close to the end the last visible row must be before more is requested. With 1 and 20
     * rows, the check 20 <= last + 1 first holds when the last visible index is 19, the final row;
     * at index 18 it gives 20 <= 19, which is false.
     */
    private int visibleThreshold = 1;
    /**
     * The two counters are rewritten on every scroll event. feedType is fixed at construction, and
     * only the value 1 changes how post rows are bound.
     */
    private int lastVisiblePosition, feedType, totalItemCount;
    private final int spanCount = 3;
    /**
     * Receives onReset when the list nears its end, and may be replaced through
     * setLoadMoreListener at any time.
     */
    private ResetListener loadMoreListener;

    /**
     * The RecyclerView must already have a LinearLayoutManager, or a subclass, set before this
     * runs, because it is cast here and the scroll listener keeps using that same manager object.
     */
    public PostAdapter2(int feedType, Activity activity, List<Object> items, RecyclerView recyclerView) {
        this.feedType = feedType;
        this.activity = activity;
        // The caller's list is kept as the same reference, not copied, so the caller's later
        // changes to it are what getItemCount and the binds read.
        this.items = items;
        helper = new AppHelper(activity);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both values are read fresh on each scroll event, so the threshold check below
                // always uses the current item count and the current last visible row.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisiblePosition =
                        linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= lastVisiblePosition + visibleThreshold) {
                    // Both early returns are needed. With an empty list,
                    // findLastVisibleItemPosition gives NO_POSITION (-1), and 0 <= -1 + 1 is true,
                    // so without them an empty list would ask for more at once.
                    if (totalItemCount == 0) return;
                    if (lastVisiblePosition == RecyclerView.NO_POSITION) return;
                    if (loadMoreListener != null) {
                        // onReset is the owner's cue to fetch the next page. The owner must later
                        // call resetLoading, or this point is never reached again.
                        loadMoreListener.onReset();
                    }
                    // Set even when no listener is registered, so scrolling alone can lock further
                    // requests until resetLoading is called.
                    isLoading = true;
                }
            }
        });
    }



    /**
     * Fills the headline and call-to-action text and the icon from the ad, then attaches the ad to
     * its view. The casts depend on the asset views that NativeAdViewHolder registered from the ad
     * layout.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE, not GONE, keeps the icon's space, so the layout is the same for ads with and
        // without an icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view has its content. The ads SDK also fills the
        // registered media view at this step, since bindNativeAd never sets it.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Shows the progress dialog, then posts the post id, reason, reporter id and app name with the
     * app signature. ReportCallback closes that dialog both when a reply arrives and when the call
     * fails.
     */
    private void reportPost(String postId, String reason, String userId, String name) {
        helper.showProgressDialog(activity.getString(R.string.please_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("postId", postId);
        params.put("reason", reason);
        params.put("userId", userId);
        params.put("appName", name);
        Call<StatusResponse> call = helper.apiService.addReportedPost(AppHelper.appSignature, params);
        // The callback gets this adapter, so the helper and activity it uses are the same ones
        // used here.
        call.enqueue(new ReportCallback(PostAdapter2.this));
    }

    /**
     * Plain concatenation: an image name "p1.png" gives postImageBaseUrl followed by "p1.png". A
     * null name appends the text "null".
     */
    public String getImageUrl(String image) {
        return AppConstants.postImageBaseUrl + image;
    }

    /**
     * The owner must call this after each load-more attempt finishes, whether it succeeded or not.
     * Until then the scroll listener never calls onReset again.
     */
    public void resetLoading() {
        this.isLoading = false;
    }

    /**
     * Replaces any earlier listener, so only the latest one gets onReset.
     */
    public void setLoadMoreListener(ResetListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }


    /**
     * This sends the same "like" reaction whether the post is liked or not. The reply code decides
     * the result: "1" means now liked and "2" means now unliked, and the post keeps that state and
     * count for its next bind. Any other code shows the server message.
     */
    public void sendReaction(final Post post, final PostViewHolder holder, final UserDetail userDetail, String reaction) {
        // The map is built before the signature check, so when the signature is empty the map is
        // dropped and nothing is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userDetail.uid);
        params.put("social_id", userDetail.social_id);
        params.put("post_id", post.getPostId());
        params.put("reaction", reaction);
        // With no signature yet, one is fetched and stored in the static field for later calls,
        // and this attempt ends with the invalid_request toast. The reaction has to be sent again
        // by another tap.
        if (!AppHelper.isNotEmptyString(AppHelper.appSignature)) {
            AppHelper.appSignature = helper.getAppSignature();
            helper.showToast(activity.getString(R.string.invalid_request));
            return;
        }
        helper.apiService.AddRemoveLikes(AppHelper.appSignature, params).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {
                try {
                    // A null body, as from an HTTP error reply, throws here, and the catch below
                    // turns that into the generic error toast.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        // The message carries the new count as its second dash-separated piece: a
                        // message "x-1500" gives arr[1] = "1500". A message with no dash gives a
                        // one-element array, and reading arr[1] throws into the catch.
                        String arr[] = response.body().getResponseMsg().split("-");
                        holder.likeButton.setImageResource(R.drawable.liked);
                        String result = AppHelper.formatCount(Long.parseLong(arr[1]));
                        // The post object keeps the server's state, so the next bind of this
                        // position and the next click's icon flip both start from it.
                        post.setLiked(1);
                        post.setPostLikeCount(arr[1]);
                        holder.likeCountText.setText(result + " likes");
                        holder.likeCountText.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.temppulse_fade_in);
                        animation.setAnimationListener(new LikeAnimationListener());
                        // LikeAnimationListener keeps the overlay visible only while the pulse
                        // runs and hides it again at the end.
                        holder.likeAnimView.startAnimation(animation);
                    } else if (response.body().getResponseCode().equalsIgnoreCase("2")) {
                        holder.likeButton.setImageResource(R.drawable.ic_like);
                        String arr[] = response.body().getResponseMsg().split("-");
                        // parseInt here and Long.parseLong below read the same piece. A count of 0
                        // hides the count text. A count beyond int range makes parseInt throw,
                        // which lands in the catch.
                        if (Integer.parseInt(arr[1]) == 0) {
                            holder.likeCountText.setVisibility(View.GONE);
                        } else {
                            holder.likeCountText.setText(AppHelper.formatCount(Long.parseLong(arr[1])) + " likes");
                            holder.likeCountText.setVisibility(View.VISIBLE);
                        }
                        post.setLiked(0);
                        post.setPostLikeCount(arr[1]);
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.temppulse_fade_in);
                        animation.setAnimationListener(new UnlikeAnimationListener());
                        holder.unlikeAnimView.startAnimation(animation);
                    } else {
                        // Any other code leaves the post's liked flag and count unchanged and
                        // shows the server's message.
                        helper.showToast(response.body().getResponseMsg());
                    }
                } catch (Exception e) {
                    // Catches a null body, a null code or message, and a missing or non-numeric
                    // count piece. Each of these shows the same generic toast.
                    helper.showToast(activity.getString(R.string.something_went_wrong));
                }
            }

            // A network failure puts back the icon of the post's unchanged state and shows the
            // generic error.
            @Override
            public void onFailure(@NonNull Call<StatusResponse> call, @NonNull Throwable t) {
                holder.likeButton.setImageResource(post.getLiked() == 0 ? R.drawable.ic_like : R.drawable.liked);
                helper.showToast(activity.getString(R.string.something_went_wrong));
            }

            // Both listener classes capture holder, so the overlay they toggle belongs to the view
            // that made the request, even if that view has been rebound to another post since
            // then.
            class LikeAnimationListener implements Animation.AnimationListener {

                @Override
                public void onAnimationStart(Animation animation) {
                    holder.likeAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.likeAnimView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }

            class UnlikeAnimationListener implements Animation.AnimationListener {
                @Override
                public void onAnimationStart(Animation animation) {
                    holder.unlikeAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.unlikeAnimView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }
        });
    }

    /**
     * Both branches give the list size, and a null list gives 0, so feedType does not change the
     * count.
     */
    @Override
    public int getItemCount() {
        if (feedType == 2) {
            return items != null ? items.size() : 0;
        }
        return items != null ? items.size() : 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type from getItemViewType is matched to its layout and holder. An unknown type
        // falls back to a post row, so no case is left without a holder.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM:
                viewHolder =
                        new PostViewHolder(
                                LayoutInflater.from(activity).
                                        inflate(R.layout.tempitem_post, parent, false));
                break;
            case LOADING:
                viewHolder =
                        new LoadingViewHolder(LayoutInflater.from(activity).
                                inflate(R.layout.tempitem_loading, parent, false));
                break;
            case AD:
                viewHolder = new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tempitem_unified_recycler, parent, false));
                break;
            case AD_CODE:
                viewHolder = new AdCardViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.tempitem_native_ad, parent, false));
                break;
            case SMALL_BANNER_AD:
                viewHolder =
                        new BannerAdViewHolder(
                                LayoutInflater.from(activity).
                                        inflate(R.layout.templayout_banner_recycler, parent, false));
                break;
            default:
                viewHolder =
                        new PostViewHolder(
                                LayoutInflater.from(activity).
                                        inflate(R.layout.tempitem_post, parent, false));
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every post element must be a Post, or the cast throws ClassCastException.
        if (holder instanceof PostViewHolder) {
            // feedType 1 takes the else branch: delete shown, more hidden, no double-tap zoom and
            // no report menu. Every other value binds the public-feed row below.
            if (feedType != 1) {
                // feedItem is effectively final and captured by every listener below, so each
                // listener acts on the post bound at this time.
                Post feedItem = (Post) items.get(position);
                final PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.fullNameText.setText(feedItem.getFullName());
                // Feed rows never show delete. The more (report) button is hidden
                // only when the signed-in user wrote the post.
                postViewHolder.deleteButton.setVisibility(View.GONE);
                // Read once per bind and captured by the report menu below. A login that happens
                // after binding is seen by the report action only after the row is bound again.
                UserDetail currentUser = helper.getLastUserDetail();
                if (currentUser != null) {
                    if (currentUser.uid.equalsIgnoreCase(feedItem.getUserId())) {
                        postViewHolder.moreButton.setVisibility(View.GONE);
                    } else {
                        postViewHolder.moreButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    postViewHolder.moreButton.setVisibility(View.VISIBLE);
                }
                // A null description and an empty one both hide the view, so a recycled row does
                // not keep showing its earlier post's text.
                if (feedItem.getPostDescription() != null && !feedItem.getPostDescription().equalsIgnoreCase("")) {
                    postViewHolder.descriptionText.setVisibility(View.VISIBLE);
                    postViewHolder.descriptionText.setText(feedItem.getPostDescription());
                } else {
                    postViewHolder.descriptionText.setVisibility(View.GONE);
                }

                // The count must be a decimal string within int range, because parseInt runs here
                // with no try around it. Null or "0" hides the count, while "1500" shows
                // formatCount(1500) followed by " likes".
                if (feedItem.getPostLikeCount() != null && Integer.parseInt(feedItem.getPostLikeCount()) > 0) {
                    postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                    String likes = AppHelper.formatCount(Long.parseLong(feedItem.getPostLikeCount()));
                    postViewHolder.likeCountText.setText(likes + " likes");
                } else {
                    postViewHolder.likeCountText.setVisibility(View.GONE);
                }
                // 0 means not liked, and any other value shows the liked icon.
                if (feedItem.getLiked() == 0) {
                    postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                } else {
                    postViewHolder.likeButton.setImageResource(R.drawable.liked);
                }
                // The spinner is shown before each load, and only when there is one. Both Picasso
                // callbacks hide it, whether the load succeeds or falls back to the error image.
                postViewHolder.imageProgress.setVisibility(feedItem.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (feedItem.getPostImage() != null) {
                    // Zoomy adds pinch zoom to the post image. Its double tap sends the same
                    // "like" reaction as the like button but without the early icon flip, so the
                    // icon changes only when the reply arrives.
                    new Zoomy.Builder(activity).target(postViewHolder.postImage).enableImmersiveMode(false).doubleTapListener(new DoubleTapListener() {
                        @Override
                        public void onDoubleTap(View view) {
                            UserDetail userDetail = helper.getLastUserDetail();
                            if (userDetail != null) {
                                sendReaction(feedItem, postViewHolder, userDetail, "like");
                            } else {
                                helper.showToast(activity.getString(R.string.please_login_first));
                            }
                        }
                    }).animateZooming(true).register();
                    // noFade shows the image without a fade-in, and the error drawable replaces it
                    // when the download fails. Either way one of the two callbacks hides the
                    // spinner.
                    Picasso.get().load(AppConstants.postImageBaseUrl + feedItem.getPostImage()).noFade().error(R.drawable.tempno_image_available).into(postViewHolder.postImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            postViewHolder.imageProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            postViewHolder.imageProgress.setVisibility(View.GONE);
                        }
                    });
                }
                if (feedItem.getUserImage() != null) {
                    try {
                        // resize(50, 50) decodes the avatar at 50x50 pixels. An exception thrown
                        // while the request is built falls back to the default avatar drawn by
                        // Glide, while a failed download shows the error drawable instead.
                        Picasso.get().load(feedItem.getUserImage()).resize(50, 50).error(R.drawable.tempno_image_available).into(postViewHolder.userImage);
                    } catch (Exception e) {
                        Glide.with(activity).load(R.drawable.tempuser_pro).into(postViewHolder.userImage);
                    }
                }
                postViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at click time, unlike currentUser above, so a login made after
                        // binding takes effect here at once.
                        UserDetail userDetail = helper.getLastUserDetail();
                        if (userDetail != null) {
                            // The icon flips right away from the post's liked flag. The server
                            // reply in sendReaction then sets the final icon and count.
                            if (feedItem.getLiked() == 0) {
                                postViewHolder.likeButton.setImageResource(R.drawable.liked);
                            } else {
                                postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                            }
                            sendReaction(feedItem, postViewHolder, userDetail, "like");
                        } else {
                            helper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });
                postViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user is checked at click time. The progress dialog opened next is
                        // closed on each Glide outcome below: success, a write or share error, and
                        // a load failure.
                        UserDetail userDetail = helper.getLastUserDetail();
                        if (userDetail != null) {
                            helper.showProgressDialog(activity.getString(R.string.please_wait));
                            // The image is decoded at a 720x1280 target size and written as a PNG
                            // to the external cache directory. It is then shared as a content URI
                            // with the share text and app link.
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(getImageUrl(feedItem.getPostImage()))
                                    .into(new SimpleTarget<Bitmap>(720, 1280) {
                                        @Override
                                        public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                            try {
                                                // The cache file is named after the post's image, so
                                                // sharing the same post again overwrites the earlier
                                                // file.
                                                File imageFile = new File(activity.getExternalCacheDir(), feedItem.getPostImage());
                                                FileOutputStream outputStream = new FileOutputStream(imageFile);
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                                outputStream.flush();
                                                outputStream.close();
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image) + " " + activity.getString(R.string.app_link));
                                                // The authority must match a FileProvider declared
                                                // for this package that can serve the external
                                                // cache. Otherwise getUriForFile throws, and the
                                                // catch shows the generic error.
                                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile));
                                                // Grants the chosen app read access to the content
                                                // URI; without it, the receiving app could not open
                                                // the image.
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setType("image/png");
                                                activity.startActivity(Intent.createChooser(intent, "Share image via"));
                                                // Dismissed after startActivity returns, by which
                                                // time the chooser has already been launched.
                                                helper.dismissProgressDialog();
                                            } catch (Exception e) {
                                                helper.dismissProgressDialog();
                                                helper.showToast(activity.getString(R.string.something_went_wrong));
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            // Covers a bad URL or a network error. The progress
                                            // dialog is closed before the toast, so it does not
                                            // stay on screen.
                                            super.onLoadFailed(errorDrawable);
                                            helper.dismissProgressDialog();
                                            helper.showToast(activity.getString(R.string.something_went_wrong));
                                        }
                                    });
                        } else {
                            helper.showToast(activity.getString(R.string.please_login_first));
                            helper.dismissProgressDialog();
                        }
                    }
                });
                postViewHolder.dateText.setText(feedItem.getPostDate());
                postViewHolder.tryItText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The prompt formats the post's app name into message_try_it. "Yes" opens
                        // the post's getImageAppUrl with ACTION_VIEW, and "no" only closes the
                        // prompt.
                        builder.setMessage(activity.getString(R.string.message_try_it, feedItem.getAppName()))
                                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Any failure here, such as a null URL or no app to open
                                        // it, is caught and shows the generic error.
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(feedItem.getImageAppUrl()));
                                            activity.startActivity(i);
                                        } catch (Exception e) {
                                            helper.showToast(activity.getString(R.string.something_went_wrong));
                                        }
                                    }
                                }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dismiss is null-checked and wrapped in a try, so closing the
                                // prompt cannot throw out of this handler.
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
                postViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is anchored to the more button and filled from menu_post_popup
                        // each time the button is clicked.
                        PopupMenu popup = new PopupMenu(activity, postViewHolder.moreButton);
                        popup.inflate(R.menu.menu_post_popup);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @SuppressLint("NonConstantResourceId")
                            public boolean onMenuItemClick(MenuItem item) {
                                // Only menuReport is handled. The listener returns false for it
                                // and for every other item, so the click is not marked consumed.
                                switch (item.getItemId()) {
                                    case R.id.menuReport:
                                        // Uses the user captured at bind time, and a null user
                                        // shows please_login_first instead of the dialog.
                                        if (currentUser != null) {
                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            // Not cancelable, so the back key and outside taps
                                            // don't close it. Only iv_cancel or a completed report
                                            // closes it.
                                            dialog.setCancelable(false);
                                            dialog.setContentView(R.layout.tempdialog_report);
                                            final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
                                            final LinearLayout linearReason = dialog.findViewById(R.id.linearReason);
                                            final EditText editTextReason = dialog.findViewById(R.id.editTextReason);
                                            final Button buttonReport = dialog.findViewById(R.id.buttonReport);
                                            ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
                                            iv_cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (dialog.isShowing())
                                                        dialog.cancel();
                                                }
                                            });
                                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                    // The free-text reason field shows only while
                                                    // "other" is checked and hides again when another
                                                    // reason is picked.
                                                    linearReason.setVisibility(checkedId == R.id.radioOther ? View.VISIBLE : View.GONE);
                                                }
                                            });
                                            buttonReport.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int selectedId = radioGroup.getCheckedRadioButtonId();
                                                    RadioButton radioButton =
                                                            dialog.findViewById(selectedId);
                                                    // getCheckedRadioButtonId returns View.NO_ID when nothing
                                                    // is checked, so the user is asked to pick a reason.
                                                    // radioButton is only used after this check.
                                                    if (selectedId != View.NO_ID) {
                                                        // With "other" checked, a non-blank typed reason is
                                                        // sent; if it is blank, the radio button's own label
                                                        // is sent instead. Any other choice sends that
                                                        // button's label, trimmed.
                                                        if (selectedId == R.id.radioOther) {
                                                            String reason = editTextReason.getText().toString().trim();
                                                            if (AppHelper.isNotEmptyString(reason)) {
                                                                // When the reporter wrote the post, the typed reason
                                                                // is replaced by the remove_post_now text, which is
                                                                // shown as a toast and is also what gets sent.
                                                                if (currentUser.uid.equalsIgnoreCase(feedItem.getUserId())) {
                                                                    reason = activity.getString(R.string.remove_post_now);
                                                                    helper.showToast(reason);
                                                                }
                                                                // Hides the keyboard the reason field may have
                                                                // opened, before the dialog goes away.
                                                                helper.hideKeyboard(view);
                                                                dialog.dismiss();
                                                                // The report dialog is closed before reportPost
                                                                // opens the progress dialog, so the two don't
                                                                // overlap.
                                                                reportPost(feedItem.getPostId(), reason, currentUser.uid, activity.getString(R.string.app_name));
                                                            } else {
                                                                if (dialog.isShowing())
                                                                    dialog.cancel();
                                                                reportPost(feedItem.getPostId(), radioButton.getText().toString().trim(), currentUser.uid, activity.getString(R.string.app_name));
                                                            }
                                                        } else {
                                                            if (dialog.isShowing())
                                                                dialog.cancel();
                                                            reportPost(feedItem.getPostId(), radioButton.getText().toString().trim(), currentUser.uid, activity.getString(R.string.app_name));
                                                        }
                                                    } else {
                                                        helper.showToast(activity.getString(R.string.provide_report_reason));
                                                    }
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            helper.showToast(activity.getString(R.string.please_login_first));
                                        }
                                        break;
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
            } else {
                // Owner view: binds the same text, count, icon and avatar as the feed branch. The
                // post image load here is wrapped in a try that falls back to the no-image
                // drawable through Glide.
                Post postModel = (Post) items.get(position);
                final PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.fullNameText.setText(postModel.getFullName());
                postViewHolder.deleteButton.setVisibility(View.VISIBLE);
                postViewHolder.moreButton.setVisibility(View.GONE);
                if (postModel.getPostDescription() != null && !postModel.getPostDescription().equalsIgnoreCase("")) {
                    postViewHolder.descriptionText.setVisibility(View.VISIBLE);
                    postViewHolder.descriptionText.setText(postModel.getPostDescription());
                } else {
                    postViewHolder.descriptionText.setVisibility(View.GONE);
                }

                if (postModel.getPostLikeCount() != null && Integer.parseInt(postModel.getPostLikeCount()) > 0) {
                    postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                    String likes = AppHelper.formatCount(Long.parseLong(postModel.getPostLikeCount()));
                    postViewHolder.likeCountText.setText(likes + " likes");
                } else {
                    postViewHolder.likeCountText.setVisibility(View.GONE);
                }
                if (postModel.getLiked() == 0) {
                    postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                } else {
                    postViewHolder.likeButton.setImageResource(R.drawable.liked);
                }
                postViewHolder.imageProgress.setVisibility(postModel.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (postModel.getPostImage() != null) {
                    try {
                        Picasso.get().load(AppConstants.postImageBaseUrl + postModel.getPostImage()).noFade().error(R.drawable.tempno_image_available).into(postViewHolder.postImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                postViewHolder.imageProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                postViewHolder.imageProgress.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        // Runs only when building the Picasso request throws. A failed download is
                        // handled by the error drawable and onError instead.
                        Glide.with(activity).load(R.drawable.tempno_image_available).into(postViewHolder.postImage);
                    }
                }
                if (postModel.getUserImage() != null) {
                    try {
                        Picasso.get().load(postModel.getUserImage()).resize(50, 50).error(R.drawable.tempno_image_available).into(postViewHolder.userImage);
                    } catch (Exception e) {
                        Glide.with(activity).load(R.drawable.tempuser_pro).into(postViewHolder.userImage);
                    }
                }
                postViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail userDetail = helper.getLastUserDetail();
                        if (userDetail != null) {
                            // Flips the icon at once from the post's liked flag. sendReaction's
                            // reply then sets the final icon and count.
                            if (postModel.getLiked() == 0) {
                                postViewHolder.likeButton.setImageResource(R.drawable.liked);
                            } else {
                                postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                            }
                            sendReaction(postModel, postViewHolder, userDetail, "like");
                        } else {
                            helper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });
                postViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetail userDetail = helper.getLastUserDetail();
                        if (userDetail != null) {
                            helper.showProgressDialog(activity.getString(R.string.please_wait));
                            // Same share flow as the feed branch: the image is decoded at
                            // 720x1280, written as a PNG to the external cache and shared through
                            // the FileProvider URI.
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(getImageUrl(postModel.getPostImage()))
                                    .into(new SimpleTarget<Bitmap>(720, 1280) {
                                        @Override
                                        public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                            try {
                                                // Overwrites any earlier share of the same image
                                                // name.
                                                File imageFile = new File(activity.getExternalCacheDir(), postModel.getPostImage());
                                                FileOutputStream outputStream = new FileOutputStream(imageFile);
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                                outputStream.flush();
                                                outputStream.close();
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image) + " " + activity.getString(R.string.app_link));
                                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile));
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setType("image/png");
                                                activity.startActivity(Intent.createChooser(intent, "Share image via"));
                                                helper.dismissProgressDialog();
                                            } catch (Exception e) {
                                                helper.dismissProgressDialog();
                                                helper.showToast(activity.getString(R.string.something_went_wrong));
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            helper.dismissProgressDialog();
                                            helper.showToast(activity.getString(R.string.something_went_wrong));
                                        }
                                    });
                        } else {
                            helper.showToast(activity.getString(R.string.please_login_first));
                        }
                    }
                });
                postViewHolder.dateText.setText(postModel.getPostDate());
                postViewHolder.tryItText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Same "try it" prompt as the feed branch, opening the post's app URL with
                        // ACTION_VIEW, and any failure shows the generic error.
                        builder.setMessage(activity.getString(R.string.message_try_it, postModel.getAppName()))
                                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(postModel.getImageAppUrl()));
                                            activity.startActivity(i);
                                        } catch (Exception e) {
                                            helper.showToast(activity.getString(R.string.something_went_wrong));
                                        }
                                    }
                                }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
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
        } else if (holder instanceof NativeAdViewHolder) {
            // getItemViewType gives AD only for UnifiedNativeAd elements, so this cast holds for
            // every holder created from that type.
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
            UnifiedNativeAdView adView = ((NativeAdViewHolder) holder).getAdView();
            bindNativeAd(nativeAd, adView);
        } else if (holder instanceof BannerAdViewHolder) {
            // The ad mode is read from the helper on each bind. Only modeOne and defaultMode load
            // a Google banner; other modes leave the banner view as it was inflated.
            int appAdCode = helper.getAdCode();
            if (appAdCode == AppConstants.modeOne || appAdCode == AppConstants.defaultMode) {
                BannerAdViewHolder adViewHolder = (BannerAdViewHolder) holder;
                // A new request is built and loaded every time this row is bound, including when a
                // recycled banner row scrolls back into view.
                AdRequest request = new AdRequest.Builder().build();
                adViewHolder.googleAdView.loadAd(request);
                // The listener is set after loadAd, and each override only calls the superclass,
                // so ad events change nothing in this adapter.
                adViewHolder.googleAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes only from the object at that position. A UnifiedNativeAd gives a
        // native ad row and the AppConstants.bannerAdItem entry gives a banner row. A null
        // entry gives the loading row, and anything else is treated as a post.
        Object recyclerViewItem = items.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return AD;
        } else if (recyclerViewItem == AppConstants.bannerAdItem) {
            return SMALL_BANNER_AD;
        } else if (recyclerViewItem == null) {
            return LOADING;
        }
        return ITEM;
    }

    /**
     * Both reply branches do the same thing. They show the server message, or the generic error
     * when the body (an HTTP error reply) or the message is null, and then dismiss the progress
     * dialog.
     */
    class ReportCallback implements Callback<StatusResponse> {
        /**
         * When built in reportPost this is the enclosing adapter, so feedAdapter.helper is the
         * same object as the helper used in onResponse.
         */
        final PostAdapter2 feedAdapter;

        ReportCallback(PostAdapter2 feedAdapter) {
            this.feedAdapter = feedAdapter;
        }

        @Override
        public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {
            // The code is checked for null before equalsIgnoreCase, so a body without a code takes
            // the else branch instead of throwing.
            if (response.body() != null && Objects.requireNonNull(response.body()).getResponseCode() != null && Objects.requireNonNull(response.body()).getResponseCode().equalsIgnoreCase("1")) {
                if (Objects.requireNonNull(response.body()).getResponseMsg() == null) {
                    helper.showToast(activity.getString(R.string.something_went_wrong));
                } else {
                    helper.showToast(Objects.requireNonNull(response.body()).getResponseMsg());
                }
            } else {
                if (response.body() == null || Objects.requireNonNull(response.body()).getResponseMsg() == null) {
                    helper.showToast(activity.getString(R.string.something_went_wrong));
                } else {
                    helper.showToast(Objects.requireNonNull(response.body()).getResponseMsg());
                }
            }
            // Dismissed after the toast in every reply case, including HTTP error replies with no
            // body.
            helper.dismissProgressDialog();
        }

        @Override
        public void onFailure(@NonNull Call<StatusResponse> call, @NonNull Throwable t) {
            // A network or conversion failure closes the progress dialog and then shows the
            // generic error.
            feedAdapter.helper.dismissProgressDialog();
            feedAdapter.helper.showToast(feedAdapter.activity.getString(R.string.something_went_wrong));
        }
    }

    /**
     * Looks up each post-row view once per inflated tempitem_post layout, so binds only set
     * content. likeAnimView and unlikeAnimView are the overlays that sendReaction animates.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage, postImage, deleteButton, likeButton, shareButton, moreButton, likeAnimView, unlikeAnimView;
        TextView dateText, fullNameText, likeCountText, tryItText;
        ExpandableTextView descriptionText;
        ProgressBar imageProgress;

        public PostViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.iv_user_image);
            postImage = view.findViewById(R.id.iv_post_image);
            deleteButton = view.findViewById(R.id.iv_delete);
            likeButton = view.findViewById(R.id.iv_like);
            shareButton = view.findViewById(R.id.iv_share);
            fullNameText = view.findViewById(R.id.tv_full_name);
            dateText = view.findViewById(R.id.tv_date);
            descriptionText = view.findViewById(R.id.tv_description);
            likeCountText = view.findViewById(R.id.tv_like_count);
            imageProgress = view.findViewById(R.id.pb_image_loading);
            tryItText = view.findViewById(R.id.tv_try_it);
            likeAnimView = view.findViewById(R.id.imageViewLikeAnim);
            unlikeAnimView = view.findViewById(R.id.imageViewUnLikeAnim);
            moreButton = view.findViewById(R.id.imageViewMore);
        }
    }

    /**
     * Holds only the spinner of the tempitem_loading layout; binding makes it indeterminate.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView once, at creation. bindNativeAd
     * relies on this when it casts getHeadlineView, getCallToActionView and getIconView.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        NativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_unified_view);
            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }

    /**
     * Looks up the title, call-to-action button, ad-choices container and sponsored label of the
     * tempitem_native_ad layout once per inflated view.
     */
    private static class AdCardViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout adChoicesContainer;
        TextView sponsoredLabel;
        TextView titleText;
        Button ctaButton;

        AdCardViewHolder(View view) {
            super(view);
            rootView = view;
            titleText = view.findViewById(R.id.tvAdTitle);
            ctaButton = view.findViewById(R.id.btnCTA);
            adChoicesContainer = rootView.findViewById(R.id.adChoicesContainer);
            sponsoredLabel = rootView.findViewById(R.id.sponsored_label);
        }
    }

    /**
     * Holds the views of the templayout_banner_recycler layout. onBindViewHolder loads a Google
     * banner into googleAdView when the ad mode allows it.
     */
    public class BannerAdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout facebookContainer;
        private AdView googleAdView;

        public BannerAdViewHolder(View view) {
            super(view);
            facebookContainer = view.findViewById(R.id.linearFacebook);
            googleAdView = view.findViewById(R.id.googleAdView);
        }
    }
}
