/*
 * Retrofit endpoint: GET search relative to the base URL, with term and limit as query parameters.
 */
package in.denim.tagmusic.javaitunes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface TagService {
    @GET("search")
    Call<SearchResponse> searchTag(@Query("term") String term, @Query("limit") Integer limit);
}
