/*
 * Declares the Retrofit endpoints the backgammon client calls on its server. Email, Facebook-token
 * and Google-token logins and registration are form-encoded posts that also send device and app
 * details (os, uid, uid2, mac, account, info, lang, app version). Logins return a parsed
 * UserProfile, while registration and the small account actions return a raw ResponseBody for the
 * caller to read. Most methods return RxJava Observables that run only when subscribed; the avatar
 * upload and the top list return Retrofit Calls that the caller must execute or enqueue itself.
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * this interface.
 */
package org.zalvario.games.backgammon.web.service;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.rest.model.RatingHistory;
import org.zalvario.games.backgammon.rest.model.UserProfile;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebService {

    @FormUrlEncoded
    @POST("login")
    Observable<UserProfile> loginEmail(@Field("j_username") String email
            , @Field("j_password") String password
            , @Field("os") String os
            , @Field("uid") String uid
            , @Field("uid2") String uid2
            , @Field("mac") String mac
            , @Field("account") String account
            , @Field("info") String info
            , @Field("lang") String lang
            , @Field("app_version") String app_version
    );

    @FormUrlEncoded
    @POST("loginfb")
    Observable<UserProfile> loginWithFacebook(@Field("access_token") String access_token
            , @Field("os") String os
            , @Field("lang") String lang
            , @Field("app_version") String app_version
            , @Field("uid") String uid
            , @Field("uid2") String uid2
            , @Field("mac") String mac
            , @Field("account") String account
            , @Field("info") String info
    );

    @FormUrlEncoded
    @POST("logingl")
    Observable<UserProfile> loginWithGoogle(@Field("id_token") String id_token
            , @Field("os") String os
            , @Field("lang") String lang
            , @Field("app_version") String app_version
            , @Field("uid") String uid
            , @Field("uid2") String uid2
            , @Field("mac") String mac
            , @Field("account") String account
            , @Field("info") String info
    );


    @FormUrlEncoded
    @POST("registration")
    Observable<ResponseBody> signUp(@Field("login") String login
            , @Field("email") String email
            , @Field("password") String password
            , @Field("lang") String lang
            , @Field("os") String os
            , @Field("uid") String uid
            , @Field("uid2") String uid2
            , @Field("mac") String mac
            , @Field("account") String account
            , @Field("info") String info
            , @Field("app_version") String app_version
    );

    @Multipart
    @POST("images/add")
    Call<ResponseBody> uploadAvatar(@Part MultipartBody.Part file);

    @GET("rest/top")
    Call<TopListUser[]> getTopList(@Query("page") int pageNumber);

    @GET("rest/history")
    Observable<RatingHistory[]> getLastGames(@Query("username") String username);

    /**
     * Retrofit URL-encodes the username into this path segment.
     */
    @GET("rest/user/{username}")
    Observable<UserProfile> getUserProfile(@Path("username") String username);

    @GET("game/rating/reset")
    Observable<ResponseBody> resetRating();

    @GET("rest/chat/complain")
    Observable<ResponseBody> sendComplain(@Query("username") String complainedUserLogin);

    @GET("rest/changeusername")
    Observable<ResponseBody> setLogin(@Query("username") String login);
}
