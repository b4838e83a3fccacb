package in.denim.tagmusic.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.denim.tagmusic.R;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicFolderFragmentTest {

    /** Picks an item of the row's popup menu (details, rename, share, delete), as a tap does. */
    private void popup(Library lib, RecyclerView rv, int item) {
        lib.row(rv, 1).findViewById(R.id.overflow).performClick();
        Start.idle();
        View list = shadowOf(lib.app).getLatestPopupWindow().getContentView();
        while (!(list instanceof ListView)) list = ((ViewGroup) list).getChildAt(0);
        ((ListView) list).performItemClick(((ListView) list).getChildAt(item), item, item);
        Start.idle();
    }

    @Test
    public void listsLibraryFoldersThenSongsWithPopupsAndBack() throws Exception {
        Library lib = new Library().launch();
        RecyclerView rv = lib.open(R.id.nav_music_folders, R.id.rv_music_folders, 1);
        assertEquals("[Music, " + lib.files.get(0).getParent() + "]", lib.texts(rv));
        lib.row(rv, 0).performClick();
        assertEquals(4, lib.rows(R.id.rv_music_folders, 4).getAdapter().getItemCount());

        popup(lib, rv, 2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(lib.app).getNextStartedActivity().getAction());
        popup(lib, rv, 3);
        lib.confirm(null);
        assertFalse(lib.files.get(1).exists());
        assertEquals("[harbour_song.mp3, night_drive.mp3, untitled_track.mp3]", lib.texts(rv).replaceAll(", [0-9.]+ MB", ""));

        lib.activity.onBackPressed();
        assertEquals("[Music, " + lib.files.get(0).getParent() + "]", lib.texts(lib.rows(R.id.rv_music_folders, 1)));
    }
}
