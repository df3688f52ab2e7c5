/*
 * Declares the in-game REST endpoints for game state, dice, moves, giving up, surrender, rating
 * matchmaking and in-game chat. Most methods return Retrofit Call objects that the caller must
 * execute or enqueue. ResponseBody results are handed back raw and unparsed. The String, Integer
 * and array results rely on the configured converter.
 */
package org.zalvario.games.backgammon.web.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.model.StatusResponse;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.rest.model.GameState;
import org.zalvario.games.backgammon.rest.model.RatingWinType;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestGameService {

    /**
     * The literal "?new" in the path is sent as a fixed query string on every call.
     */
    @GET("game/wintype?new")
    Call<String> requestWinType();

    @GET("game/state")
    Call<GameState> requestState(@Query("turn") int turn);

    @GET("game/diceroll")
    Call<Integer> requestDice();

    @GET("game/dicesroll")
    Call<int[]> requestDices();

    /**
     * Here moves and turn travel in the form body, while guid is added to the URL as a query
     * parameter.
     */
    @FormUrlEncoded
    @POST("game/move")
    Call<ResponseBody> sendMove(@Field("moves") String moves,
                                @Field("turn") int turn,
                                @Query("guid") String guid);

    /**
     * Both integers are appended to the URL as query values named turn and wintype.
     */
    @GET("game/giveup")
    Call<ResponseBody> giveUp(@Query("turn") int turn,
                              @Query("wintype") int winType);

    @GET("game/exit")
    Call<ResponseBody> requestExit(@Query("guid") String guid);

    /*
    Surrender
     */

    @GET("game/surrender/accept")
    Call<ResponseBody> surrenderAccept();

    /**
     * The integer is passed through unchanged as the dontask query parameter.
     */
    @GET("game/surrender/reject")
    Call<ResponseBody> surrenderReject(@Query("dontask") int dontAsk);

    /*
    Rating game
     */

    @GET("game/rating/join")
    Call<ResponseBody> joinRating();

    @GET("game/rating/find")
    Call<StatusResponse> startFindRatingGame();

    @GET("game/rating/status")
    Call<StatusResponse> ratingStatus();

    /**
     * Returns an RxJava Observable, unlike the other rating methods, so it needs the RxJava call
     * adapter.
     */
    @GET("game/rating/unregister")
    Observable<ResponseBody> cancelFindRatingGame();

    @GET("game/status")
    Call<RatingWinType[]> getStatus();

    /*
    Chat
     */

    @FormUrlEncoded
    @POST("game/chat/add")
    Call<ResponseBody> sendMessage(@Field("message") String message);

    /**
     * The index is sent as a query parameter, and the reply is parsed into a ChatMessage array.
     */
    @GET("game/chat/get")
    Call<ChatMessage[]> getMessages(@Query("index") int index);

}
