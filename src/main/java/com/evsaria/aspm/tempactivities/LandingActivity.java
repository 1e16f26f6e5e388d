package com.evsaria.aspm.tempactivities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.R;
import com.evsaria.aspm.config.AppConstants;
import com.evsaria.aspm.feed.ExitAppAdapter;
import com.evsaria.aspm.model.AppItem;
import com.evsaria.aspm.model.PhotoEditorList;
import com.evsaria.aspm.more.CustomListAdapter;
import com.evsaria.aspm.more.Movie;
import com.evsaria.aspm.utils.AppHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen, opened by SplashActivity.
 */
public class LandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempactivity_landing);
        findViewById(R.id.btn_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandingActivity.this, PostActivity.class));
            }
        });
        showMoreApps();
    }

    // More apps and the exit dialog

    /**
     * The apps of the last list from the server; the more apps list shows them as Movie rows.
     */
    private final List<AppItem> appItems = new ArrayList<>();
    private final List<Movie> movieItems = new ArrayList<>();
    private CustomListAdapter moreAppsAdapter;

    /**
     * Shows the stored app list at once and, when online, fetches the list again and stores its
     * JSON under closeAppJsonKey, so the last list shows offline.
     */
    private void showMoreApps() {
        ListView listView = findViewById(R.id.lv_more_apps);
        moreAppsAdapter = new CustomListAdapter(this, movieItems);
        listView.setAdapter(moreAppsAdapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(movieItems.get(position).getappurl()))));

        final SharedPreferences prefs = getSharedPreferences(AppConstants.closeAppJsonKey, MODE_PRIVATE);
        setApps(new Gson().fromJson(prefs.getString(AppConstants.closeAppJsonKey, "{}"), PhotoEditorList.class));

        AppHelper helper = new AppHelper(this);
        if (helper.isNetworkConnected() && AppHelper.isNotEmptyString(AppHelper.appSignature))
            helper.apiService.getAppList(AppHelper.appSignature).enqueue(new Callback<PhotoEditorList>() {
                @Override
                public void onResponse(Call<PhotoEditorList> call, Response<PhotoEditorList> response) {
                    if (response.isSuccessful() && response.body().getItems() != null) {
                        prefs.edit().putString(AppConstants.closeAppJsonKey, new Gson().toJson(response.body())).apply();
                        setApps(response.body());
                    }
                }

                @Override
                public void onFailure(Call<PhotoEditorList> call, Throwable t) {

                }
            });
    }

    /**
     * Puts the list's apps in the more apps list; a list without apps changes nothing.
     */
    private void setApps(PhotoEditorList list) {
        if (list.getItems() == null)
            return;
        appItems.clear();
        movieItems.clear();
        for (AppItem item : list.getItems()) {
            appItems.add(item);
            movieItems.add(new Movie(item.getAppName(), item.getImage(), item.getLink()));
        }
        moreAppsAdapter.notifyDataSetChanged();
    }

    /**
     * Back asks before leaving: the dialog lists the apps and offers exit or stay.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tempdialog_exit_app);

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_exit_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ExitAppAdapter(this, appItems));

        dialog.findViewById(R.id.btn_stay).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.btn_exit).setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * "My work": the saved images, in FoldActivity.
     */
    public void openMyWork(View view) {
        startActivity(new Intent(this, FoldActivity.class));
    }

    // Pick a photo

    private static final int pickPhotoRequestCode = 1;

    /**
     * "Pick a photo": the gallery; the picked photo opens the suit editor.
     */
    public void pickPhoto(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), pickPhotoRequestCode);
    }

    /**
     * The picked photo's file path goes to First_activity as "filePath".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickPhotoRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String filePath = AppHelper.getFilePath(this, data.getData());
            if (filePath == null) {
                new AppHelper(this).showToast(getString(R.string.image_invalid));
                return;
            }
            startActivity(new Intent(this, First_activity.class).putExtra("filePath", filePath));
        }
    }
}
