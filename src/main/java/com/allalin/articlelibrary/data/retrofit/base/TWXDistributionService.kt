/*
 * Retrofit description of the distribution endpoints, resolved against the base URL that
 * TWXRetrofitBase builds. GET calls carry the app key and shared values as query parameters, and
 * POST calls send them as form fields. Answers are parsed with Gson, except the ResponseBody
 * answers, which come back raw; the resources answer is also streamed.
 */
package com.allalin.articlelibrary.data.retrofit.base

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * The publisher's distribution API under <server>/reader/3/. The paths, parameters and answers are
 * listed at the top of the stand-in server (stubs/server/java/stubs/server/PublisherServer.java).
 */
interface TWXDistributionService {

    /**
     * with_relations is sent as a number, and the body is read straight into
     * TWXProjectWithRelations.
     */
    @GET("application")
    fun application(
        @Query("app_key") projectId: String?,
        @QueryMap parameters: Map<String, String?>,
        @Query("token") entitlementsToken: String?,
        @Query("with_relations") withRelations: Int
    ): Call<TWXProjectWithRelations>

    @Streaming
    @GET("resources")
    fun resources(@Query("app_key") projectId: String?, @QueryMap parameters: Map<String, String?>?): Call<ResponseBody>

    @GET("download-uri")
    fun uriForDownload(
        @Query("app_key") projectId: String?,
        @Query("item_id") contentItemId: String?,
        @QueryMap parameters: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("register-push-token")
    fun registerPushToken(
        @FieldMap parameters: Map<String, String?>,
        @Field("push_token") token: String?,
        @Field("app_key") appKey: String?,
        @Field("project_id") projectId: String?
    ): Call<RegisterModel>

    @FormUrlEncoded
    @POST("register-test-device")
    fun registerTestDevice(@FieldMap parameters: Map<String, String?>, @Field("app_key") appKey: String?): Call<RegisterModel>

    /**
     * The answer is Void, so only the status code tells the caller whether the report was
     * accepted.
     */
    @FormUrlEncoded
    @POST("report-a-problem")
    fun reportAProblem(
        @FieldMap parameters: Map<String, String?>,
        @Field("to") supportEmail: String?,
        @Field("email") email: String?,
        @Field("message") reportText: String?,
        @Field("log") log: String?,
        @Field("include_log") includeLog: String?,
        @Field("ticket_id") ticketId: String?,
        @Field("subject") subject: String?
    ): Call<Void>

    @FormUrlEncoded
    @POST("purchase")
    fun purchase(
        @FieldMap parameters: Map<String, String?>,
        @Field("purchases") purchases: String?,
        @Field("app_key") appKey: String?,
        @Field("project_id") projectId: String?
    ): Call<Void>
}
