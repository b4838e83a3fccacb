/*
 * Exercises the file browser on external storage. Before launching, setUp adds three folders (one
 * of them hidden) and three files beside the sample library, so listings mix folders, non-audio
 * files and dot-names. The tests cover ordering and the hidden-folder setting, loading embedded
 * art and keeping it across rebinds, a click made while the data changes, deleting a song, and
 * Back climbing folders until the activity finishes.
 */
package in.denim.tagmusic.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import in.denim.tagmusic.R;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    private Library lib;

    @Before
    public void setUp() throws Exception {
        lib = new Library();
        File root = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"abc", "Zed", ".hidden"}) new File(root, name).mkdirs();
        for (String name : new String[]{"notes.txt", "LOUD.MP3", "bmp3"}) new File(root, name).createNewFile();
        lib.launch();
    }

    @Test
    public void listsFoldersInStringOrderThenAudioNamesAndHiddenPerSetting() throws Exception {
        // Expected: the .. entry, then folders in plain string order (uppercase sorts before
        // lowercase, so Zed comes before abc), then bmp3 with its 0.00 MB size; notes.txt and
        // LOUD.MP3 are not listed.
        assertEquals("[.., Music, Zed, abc, bmp3, 0.00 MB]", lib.texts(lib.open(R.id.nav_folders, R.id.rv_folders, 5)));
        PreferenceManager.getDefaultSharedPreferences(lib.app).edit()
                .putBoolean(lib.app.getString(R.string.key_hidden_folder), true).commit();
        // With hidden folders switched on, .hidden joins the list and the count rises to six.
        assertEquals("[.., .hidden, Music, Zed, abc, bmp3, 0.00 MB]", lib.texts(lib.open(R.id.nav_folders, R.id.rv_folders, 6)));
    }

    @Test
    public void opensFolderWithEmbeddedArtSongTapAndDeleteAndBackGoesUp() throws Exception {
        AudioFile audio = AudioFileIO.read(lib.files.get(0));
        // Embeds coastline.png as artwork in the first sample file so its row has art to load.
        audio.getTagOrCreateAndSetDefault().setField(ArtworkFactory.createArtworkFromFile(new File("stubs/catalog/coastline.png")));
        audio.commit();
        RecyclerView rv = lib.open(R.id.nav_folders, R.id.rv_folders, 5);
        // Row 1 is Music, and clicking it enters the folder that holds the sample songs.
        lib.row(rv, 1).performClick();
        // Only a prefix is compared because file sizes follow the names.
        assertEquals("[.., harbour_song.mp3, 0.", lib.texts(lib.rows(R.id.rv_folders, 5)).substring(0, 25));
        ImageView art = lib.row(rv, 1).findViewById(R.id.iv_album_art);
        // Polls up to 100 times at 50 ms, about 5 seconds, and idles the main looper on each pass
        // so the art result can be delivered.
        for (int i = 0; i < 100 && !(art.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(art.getDrawable() instanceof BitmapDrawable);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(1);
        rv.getAdapter().onBindViewHolder(holder, 2); // recycled for a song without art: a load starts
        rv.getAdapter().onBindViewHolder(holder, 1); // and back to the song whose art is cached
        Drawable shown = art.getDrawable();
        // Waits for the load started by the rebind to finish, giving a late result every chance to
        // replace the image; the drawable must still be the same object.
        AsyncTask<?, ?, ?> load = ((FolderFragment.FileAdapter) rv.getAdapter()).getAlbumArtTask();
        while (load.getStatus() != AsyncTask.Status.FINISHED) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(shown, art.getDrawable());
        View song = lib.row(rv, 2);
        rv.getAdapter().notifyDataSetChanged();
        song.performClick(); // while the list changes the row has no position: nothing opens
        assertNull(shadowOf(lib.app).getNextStartedActivity());
        // Waiting for five rows again lets the change settle, so the next click has a position.
        lib.rows(R.id.rv_folders, 5);
        lib.row(rv, 2).performClick();
        assertEquals(".ui.activity.SongEditorActivity", lib.started());
        lib.popup(rv, 2, R.id.action_delete);
        lib.confirm(null);
        // The second sample file is the one deleted, and the folder drops to four rows.
        assertFalse(lib.files.get(1).exists());
        lib.rows(R.id.rv_folders, 4);
        // Back returns to the parent folder with its five rows.
        lib.activity.onBackPressed();
        lib.rows(R.id.rv_folders, 5);
    }

    @Test
    public void backClimbsToTheFileSystemRootThenLeaves() throws Exception {
        File top = Environment.getExternalStorageDirectory();
        while (!top.getParent().equals(File.separator)) top = top.getParentFile();
        PreferenceManager.getDefaultSharedPreferences(lib.app).edit()
                .putString(lib.app.getString(R.string.key_def_file_path), top.getPath()).commit();
        lib.open(R.id.nav_folders, R.id.rv_folders, -1);
        lib.activity.onBackPressed();
        // The root listing is rebuilt here with the rule the browser is expected to follow:
        // folders only, with dot-names left out.
        String[] dirs = new File(File.separator).list((dir, name) -> new File(dir, name).isDirectory() && !name.startsWith("."));
        lib.rows(R.id.rv_folders, dirs.length);
        // From the root, two more Back presses must end with the activity finishing.
        lib.activity.onBackPressed();
        lib.activity.onBackPressed();
        assertTrue(lib.activity.isFinishing());
    }
}
