/*
 * Retrofit endpoints for remote search and the search database download. getSearchApi and
 * getSearchBufferedApi in TWXRetrofitBase choose the logger and cache for them.
 */
package com.allalin.articlelibrary.data.retrofit.base

import com.allalin.articlelibrary.data.retrofit.model.SearchModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * Remote search and the search database, under the same <server>/reader/3/ base.
 */
interface TWXSearchService {

    @GET("search")
    fun search(
        @Query("app_key") projectId: String?,
        @Query("q") q: String?,
        @Query("device_type") deviceType: String?
    ): Call<SearchModel>

    /**
     * The raw body is streamed, so the caller reads and closes it.
     */
    @Streaming
    @GET("search-database")
    fun downloadSearchDb(@Query("app_key") projectId: String?, @QueryMap parameters: Map<String, String?>?): Call<ResponseBody>
}
