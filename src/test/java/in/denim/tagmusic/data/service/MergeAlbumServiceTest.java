/*
 * Checks an album merge end to end. The sample library is installed on the simulated device and
 * the pro flag is set. The albums screen's merge action then runs on list positions 0 and 1, with
 * a new album and album artist typed into its dialog. Finally the tags are read back from the
 * files and the media store is queried, to confirm the change reached both.
 */
package in.denim.tagmusic.data.service;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.util.ProUtils;
import standin.MediaScanner;
import standin.Start;

import static in.denim.tagmusic.data.service.BatchTagServiceTest.act;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.positive;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.tag;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MergeAlbumServiceTest {

    @Test
    public void mergeFromAlbumsRetagsEveryFileOfTheMergedAlbums() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<File> files = MediaScanner.installDevice(app, new File("stubs/samples"));
        // Set before the launch, so the screen starts with the flag already in place.
        ProUtils.setPro(app);
        act(Start.launch(app), R.id.nav_albums, R.id.rv_albums, R.id.action_merge, 0, 1);
        type(R.id.tv_album, "All");
        type(R.id.et_album_artist, "Many");
        positive();

        // The first three sample files belong to the merged albums. The fourth lies outside them,
        // and its tag read stays null.
        for (int i = 0; i < 3; i++) {
            assertEquals("All|Many", tag(files.get(i)).getFirst(FieldKey.ALBUM) + "|" + tag(files.get(i)).getFirst(FieldKey.ALBUM_ARTIST));
        }
        assertNull(tag(files.get(3)));
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album"}, "album='All'", null, null);
        // Three rows confirm that the media store was updated as well as the files.
        assertEquals(3, c.getCount());
        c.close();
    }
}
