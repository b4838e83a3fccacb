/*
 * Tests the music-folder view. Its top list shows folders that hold library songs, and each folder
 * has a song list with a row popup for sharing and deleting. The tests also delete a
 * multi-selection and check how SongTagEvents are handled at both levels. The popup helper here
 * taps the popup window's list view instead of going through a PopupMenu, and
 * BatchTagServiceTest.act drives the delete action on rows 0 and 1.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.service.BatchTagServiceTest;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicFolderFragmentTest {

    /** Picks an item of the row's popup menu (details, rename, share, delete), as a tap does. */
    private void popup(Library lib, RecyclerView rv, int item) {
        lib.row(rv, 1).findViewById(R.id.overflow).performClick();
        Start.idle();
        // The popup window's content is followed down through first children until the ListView
        // holding the items is reached.
        View list = shadowOf(lib.app).getLatestPopupWindow().getContentView();
        while (!(list instanceof ListView)) list = ((ViewGroup) list).getChildAt(0);
        ((ListView) list).performItemClick(((ListView) list).getChildAt(item), item, item);
        Start.idle();
    }

    @Test
    public void listsLibraryFoldersThenSongsWithPopupsAndBack() throws Exception {
        Library lib = new Library().launch();
        RecyclerView rv = lib.open(R.id.nav_music_folders, R.id.rv_music_folders, 1);
        // One row: the folder name Music and its path, taken from the first sample file's parent.
        assertEquals("[Music, " + lib.files.get(0).getParent() + "]", lib.texts(rv));
        lib.row(rv, 0).performClick();
        // Inside the folder, four songs are listed.
        assertEquals(4, lib.rows(R.id.rv_music_folders, 4).getAdapter().getItemCount());
        View song = lib.row(rv, 0);
        rv.getAdapter().notifyDataSetChanged();
        song.performClick(); // while the list changes the row has no position: nothing opens
        assertNull(shadowOf(lib.app).getNextStartedActivity());
        lib.rows(R.id.rv_music_folders, 4);

        popup(lib, rv, 2);
        // Popup item 2 starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(lib.app).getNextStartedActivity().getAction());
        popup(lib, rv, 3);
        lib.confirm(null);
        // Popup item 3 asks to delete, and confirming removes the second sample file.
        assertFalse(lib.files.get(1).exists());
        // Sizes are stripped so that only names are compared.
        assertEquals("[harbour_song.mp3, night_drive.mp3, untitled_track.mp3]", lib.texts(rv).replaceAll(", [0-9.]+ MB", ""));

        lib.activity.onBackPressed();
        // Back returns to the single-folder list.
        assertEquals("[Music, " + lib.files.get(0).getParent() + "]", lib.texts(lib.rows(R.id.rv_music_folders, 1)));
    }

    @Test
    public void deletingSeveralSelectedSongsLeavesTheOthers() throws Exception {
        Library lib = new Library().launch();
        BatchTagServiceTest.act(lib.activity, R.id.nav_music_folders, R.id.rv_music_folders, R.id.action_delete, 0, 1);
        // Confirming deletes the two selected songs and leaves the other two.
        lib.confirm(null);
        assertEquals("[night_drive.mp3, untitled_track.mp3]",
                lib.texts(lib.rows(R.id.rv_music_folders, 2)).replaceAll(", [0-9.]+ MB", ""));
    }

    @Test
    public void tagEventsLeaveTheFolderListAndKeepEveryAudioFileOfTheOpenFolder() throws Exception {
        Library lib = new Library().launch();
        // An empty .flac file is created on disk only after the samples were installed, yet it
        // must still appear in the open folder.
        new File(lib.files.get(0).getParentFile(), "live.flac").createNewFile();
        RecyclerView rv = lib.open(R.id.nav_music_folders, R.id.rv_music_folders, 1);
        EventBus.getDefault().postSticky(new SongTagEvent(2, 1));
        // A sticky SongTagEvent posted while the folder list is shown must be consumed, so none
        // stays sticky.
        assertNull(EventBus.getDefault().getStickyEvent(SongTagEvent.class)); // handled to its end
        lib.row(rv, 0).performClick();
        // Five rows: the four samples plus live.flac.
        lib.rows(R.id.rv_music_folders, 5);
        // A plain tag event while the folder is open must leave all five rows in place.
        EventBus.getDefault().post(new SongTagEvent(2, 1));
        lib.rows(R.id.rv_music_folders, 5); // live.flac is still listed
    }
}
