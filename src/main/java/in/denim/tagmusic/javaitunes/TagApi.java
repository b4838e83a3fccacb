package in.denim.tagmusic.javaitunes;

import android.util.Log;

import com.squareup.moshi.m;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.s;
import okhttp3.t;
import okhttp3.w;
import okhttp3.z;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class TagApi {
    private SearchCallback callback;
    private Call<SearchResponse> call;
    private int limit;
    private String term;
    private TagResult result;

    private TagApi(Builder builder) {
        this.term = builder.term;
        this.limit = builder.limit;
        this.callback = builder.callback;
        this.result = builder.result;
    }

    private w.a_2 createClient() {
        w.a_2 client = new w.a_2();
        // Adds media=music to the url of every request
        client.a(new t() {

            @Override
            public ab a(t.a_2 chain) throws IOException {
                z request = chain.a();
                s url = request.a().n()
                        .a("media", "music")
                        .c();
                Log.d("TagApi", "Final url: " + url);
                return chain.a(request.e()
                        .a(url)
                        .a());
            }
        });
        return client;
    }

    /**
     * A non-null term is required. An empty one fails at once, with no request made. The limit is
     * sent as set, and is 0 if the builder never set it.
     */
    public void search() {
        if (term.isEmpty()) {
            Log.e("TagApi", "Search term cannot be empty");
            callback.onFailure();
        } else {
            m moshi = new m.a_2().a(SearchResponse.class, new TagResponseAdapter()).a();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://itunes.apple.com/")
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .client(createClient().a())
                    .build();
            TagService tagService = retrofit.create(TagService.class);
            call = tagService.searchTag(term, limit);
            // Retrofit runs these callbacks on its callback executor, which is the main thread on
            // Android.
            call.enqueue(new Callback<SearchResponse>() {
                @Override
                public void onResponse(Call<SearchResponse> call,
                                       Response<SearchResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful reply is turned into a SearchResponse by
                        // TagResponseAdapter. Without a "results" array the list is empty.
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
     * Blocks until the download ends, so it must run off the main thread. A result with an artwork
     * url is required, and the 600x600 variant is fetched.
     */
    public ab fetchArtwork() throws IOException {
        z request = new z.a_2()
                .a(result.getArtworkUrl600())
                .a();
        w client = new w();
        return client.a(request).b();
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
