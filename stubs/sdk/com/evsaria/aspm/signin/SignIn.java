/*
 * Stand-in for a sign-in service (the code names none): a name prompt. The name's account id is
 * sent to the backend's login, and the user it answers is stored as the UserDetail.
 */
package com.evsaria.aspm.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evsaria.aspm.R;
import com.evsaria.aspm.callbacks.DoneListener;
import com.evsaria.aspm.model.UserData;
import com.evsaria.aspm.model.UserResponse;
import com.evsaria.aspm.utils.AppHelper;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tempdbmodel.UserDetail;

public class SignIn {

    /** Asks for a name and signs in; the listener runs once the UserDetail is stored. */
    public static void show(final Activity activity, final DoneListener listener) {
        final EditText nameText = new EditText(activity);
        nameText.setHint(R.string.your_name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.login)
                .setView(nameText)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameText.getText().toString().trim();
                        if (!name.isEmpty())
                            login(activity, name, listener);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void login(final Activity activity, String name, final DoneListener listener) {
        final AppHelper helper = new AppHelper(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("full_name", name);
        // The service's account id; one name is one account.
        params.put("social_id", "standin-" + name.toLowerCase(Locale.US));
        params.put("login_type", "standin");
        helper.apiService.login(AppHelper.appSignature, params).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserData user = response.body() == null ? null : response.body().getUserData();
                if (user == null) {
                    helper.showToast(activity.getString(R.string.something_went_wrong));
                    return;
                }
                new UserDetail(user.getUid(), user.getSocialId()).save();
                listener.onDone();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                helper.showToast(activity.getString(R.string.something_went_wrong));
            }
        });
    }
}
