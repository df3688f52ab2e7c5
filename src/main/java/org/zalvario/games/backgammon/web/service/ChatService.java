/*
 * Declares the global and private chat endpoints as a Retrofit interface, with each path resolved
 * against the base URL of the Retrofit instance that builds it. Methods returning Observable need
 * an RxJava call adapter registered, while Call methods run through execute or enqueue.
 */
package org.zalvario.games.backgammon.web.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.model.chat.ChatUserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatService {

    @GET("rest/chat/global/users")
    Observable<ChatUserInfo[]> getGlobalUsers();

    @GET("rest/chat/global/get")
    Call<ChatMessage[]> getFetchMessages(@Query("gindex") int gindex, @Query("pindex") int pindex);

    @GET("rest/chat/global/register")
    Observable<ResponseBody> globalRegister();

    @GET("rest/chat/global/unregister")
    Observable<ResponseBody> globalUnregister();

    /**
     * FormUrlEncoded makes each Field a form body entry, so the message text goes in the POST body
     * rather than the URL.
     */
    @FormUrlEncoded
    @POST("rest/chat/global/send")
    Observable<ResponseBody> globalSend(@Field("message") String message);

    @FormUrlEncoded
    @POST("rest/chat/private/send")
    Observable<ResponseBody> privateSend(@Field("user") String user, @Field("message") String message);
}
