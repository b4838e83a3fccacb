/*
 * Shared helper for the library screen tests. The constructor installs the files under
 * stubs/samples through MediaScanner.installDevice and keeps the returned list in files. launch
 * then starts the main activity, which the drawer and view helpers need. Each action helper ends
 * with Start.idle so the UI has caught up before the caller asserts, and rows polls the adapter
 * count for lists that fill in over time.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import in.denim.tagmusic.R;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The seeded sample library and the launcher's drawer, as the library screen tests use them. */
public class Library {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<File> files;
    /**
     * Stays null until launch is called.
     */
    public Activity activity;

    public Library() throws Exception {
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    public Library launch() throws Exception {
        activity = Start.launch(app);
        return this;
    }

    /** Picks a drawer entry and waits until the list shows the given number of rows (-1: any). */
    public RecyclerView open(int navItem, int list, int rows) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        return rows(list, rows);
    }

    public RecyclerView rows(int list, int rows) throws Exception {
        Start.idle();
        RecyclerView rv = activity.findViewById(list);
        // Waits up to 200 passes of 50 ms (10 seconds) and idles the main looper on each pass
        // until the adapter reaches the count; a negative count skips both the wait and the check.
        for (int i = 0; i < 200 && rows >= 0 && rv.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (rows >= 0) assertEquals(rows, rv.getAdapter().getItemCount());
        return rv;
    }

    public View row(RecyclerView rv, int position) {
        // Throws NullPointerException when the position has no laid-out holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public void popup(RecyclerView rv, int position, int item) {
        row(rv, position).findViewById(R.id.overflow).performClick();
        // The popup is taken as the latest one shown, and its listener is called directly with the
        // chosen item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Start.idle();
    }

    /** Types the input (if any) into the latest dialog and presses its positive button. */
    public void confirm(String input) {
        // Expects the latest dialog to be a MaterialDialog, and one with an input field whenever
        // input is given.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (input != null) dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Start.idle();
    }

    public void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        Start.idle();
    }

    public String texts(View view) {
        return Start.visibleTexts(view).toString();
    }

    public String started() {
        // Consumes the next started-activity intent and returns its short class name, for example
        // .ui.activity.SongEditorActivity.
        return shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
    }

    public List<String> column(Uri uri, String column, String order) {
        List<String> values = new ArrayList<>();
        // Values come back in the given sort order, and the cursor is closed after they are read.
        Cursor c = app.getContentResolver().query(uri, new String[]{column}, null, null, order);
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }
}
