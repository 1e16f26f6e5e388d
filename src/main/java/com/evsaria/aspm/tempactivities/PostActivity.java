package com.evsaria.aspm.tempactivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.R;
import com.evsaria.aspm.callbacks.DoneListener;
import com.evsaria.aspm.callbacks.FinishedListener;
import com.evsaria.aspm.callbacks.ResetListener;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.feed.PostAdapter;
import com.evsaria.aspm.feed.PostAdapter2;
import com.evsaria.aspm.model.KeyValue;
import com.evsaria.aspm.model.Post;
import com.evsaria.aspm.model.PostResponse;
import com.evsaria.aspm.signin.SignIn;
import com.evsaria.aspm.utils.AppHelper;
import com.evsaria.aspm.utils.HttpPoster;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tempdbmodel.UserDetail;

/**
 * The post activity: the public feed (PostAdapter2) and the signed-in user's own posts
 * (PostAdapter, list type 1), each paged from the backend on its own RecyclerView. A new post is
 * an image picked in FoldActivity ("from" = "Post") and uploaded with HttpPoster.
 */
public class PostActivity extends AppCompatActivity {

    private static final int pickPostRequestCode = 102;

    AppHelper helper;
    PostPages feed, myPosts;
    RecyclerView feedList, myPostList;
    Button feedButton, myPostsButton, loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempactivity_post);
        helper = new AppHelper(this);
        // Post images are file names in the backend's output folder (its "output" setting).
        AppConstants.postImageBaseUrl = AppConstants.baseUrl + AppConstants.outputDirSuffix.substring(1);

        feedList = findViewById(R.id.rv_feed);
        feedList.setLayoutManager(new LinearLayoutManager(this));
        feed = new PostPages(false);
        final PostAdapter2 feedAdapter = new PostAdapter2(2, this, feed.items, feedList);
        feedAdapter.setLoadMoreListener(feed);
        feed.adapter = feedAdapter;
        feed.unlock = new DoneListener() {
            @Override
            public void onDone() {
                feedAdapter.resetLoading();
            }
        };
        feedList.setAdapter(feedAdapter);

        myPostList = findViewById(R.id.rv_my_posts);
        myPostList.setLayoutManager(new LinearLayoutManager(this));
        myPosts = new PostPages(true);
        final PostAdapter myPostAdapter = new PostAdapter(1, this, myPosts.items, myPostList);
        myPostAdapter.setLoadMoreListener(myPosts);
        myPosts.adapter = myPostAdapter;
        myPosts.unlock = new DoneListener() {
            @Override
            public void onDone() {
                myPostAdapter.resetLoadMore();
            }
        };
        myPostList.setAdapter(myPostAdapter);
        // A deleted post leaves the public feed too.
        PostAdapter.setPostRemovedListener(new FinishedListener() {
            @Override
            public void onFinished() {
                feed.reload();
            }
        });

        feedButton = findViewById(R.id.btn_tab_feed);
        myPostsButton = findViewById(R.id.btn_my_posts);
        loginButton = findViewById(R.id.btn_login);
        feedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showList(false);
            }
        });
        myPostsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.getLastUserDetail() == null) {
                    helper.showToast(getString(R.string.please_login_first));
                    return;
                }
                showList(true);
                if (myPosts.page == 0)
                    myPosts.reload();
            }
        });
        findViewById(R.id.btn_new_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.getLastUserDetail() == null) {
                    helper.showToast(getString(R.string.please_login_first));
                    return;
                }
                Intent intent = new Intent(PostActivity.this, FoldActivity.class);
                intent.putExtra("from", "Post");
                startActivityForResult(intent, pickPostRequestCode);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignIn.show(PostActivity.this, new DoneListener() {
                    @Override
                    public void onDone() {
                        loginButton.setVisibility(View.GONE);
                        // The feed is asked again for this user's liked flags.
                        feed.reload();
                    }
                });
            }
        });
        loginButton.setVisibility(helper.getLastUserDetail() == null ? View.VISIBLE : View.GONE);
        feed.reload();
    }

    private void showList(boolean mine) {
        feedList.setVisibility(mine ? View.GONE : View.VISIBLE);
        myPostList.setVisibility(mine ? View.VISIBLE : View.GONE);
        feedButton.setEnabled(mine);
        myPostsButton.setEnabled(!mine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickPostRequestCode && resultCode == RESULT_OK && data != null)
            uploadPost(data.getStringExtra("filePath"));
    }

    /**
     * Sends the file, Base64 encoded, in the AppConstants.fileToUploadKey field. The backend makes
     * the post and answers its image link under AppConstants.fileLinkKey; no link means it failed.
     */
    private void uploadPost(final String filePath) {
        final UserDetail userDetail = helper.getLastUserDetail();
        helper.showProgressDialog(getString(R.string.please_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try (InputStream in = new FileInputStream(filePath)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; )
                        bytes.write(buffer, 0, n);
                    ArrayList<KeyValue> params = new ArrayList<>();
                    params.add(new KeyValue(AppConstants.fileToUploadKey, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
                    params.add(new KeyValue("user_id", userDetail.uid));
                    params.add(new KeyValue("social_id", userDetail.social_id));
                    params.add(new KeyValue(AppConstants.appNameKey, getString(R.string.app_name)));
                    answer = new HttpPoster().postFormJson(AppConstants.baseUrl + "upload", params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String link = answer == null ? "" : answer.optString(AppConstants.fileLinkKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        helper.dismissProgressDialog();
                        if (AppHelper.isNotEmptyString(link)) {
                            helper.showToast(getString(R.string.post_uploaded));
                            feed.reload();
                            myPosts.reload();
                        } else {
                            helper.showToast(getString(R.string.something_went_wrong));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * One paged list. The adapter's scroll listener calls onReset near the end; a null element is
     * the loading row while a page is asked for. An empty page ends the list and keeps the
     * adapter's trigger locked; otherwise unlock re-arms it.
     */
    class PostPages implements ResetListener {
        final boolean mine;
        final List<Object> items = new ArrayList<>();
        RecyclerView.Adapter<?> adapter;
        DoneListener unlock;
        int page, generation;
        boolean loading, ended;

        PostPages(boolean mine) {
            this.mine = mine;
        }

        void reload() {
            items.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            ended = false;
            loading = false;
            generation++;
            unlock.onDone();
            onReset();
        }

        @Override
        public void onReset() {
            if (loading || ended)
                return;
            if (!helper.isNetworkConnected()) {
                helper.showToast(getString(R.string.no_internet));
                return;
            }
            loading = true;
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            HashMap<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(page + 1));
            UserDetail userDetail = helper.getLastUserDetail();
            if (userDetail != null) {
                params.put("user_id", userDetail.uid);
                params.put("social_id", userDetail.social_id);
            }
            final int asked = generation;
            final Call<PostResponse> request = mine
                    ? helper.apiService.getUserPosts(AppHelper.appSignature, params)
                    : helper.apiService.getPosts(AppHelper.appSignature, params);
            request.enqueue(new Callback<PostResponse>() {
                @Override
                public void onResponse(Call<PostResponse> call, Response<PostResponse> response) {
                    // An answer asked for before a reload is dropped.
                    if (asked != generation)
                        return;
                    List<Post> posts = response.body() == null ? null : response.body().getPosts();
                    endLoading();
                    if (posts == null || posts.isEmpty()) {
                        ended = true;
                        return;
                    }
                    page++;
                    items.addAll(posts);
                    adapter.notifyItemRangeInserted(items.size() - posts.size(), posts.size());
                    unlock.onDone();
                }

                @Override
                public void onFailure(Call<PostResponse> call, Throwable t) {
                    if (asked != generation)
                        return;
                    endLoading();
                    helper.showToast(getString(R.string.something_went_wrong));
                    unlock.onDone();
                }
            });
        }

        /** Takes the loading row away. */
        private void endLoading() {
            loading = false;
            int last = items.size() - 1;
            if (last >= 0 && items.get(last) == null) {
                items.remove(last);
                adapter.notifyItemRemoved(last);
            }
        }
    }
}
