/*
 * Declares custom room endpoints for creating, joining and listing rooms, mixing Call and
 * Observable return types.
 */
package org.zalvario.games.backgammon.web.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.rest.model.WebCustomRoom;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GameRoomWebService {

    @GET("rest/rooms/custom/create")
    Call<ResponseBody> createRoom(@Query("pass") String password);

    /**
     * The password and host are sent as query parameters, so they appear in the request URL.
     */
    @GET("rest/rooms/custom/join")
    Call<ResponseBody> joinRoom(@Query("pass") String password,  @Query("host") String host);


    @GET("rest/rooms/custom/rooms")
    Observable<WebCustomRoom[]> getCustomRooms();

}
