/*
 * Decodes a search response body into a SearchResponse by streaming with Moshi. readResponse walks
 * the top-level object and reads only the results array, turning each element into a TagResult
 * through readTrack. Every other key is skipped. Encoding is not supported, so the adapter only
 * reads.
 */
package in.denim.tagmusic.javaitunes;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

class TagResponseAdapter extends JsonAdapter<SearchResponse> {

    /**
     * Expects the reader to be at the start of one result object. Keys that are absent leave the
     * matching builder field null.
     */
    private TagResult readTrack(JsonReader reader) throws IOException {
        TagResult.Builder builder = new TagResult.Builder();
        reader.beginObject();
        while (reader.hasNext()) {
            String token = reader.nextName();
            switch (token) {
                case "trackName":
                    builder.setTitle(reader.nextString());
                    break;
                case "artistName":
                    builder.setArtist(reader.nextString());
                    break;
                case "collectionName":
                    builder.setAlbum(reader.nextString());
                    break;
                case "primaryGenreName":
                    builder.setGenre(reader.nextString());
                    break;
                case "releaseDate":
                    String date = reader.nextString();
                    // Keeps only the first four characters of the release value, the year at its
                    // start. A shorter string would throw.
                    builder.setYear(date.substring(0, 4));
                    break;
                case "trackNumber":
                    // Moshi's nextString also accepts JSON numbers and returns them as text, so
                    // numeric track and disc numbers are read this way.
                    builder.setTrackNumber(reader.nextString());
                    break;
                case "discNumber":
                    builder.setDiscNumber(reader.nextString());
                    break;
                // Only the 60px artwork URL is stored; TagResult derives larger sizes from it.
                case "artworkUrl60":
                    builder.setArtworkUrl(reader.nextString());
                    break;
                default:
                    // Skipping unknown values keeps the reader aligned on the next name.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override
    public SearchResponse fromJson(JsonReader reader) throws IOException {
        return readResponse(reader);
    }

    @Override
    public void toJson(JsonWriter writer, SearchResponse value) throws IOException {
        // Throws for any write; the adapter is registered only for decoding responses.
        throw new UnsupportedOperationException("Method not implemented");
    }

    public SearchResponse readResponse(JsonReader reader) throws IOException {
        ArrayList<TagResult> tracks = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String token = reader.nextName();
            if (token.equals("results")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    tracks.add(readTrack(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new SearchResponse(tracks);
    }

}
