package in.denim.tagmusic.javaitunes;

import com.squareup.moshi.f;
import com.squareup.moshi.h;
import com.squareup.moshi.j;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Read-only adapter: only the "results" array becomes TagResult objects, and everything else in
 * the reply is passed over.
 */
class TagResponseAdapter extends f<SearchResponse> {

    /**
     * Only the eight listed keys reach the builder. A key missing from the reply leaves that field
     * null.
     */
    private TagResult readTrack(h reader) throws IOException {
        TagResult.Builder builder = new TagResult.Builder();
        reader.d();
        while (reader.f()) {
            String token = reader.h();
            switch (token) {
                case "trackName":
                    builder.setTitle(reader.i());
                    break;
                case "artistName":
                    builder.setArtist(reader.i());
                    break;
                case "collectionName":
                    builder.setAlbum(reader.i());
                    break;
                case "primaryGenreName":
                    builder.setGenre(reader.i());
                    break;
                // Keeps the first four characters, e.g. "2014-05-26T07:00:00Z" becomes "2014". A
                // value shorter than four characters throws StringIndexOutOfBoundsException.
                case "releaseDate":
                    String date = reader.i();
                    builder.setYear(date.substring(0, 4));
                    break;
                case "trackNumber":
                    builder.setTrackNumber(reader.i());
                    break;
                case "discNumber":
                    builder.setDiscNumber(reader.i());
                    break;
                // The 60px url is kept because the larger sizes in TagResult are made by rewriting
                // it.
                case "artworkUrl60":
                    builder.setArtworkUrl(reader.i());
                    break;
                default:
                    reader.o();
                    break;
            }
        }
        reader.e();
        return builder.build();
    }

    @Override
    public SearchResponse a(h reader) throws IOException {
        return readResponse(reader);
    }

    @Override
    public void a(j writer, SearchResponse value) throws IOException {
        // Serializing a SearchResponse with this adapter always throws.
        throw new UnsupportedOperationException("Method not implemented");
    }

    public SearchResponse readResponse(h reader) throws IOException {
        ArrayList<TagResult> tracks = new ArrayList<>();
        reader.d();
        while (reader.f()) {
            String token = reader.h();
            if (token.equals("results")) {
                reader.b();
                while (reader.f()) {
                    tracks.add(readTrack(reader));
                }
                reader.c();
            } else {
                reader.o();
            }
        }
        reader.e();
        return new SearchResponse(tracks);
    }

}
