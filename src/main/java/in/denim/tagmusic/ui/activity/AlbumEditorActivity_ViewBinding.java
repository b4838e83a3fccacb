/*
 * Links AlbumEditorActivity's layout to its fields, click handlers and text handlers. The
 * coordinator layout and the song list are looked up as optional and may be left null. The
 * toolbar, album art image, five tag text fields and done button are required, and a missing one
 * throws during construction. Each text field gets a TextWatcher whose afterTextChanged passes the
 * current text to that field's activity method, and the other two callbacks do nothing. The art
 * image and the done button get debouncing click listeners. unbind uses the stored views and
 * watchers to detach everything, and it throws if called twice.
 */
package in.denim.tagmusic.ui.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class AlbumEditorActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses null to recognise a second call.
     */
    private AlbumEditorActivity target;

    private View viewAlbumArt;

    private View viewAlbum;

    /**
     * Kept so unbind can remove the same watcher instance, since removeTextChangedListener needs
     * the object that was added.
     */
    private TextWatcher albumTextWatcher;

    private View viewAlbumArtist;

    private TextWatcher albumArtistTextWatcher;

    private View viewArtist;

    private TextWatcher artistTextWatcher;

    private View viewYear;

    private TextWatcher yearTextWatcher;

    private View viewGenre;

    private TextWatcher genreTextWatcher;

    private View viewDone;

    public AlbumEditorActivity_ViewBinding(final AlbumEditorActivity target, View source) {
        this.target = target;

        View view;
        // Optional lookup returns null when the inflated layout has no such id, so activity code
        // must check this field before using it.
        target.coordinatorLayout = Utils.findOptionalViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // This one view is both a field and a click target. castView throws if the view found
        // under this id is not an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_album_art, "field 'ivAlbumArt' and method 'showUpdateAlbumArtDialog'");
        target.ivAlbumArt = Utils.castView(view, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
        viewAlbumArt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showUpdateAlbumArtDialog();
            }
        });
        view = Utils.findRequiredView(source, R.id.et_album, "field 'etAlbum' and method 'onAlbumChanged'");
        target.etAlbum = Utils.castView(view, R.id.et_album, "field 'etAlbum'", EditText.class);
        viewAlbum = view;
        // afterTextChanged also fires when code calls setText on this field after binding, so
        // pre-filling the field in the activity triggers onAlbumChanged as well as user typing.
        albumTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // castParam passes the Editable on as the CharSequence that onAlbumChanged takes,
                // and Editable implements CharSequence.
                target.onAlbumChanged(Utils.<CharSequence>castParam(s, "afterTextChanged", 0, "onAlbumChanged", 0, CharSequence.class));
            }
        };
        ((TextView) view).addTextChangedListener(albumTextWatcher);
        view = Utils.findRequiredView(source, R.id.et_album_artist, "field 'etAlbumArtist' and method 'onAlbumArtistChanged'");
        // The field is typed as an auto-complete view. That type extends TextView, so the cast to
        // TextView used to attach the watcher holds.
        target.etAlbumArtist = Utils.castView(view, R.id.et_album_artist, "field 'etAlbumArtist'", AppCompatAutoCompleteTextView.class);
        viewAlbumArtist = view;
        albumArtistTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.onAlbumArtistChanged(Utils.<CharSequence>castParam(s, "afterTextChanged", 0, "onAlbumArtistChanged", 0, CharSequence.class));
            }
        };
        ((TextView) view).addTextChangedListener(albumArtistTextWatcher);
        view = Utils.findRequiredView(source, R.id.et_artist, "field 'etArtist' and method 'onArtistChanged'");
        target.etArtist = Utils.castView(view, R.id.et_artist, "field 'etArtist'", AppCompatAutoCompleteTextView.class);
        viewArtist = view;
        artistTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.onArtistChanged(Utils.<CharSequence>castParam(s, "afterTextChanged", 0, "onArtistChanged", 0, CharSequence.class));
            }
        };
        ((TextView) view).addTextChangedListener(artistTextWatcher);
        // The year field is bound like the others and passes its text on as a CharSequence, with
        // no numeric check here.
        view = Utils.findRequiredView(source, R.id.et_year, "field 'etYear' and method 'onYearChanged'");
        target.etYear = Utils.castView(view, R.id.et_year, "field 'etYear'", EditText.class);
        viewYear = view;
        yearTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.onYearChanged(Utils.<CharSequence>castParam(s, "afterTextChanged", 0, "onYearChanged", 0, CharSequence.class));
            }
        };
        ((TextView) view).addTextChangedListener(yearTextWatcher);
        view = Utils.findRequiredView(source, R.id.et_genre, "field 'etGenre' and method 'onGenreChanged'");
        target.etGenre = Utils.castView(view, R.id.et_genre, "field 'etGenre'", EditText.class);
        viewGenre = view;
        genreTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.onGenreChanged(Utils.<CharSequence>castParam(s, "afterTextChanged", 0, "onGenreChanged", 0, CharSequence.class));
            }
        };
        ((TextView) view).addTextChangedListener(genreTextWatcher);
        // Unlike the art click, this handler receives the clicked view, which is passed to
        // updateAlbumTags.
        view = Utils.findRequiredView(source, R.id.fab_done, "field 'fabDone' and method 'updateAlbumTags'");
        target.fabDone = Utils.castView(view, R.id.fab_done, "field 'fabDone'", FloatingActionButton.class);
        viewDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updateAlbumTags(v);
            }
        });
        // Optional like the coordinator layout, so this may be null where the layout has no song
        // list.
        target.rvAlbumSongs = Utils.findOptionalViewAsType(source, R.id.rv_album_songs, "field 'rvAlbumSongs'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AlbumEditorActivity target = this.target;
        // Guard against a repeated unbind, which would otherwise fail on the view fields already
        // set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All ten activity view fields are cleared, including the optional ones that may already
        // be null.
        target.coordinatorLayout = null;
        target.toolbar = null;
        target.ivAlbumArt = null;
        target.etAlbum = null;
        target.etAlbumArtist = null;
        target.etArtist = null;
        target.etYear = null;
        target.etGenre = null;
        target.fabDone = null;
        target.rvAlbumSongs = null;

        // Listeners are detached before the view references are dropped. For the text fields this
        // uses the stored watcher, and the watcher reference is cleared only after it has been
        // removed.
        viewAlbumArt.setOnClickListener(null);
        viewAlbumArt = null;
        ((TextView) viewAlbum).removeTextChangedListener(albumTextWatcher);
        albumTextWatcher = null;
        viewAlbum = null;
        ((TextView) viewAlbumArtist).removeTextChangedListener(albumArtistTextWatcher);
        albumArtistTextWatcher = null;
        viewAlbumArtist = null;
        ((TextView) viewArtist).removeTextChangedListener(artistTextWatcher);
        artistTextWatcher = null;
        viewArtist = null;
        ((TextView) viewYear).removeTextChangedListener(yearTextWatcher);
        yearTextWatcher = null;
        viewYear = null;
        ((TextView) viewGenre).removeTextChangedListener(genreTextWatcher);
        genreTextWatcher = null;
        viewGenre = null;
        viewDone.setOnClickListener(null);
        viewDone = null;
    }
}
