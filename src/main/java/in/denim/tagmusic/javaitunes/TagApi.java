/*
 * Queries a music search web service and fetches cover art. A Builder collects the term, limit,
 * callback and a chosen result. search builds Retrofit with TagResponseAdapter for decoding and an
 * OkHttp client that appends media=music. It then enqueues the request asynchronously and reports
 * to the SearchCallback. fetchArtwork instead downloads the 600px artwork of the stored result
 * synchronously.
 */
package in.denim.tagmusic.javaitunes;

import android.util.Log;

import com.squareup.moshi.Moshi;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class TagApi {
    private SearchCallback callback;
    private Call<SearchResponse> call;
    /**
     * An int, so an unset limit is 0; it is boxed and always sent as the limit query parameter.
     */
    private int limit;
    private String term;
    /**
     * Read only by fetchArtwork; search does not use it.
     */
    private TagResult result;

    private TagApi(Builder builder) {
        this.term = builder.term;
        this.limit = builder.limit;
        this.callback = builder.callback;
        this.result = builder.result;
    }

    /**
     * Returns the builder unbuilt so search can build its own client from it.
     */
    private OkHttpClient.Builder createClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Adds media=music to the url of every request
        client.addInterceptor(new Interceptor() {

            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // Rebuilds the request URL with media=music added after term and limit.
                HttpUrl url = request.url().newBuilder()
                        .addQueryParameter("media", "music")
                        .build();
                Log.d("TagApi", "Final url: " + url);
                return chain.proceed(request.newBuilder()
                        .url(url)
                        .build());
            }
        });
        return client;
    }

    /**
     * Each call builds a new Moshi, Retrofit and client, and stores the enqueued call in the call
     * field.
     */
    public void search() {
        // An empty term reports onFailure at once, on the calling thread, without any network
        // request.
        if (term.isEmpty()) {
            Log.e("TagApi", "Search term cannot be empty");
            callback.onFailure();
        } else {
            Moshi moshi = new Moshi.Builder().add(SearchResponse.class, new TagResponseAdapter()).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itunes.base_url", "https://itunes.apple.com/"))
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .client(createClient().build())
                    .build();
            TagService tagService = retrofit.create(TagService.class);
            call = tagService.searchTag(term, limit);
            call.enqueue(new Callback<SearchResponse>() {
                @Override
                public void onResponse(Call<SearchResponse> call,
                                       Response<SearchResponse> response) {
                    // A non-2xx status counts as failure; only a 2xx body is decoded and passed on
                    // as its track list.
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body().getTracks());
                    } else {
                        Log.e("TagApi", "Response is unsuccessful");
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<SearchResponse> call, Throwable t) {
                    Log.e("TagApi", "Failed to search tag", t);
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Blocks until the response arrives, so it must not run on the main thread. The caller owns
     * the returned Response and must close it. It uses a plain client, so no media parameter is
     * added, and it needs setResult to have been called.
     */
    public okhttp3.Response fetchArtwork() throws IOException {
        Request request = new Request.Builder()
                .url(result.getArtworkUrl600())
                .build();
        OkHttpClient client = new OkHttpClient();
        return client.newCall(request).execute();
    }

    public static final class Builder {
        private SearchCallback callback;
        private int limit;
        private String term;
        private TagResult result;

        public Builder() {
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setCallback(SearchCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setResult(TagResult result) {
            this.result = result;
            return this;
        }

        public Builder setTerm(String term) {
            this.term = term;
            return this;
        }

        public TagApi build() {
            return new TagApi(this);
        }
    }
}
