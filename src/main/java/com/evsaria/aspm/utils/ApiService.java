package com.evsaria.aspm.utils;

import com.evsaria.aspm.model.AdListResponse;
import com.evsaria.aspm.model.AdResponse;
import com.evsaria.aspm.model.PhotoEditorList;
import com.evsaria.aspm.model.PostResponse;
import com.evsaria.aspm.model.StatusResponse;
import com.evsaria.aspm.model.UserResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The backend's calls. Every request carries the app's signature in the "signature" header.
 */
public interface ApiService {

    @GET("ad")
    Call<AdResponse> GetAdData(@Header("signature") String signature);

    @FormUrlEncoded
    @POST("ads")
    Call<AdListResponse> getAdData(@Header("signature") String signature, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("likes")
    Call<StatusResponse> AddRemoveLikes(@Header("signature") String signature, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("posts/delete")
    Call<StatusResponse> DeletePost(@Header("signature") String signature, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("reports")
    Call<StatusResponse> addReportedPost(@Header("signature") String signature, @FieldMap Map<String, String> params);

    @GET("apps")
    Call<PhotoEditorList> getAppList(@Header("signature") String signature);

    /** One page of the public feed ("page" from 1), with the liked flags of "user_id". */
    @FormUrlEncoded
    @POST("posts")
    Call<PostResponse> getPosts(@Header("signature") String signature, @FieldMap Map<String, String> params);

    /** One page of the posts of "user_id". */
    @FormUrlEncoded
    @POST("posts/user")
    Call<PostResponse> getUserPosts(@Header("signature") String signature, @FieldMap Map<String, String> params);

    /** Signs in the user of "social_id", creating the account on the first call. */
    @FormUrlEncoded
    @POST("users")
    Call<UserResponse> login(@Header("signature") String signature, @FieldMap Map<String, String> params);
}
