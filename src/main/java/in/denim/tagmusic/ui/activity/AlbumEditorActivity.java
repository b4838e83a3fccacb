/*
 * Edits one album's tags and art. The fields are filled from the album passed in the launching
 * intent and from the first track's tag, and changes are written back through DataUpdater and
 * BatchTagService. Text watchers compare each field with its loaded value and set edit flags that
 * reveal the done button; updateAlbumTags reads and clears those flags, writes the changed values
 * and hands every field to the batch service before closing. New art comes from a bottom sheet of
 * sources, and downloads and tag updates report back through EventBus, which the activity hears
 * only between onResume and onPause. A Palette swatch from the loaded art can tint the background
 * and navigation bar in immersive mode.
 */
package in.denim.tagmusic.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.denim.lastfmandroid.AlbumCallback;
import in.denim.lastfmandroid.AlbumDownloader;
import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.AlbumData;
import in.denim.lastfmandroid.album.AlbumResults;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumDeleteEvent;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import in.denim.tagmusic.data.model.AlbumTagsUpdatedEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.task.FileDownloadTask;
import in.denim.tagmusic.data.service.BatchTagService;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.ui.epoxy.AlbumArtController;
import in.denim.tagmusic.ui.epoxy.AlbumSongController;
import in.denim.tagmusic.ui.widget.SquareImageView;
import in.denim.tagmusic.util.AlbumArtExtractor;
import in.denim.tagmusic.util.BuildUtils;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.TagUtils;
import in.denim.tagmusic.util.UiUtils;
import in.denim.tagmusic.util.ViewColorAnimator;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import timber.log.Timber;

/**
 * Editor screen for one album; it implements View.OnClickListener so the bottom sheet buttons
 * wired in showUpdateAlbumArtDialog all route to onClick.
 */
public class AlbumEditorActivity extends PrefsActivity implements View.OnClickListener {
    /**
     * Bound by ButterKnife.bind in onCreate, so none of these views can be used before that call.
     */
    @BindView(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.et_album) EditText etAlbum;
    @BindView(R.id.et_artist) AppCompatAutoCompleteTextView etArtist;
    @BindView(R.id.et_album_artist) AppCompatAutoCompleteTextView etAlbumArtist;
    @BindView(R.id.et_year) EditText etYear;
    @BindView(R.id.et_genre) EditText etGenre;
    @BindView(R.id.iv_album_art) ImageView ivAlbumArt;
    @BindView(R.id.rv_album_songs) RecyclerView rvAlbumSongs;
    @BindView(R.id.fab_done) FloatingActionButton fabDone;

    /**
     * Edit flags, each set by a text watcher when its field differs from the loaded value, and
     * read and cleared by updateAlbumTags. artistEdited is shared by the artist and album artist
     * fields.
     */
    private boolean albumEdited = false;
    private boolean artistEdited = false;
    private boolean yearEdited = false;
    private boolean genreEdited = false;

    /**
     * Album passed in the launching intent; the writes and lookups in this activity use its id or
     * title.
     */
    private Album album;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private AsyncTask downloadTask;
    /**
     * Created in populateFields only when the song list view is non-null; the sticky song event
     * handler reloads it.
     */
    private AlbumSongController songsAdapter;
    /**
     * Recreated each time the art is tapped; onClick cancels it before acting on the chosen
     * button.
     */
    private BottomSheetDialog artDialog;
    /**
     * Vector placeholders made in populateFields; the Picasso loads in this activity pick one by
     * the current theme.
     */
    private Drawable placeholderLight, placeholderDark;

    /**
     * Album artist and genre read from the first track's tag, or null when no tag was read. They
     * are the baselines the album artist and genre watchers compare against.
     */
    private String originalAlbumArtist;
    private String originalGenre;

    /**
     * Shared by the Picasso loads into the header art, so each newly loaded or failed image
     * retints the screen.
     */
    private Callback albumArtCallback = new Callback() {
        @Override public void onSuccess() {
            // Palette limited to three colors with one target chosen by the theme; generation runs
            // asynchronously and reports to the listener below.
            Palette.from(((BitmapDrawable) ivAlbumArt.getDrawable()).getBitmap())
                    .maximumColorCount(3)
                    .addTarget(ThemeUtil.isLightTheme() ?
                            Target.LIGHT_VIBRANT :
                            Target.DARK_VIBRANT)
                    .generate(new Palette.PaletteAsyncListener() {
                        @Override public void onGenerated(Palette palette) {
                            // Swatches are tried in a fixed order: light vibrant, dark vibrant,
                            // light muted, dark muted. The first present one is applied; if none
                            // is present the colors stay as they are.
                            Palette.Swatch swatch;
                            if ((swatch = palette.getLightVibrantSwatch()) != null) {
                                applySwatch(swatch);
                            } else if ((swatch = palette.getDarkVibrantSwatch()) != null) {
                                applySwatch(swatch);
                            } else if ((swatch = palette.getLightMutedSwatch()) != null) {
                                applySwatch(swatch);
                            } else if ((swatch = palette.getDarkMutedSwatch()) != null) {
                                applySwatch(swatch);
                            }
                        }
                    });
        }

        // When the art fails to load, the same preferences that allow tinting decide whether the
        // background returns to the theme's colorBackground and the navigation bar to black.
        @Override public void onError() {
            if (UiUtils.isImmersiveMode(ivAlbumArt.getContext())) {
                boolean dynamicBackground = preferences.getBoolean(getString(R.string.key_dynamic_background), false);
                boolean colorNavigationBar = preferences.getBoolean(getString(R.string.key_color_navigation_bar), false);

                if (dynamicBackground) {
                    if (coordinatorLayout != null)
                        coordinatorLayout.setBackgroundColor(UiUtils
                                .getThemeColor(ivAlbumArt.getContext(), android.R.attr.colorBackground));
                    // setNavigationBarColor exists only from Lollipop on, hence the version check.
                    if (colorNavigationBar && BuildUtils.isLollipop()) {
                        getWindow().setNavigationBarColor(ContextCompat
                                .getColor(ivAlbumArt.getContext(), android.R.color.black));
                    }
                }
            }
        }
    };

    /**
     * Starts the editor with the album as a parcel extra under the same key onCreate reads.
     * Lollipop and later use a scene transition; older versions use a slide animation that
     * onBackPressed mirrors.
     */
    public static void openEditor(Activity activity, Album album) {
        if (BuildUtils.isLollipop()) {
            openEditorWithTransition(activity, album);
        } else {
            Intent intent = new Intent(activity, AlbumEditorActivity.class);
            intent.putExtra("in.denim.tagmusic.ui.activity.ALBUM", album);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Tints only in immersive mode and only when the dynamic background preference is on; the
     * navigation bar also takes the swatch color when its own preference is set and the device
     * runs Lollipop or later.
     */
    private void applySwatch(Palette.Swatch swatch) {
        if (UiUtils.isImmersiveMode(this)) {
            boolean dynamicBackground = preferences.getBoolean(getString(R.string.key_dynamic_background), false);
            boolean colorNavigationBar = preferences.getBoolean(getString(R.string.key_color_navigation_bar), false);

            if (dynamicBackground) {
                ViewColorAnimator.fadeBackgroundColor(swatch.getRgb(), coordinatorLayout);
                if (colorNavigationBar && BuildUtils.isLollipop())
                    getWindow().setNavigationBarColor(swatch.getRgb());
            }
        }
    }

    /**
     * Used for an image picked from storage. The art is stored by album id first; only on success
     * is the image shown, the change posted as sticky events and the batch service started with
     * the path and album id for its album art action.
     */
    private void setAlbumArt(String filePath) {
        Answers.getInstance().logCustom(new CustomEvent("Album Art update"));
        if (DataUpdater.updateAlbumArt(this, album.getAlbumId(), filePath)) {
            Picasso.with(this)
                    .load(new File(filePath))
                    .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .into(ivAlbumArt, albumArtCallback);

            AlbumTagsUpdatedEvent albumTagsUpdatedEvent = new AlbumTagsUpdatedEvent(
                    1, album.getAlbumId());
            // Sticky, so subscribers that register later still receive it.
            EventBus.getDefault().postSticky(albumTagsUpdatedEvent);

            // While this activity is registered, this is also delivered to its own sticky TagEvent
            // handler below.
            EventBus.getDefault().postSticky(new SongTagEvent(2, 0));

            UiUtils.showSnackbar(etAlbum, getString(R.string.update_album_art_success));
            BatchTagService.start(
                    this,
                    new Intent().putExtra("in.denim.tagmusic.data.service.FILEPATH", filePath)
                            .putExtra("in.denim.tagmusic.data.service.ALBUM_ID", album.getAlbumId()),
                    "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART");
        } else {
            UiUtils.showSnackbar(etAlbum, getString(R.string.update_album_art_failed));
        }
    }

    /**
     * Looks up one album by name and artist, offers its art in a confirm dialog and downloads it
     * when accepted. onClick has already checked that both names are non-empty and passes
     * progressDialog, which each callback dismisses.
     */
    private void searchBestMatch(final String albumName, final String artistName, final Dialog progressDialog) {
        AlbumDownloader downloader = new AlbumDownloader.Builder()
                .setAlbum(albumName)
                .setArtist(artistName)
                .setListener(new AlbumCallback() {
                    @Override public void onSuccess(AlbumData data) {
                        progressDialog.dismiss();

                        // A null result is reported the same way as an error: no best match.
                        if (data == null) {
                            Snackbar.make(etAlbum, R.string.no_best_match,
                                    Snackbar.LENGTH_SHORT).show();
                        } else {
                            // Shadows the album field: from here on album is the online result,
                            // not the album being edited.
                            final in.denim.lastfmandroid.album.Album album =
                                    (in.denim.lastfmandroid.album.Album) data;
                            // The LARGE image is only the preview; the download itself uses the
                            // size from preferences, see downloadAlbumArt.
                            final String albumArt = album.getAlbumArt().getImageUrl(ImageSize.LARGE);

                            // An empty URL means the result has no art and is treated as no match.
                            if (albumArt.isEmpty()) {
                                Snackbar.make(etAlbum, getString(R.string.no_best_match),
                                        Snackbar.LENGTH_SHORT).show();
                            } else {
                                MaterialDialog d = new MaterialDialog.Builder(etAlbum.getContext())
                                        .title(R.string.set_album_art_title)
                                        .positiveText(R.string.set)
                                        .negativeText(android.R.string.cancel)
                                        .customView(R.layout.dialog_album_tags, false)
                                        .titleGravity(GravityEnum.CENTER)
                                        .buttonsGravity(GravityEnum.CENTER)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Downloads at the size chosen in preferences, not
                                                // at the preview size.
                                                downloadAlbumArt(album);
                                            }
                                        })
                                        .show();

                                // getCustomView can return null, so the preview is filled only
                                // when the view exists.
                                View dialogView = d.getCustomView();

                                if (dialogView != null) {
                                    // This local ivAlbumArt is the dialog's image view, so the
                                    // preview never replaces the editor's header art.
                                    ImageView ivAlbumArt = ButterKnife.findById(dialogView, R.id.iv_album_art);
                                    TextView tvAlbumName = ButterKnife.findById(dialogView, R.id.tv_album_name);
                                    TextView tvAlbumSecondaryTitle = ButterKnife.findById(dialogView, R.id.tv_sec_title);

                                    tvAlbumName.setText(album.getAlbumName());
                                    tvAlbumSecondaryTitle.setText(album.getArtist());

                                    Picasso.with(etAlbum.getContext())
                                            .load(albumArt)
                                            .tag("Album art preview")
                                            .placeholder(ThemeUtil.isLightTheme() ? placeholderLight :
                                                    placeholderDark)
                                            .into(ivAlbumArt);
                                }
                            }
                        }
                    }

                    @Override public void onError() {
                        progressDialog.dismiss();
                        Snackbar.make(etAlbum, R.string.no_best_match,
                                Snackbar.LENGTH_SHORT).show();
                    }
                })
                .build();

        // Runs asynchronously; the callback above handles the result.
        downloader.fetchInfo();
    }

    /**
     * Stores a downloaded image as album art. For a best match result the album is found by the
     * text in the album field, otherwise by id. The rest follows setAlbumArt but posts no song tag
     * event and anchors its snackbars to the done button.
     */
    private void setAlbumArtFromSource(String path, boolean isBestmatchResult) {
        Answers.getInstance().logCustom(new CustomEvent("Album Art update"));
        boolean result = isBestmatchResult ? DataUpdater.updateAlbumArtByAlbumName(
                this,
                etAlbum.getEditableText().toString(),
                path)
                : DataUpdater.updateAlbumArt(this, album.getAlbumId(), path);

        if (result) {
            Picasso.with(this)
                    .load(new File(path))
                    .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .into(ivAlbumArt, albumArtCallback);

            AlbumTagsUpdatedEvent albumTagsUpdatedEvent = new AlbumTagsUpdatedEvent(
                    1, album.getAlbumId());
            EventBus.getDefault().postSticky(albumTagsUpdatedEvent);

            UiUtils.showSnackbar(fabDone, getString(R.string.update_album_art_success));
            BatchTagService.start(this,
                    new Intent().putExtra("in.denim.tagmusic.data.service.FILEPATH", path)
                            .putExtra("in.denim.tagmusic.data.service.ALBUM_ID", album.getAlbumId()),
                    "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART");
        } else {
            UiUtils.showSnackbar(fabDone, getString(R.string.update_album_art_failed));
        }
    }

    /**
     * The scene transition animation needs Lollipop or later; openEditor calls this only there.
     */
    public static void openEditorWithTransition(Activity activity, Album album) {
        Intent intent = new Intent(activity, AlbumEditorActivity.class);
        intent.putExtra("in.denim.tagmusic.ui.activity.ALBUM", album);
        activity.startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
        );
    }

    /**
     * Slides from the end edge resolved against the layout direction: END becomes the right edge
     * in left-to-right layouts and the left edge in right-to-left ones. The same slide serves
     * entering and exiting.
     */
    private void setSlideTransitions() {
        getWindow().setEnterTransition(
                new Slide(GravityCompat.getAbsoluteGravity(
                        Gravity.END, getResources().getConfiguration().getLayoutDirection())));
        getWindow().setExitTransition(
                new Slide(GravityCompat.getAbsoluteGravity(
                        Gravity.END, getResources().getConfiguration().getLayoutDirection())));
    }

    /**
     * Three cases: Lollipop and later in immersive mode make the status bar translucent over the
     * art; Lollipop and later otherwise use colorPrimaryDark; older versions use black in
     * immersive mode and colorPrimaryDark otherwise.
     */
    private void tintStatusBar() {
        final int colorPrimaryDark = UiUtils.getThemeColor(this, R.attr.colorPrimaryDark);

        if (BuildUtils.isLollipop()) {
            if (UiUtils.isImmersiveMode(this)) {
                StatusBarUtil.setTranslucentForImageView(this, 0, null);
            } else {
                StatusBarUtil.setColor(this, colorPrimaryDark, 0);
            }
        } else
            StatusBarUtil.setColor(this, UiUtils.isImmersiveMode(this) ? Color.BLACK
                    : colorPrimaryDark, 0);
    }

    /**
     * Needs album set; onCreate calls it only after a non-null album was read from the intent.
     */
    private void populateFields() {
        // Created before any image load below, since each load uses one of them as its
        // placeholder.
        placeholderLight = VectorDrawableCompat.create(getResources(), R.drawable.ic_album_light, null);
        placeholderDark = VectorDrawableCompat.create(getResources(), R.drawable.ic_album_dark, null);

        // Album artist and genre come from the first track's tag only; with no tracks, or a tag
        // that cannot be read, both originals stay null and both fields stay empty.
        ArrayList<Song> songs = MediaLibrary.getAlbumTracks(this, album.getAlbumId());
        Tag tag = null;

        if (songs.size() > 0)
            tag = TagUtils.readTag(songs.get(0).getPath());

        // The text watchers are already bound, so each setText here fires its watcher, which
        // compares the field with the same value it was just given.
        etAlbum.setText(album.getAlbumTitle());
        etArtist.setText(album.getArtistName());
        etYear.setText(String.valueOf(album.getYear()));

        if (tag != null) {
            originalAlbumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
            etAlbumArtist.setText(originalAlbumArtist);

            originalGenre = tag.getFirst(FieldKey.GENRE);
            etGenre.setText(originalGenre);
        }

        // Art is loaded only when a URI exists for the album id; if loading fails, the error
        // placeholder appears and albumArtCallback.onError resets the tint.
        if (UiUtils.getAlbumArtUri(album.getAlbumId()) != null) {
            Picasso.with(this).load(UiUtils.getAlbumArtUri(album.getAlbumId())).noFade()
                    .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .error(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .into(ivAlbumArt, albumArtCallback);
        }

        // Set up only when the view is non-null; vertical scrolling is turned off so the list does
        // not scroll on its own.
        if (rvAlbumSongs != null) {
            songsAdapter = new AlbumSongController(this, songs);

            rvAlbumSongs.setAdapter(songsAdapter);
            rvAlbumSongs.setHasFixedSize(true);
            rvAlbumSongs.setLayoutManager(new LinearLayoutManager(this) {
                @Override public boolean canScrollVertically() {
                    return false;
                }
            });
        }

        // Artist name suggestions are a pro feature; one adapter of all library artist names
        // serves both artist fields.
        if (ProUtils.isPro(this)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.view_drop_down,
                    MediaLibrary.getArtistNames(this));

            etArtist.setAdapter(adapter);
            etAlbumArtist.setAdapter(adapter);
        }
    }

    /**
     * Only an INVISIBLE button is shown; a visible or GONE button is left as it is.
     */
    private void showDoneButton() {
        if (fabDone.getVisibility() == View.INVISIBLE)
            fabDone.show();
    }

    /**
     * Asks before deleting. On confirm the album name is set to an empty string by id, a sticky
     * AlbumDeleteEvent is posted for subscribers, and the editor closes.
     */
    private void confirmDeleteAlbum() {
        new MaterialDialog.Builder(this)
                .title(R.string.delete_album)
                .content(Html.fromHtml(String.format(getString(R.string.delete_album_content),
                        album.getAlbumTitle())))
                .positiveText(R.string.delete)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        DataUpdater.setAlbumName(AlbumEditorActivity.this, album.getAlbumId(), "");

                        AlbumDeleteEvent event = new AlbumDeleteEvent(album.getAlbumId());
                        EventBus.getDefault().postSticky(event);
                        onBackPressed();
                    }
                })
                .show();
    }

    private void showAlbumInfo() {
        new MaterialDialog.Builder(this)
                .title(R.string.info)
                .content(getString(R.string.album_info))
                .positiveText(android.R.string.ok)
                .show();
    }

    private void removeAlbumArt() {
        new MaterialDialog.Builder(this)
                .title(R.string.remove_album_art)
                .content(R.string.remove_album_art_content)
                .positiveText(R.string.remove)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Removal passes the path /dummy to updateAlbumArt and then loads that
                        // same path into the header; if that load fails, the error placeholder
                        // shows and albumArtCallback.onError resets the tint.
                        if(DataUpdater.updateAlbumArt(etAlbum.getContext(), album.getAlbumId(), "/dummy")) {

                            Picasso.with(etAlbum.getContext()).load("/dummy")
                                    .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                                    .error(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                                    .into(ivAlbumArt, albumArtCallback);

                            AlbumTagsUpdatedEvent albumTagsUpdatedEvent = new AlbumTagsUpdatedEvent(
                                    1, album.getAlbumId());
                            EventBus.getDefault().postSticky(albumTagsUpdatedEvent);

                            Snackbar.make(etAlbum, R.string.remove_album_art_success,
                                    Snackbar.LENGTH_SHORT).show();

                            BatchTagService.start(
                                    AlbumEditorActivity.this,
                                    new Intent().putExtra("in.denim.tagmusic.data.service.FILEPATH", "")
                                            .putExtra("in.denim.tagmusic.data.service.ALBUM_ID", album.getAlbumId()),
                                    "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART");

                        } else {
                            Snackbar.make(etAlbum, R.string.remove_album_art_failed,
                                    Snackbar.LENGTH_SHORT).show();
                        }

                    }
                }).show();
    }

    /**
     * Searches albums by the name in the album field, at most 15 results, and shows them in a
     * two-column grid dialog. An empty name or the literal <unknown> is rejected before any
     * connection check.
     */
    private void searchAlbumArt() {
        final String albumName = etAlbum.getEditableText().toString();

        if (albumName.isEmpty() || albumName.equals("<unknown>")) {
            Snackbar.make(etAlbum, R.string.input_album_name, Snackbar.LENGTH_SHORT).show();
        } else {
            if (UiUtils.isConnected(this)) {
                final MaterialDialog progressDialog = DialogFactory.createTextDialog(this,
                        getString(R.string.search_album_art_progress),
                        getString(R.string.please_wait));

                AlbumDownloader downloader = new AlbumDownloader.Builder()
                        .setAlbum(albumName)
                        .setLimit(15)
                        .setListener(new AlbumCallback() {
                            // searchAlbum results arrive as AlbumResults, hence the cast.
                            @Override public void onSuccess(AlbumData data) {
                                final AlbumResults results = (AlbumResults) data;

                                progressDialog.dismiss();

                                // The grid is created in code and placed in the dialog; the
                                // adapter also receives the dialog.
                                RecyclerView container = new RecyclerView(etAlbum.getContext());
                                MaterialDialog d = new MaterialDialog.Builder(AlbumEditorActivity.this)
                                        .title(String.format(getString(R.string.results_title), albumName))
                                        .customView(container, false)
                                        .show();
                                container.setAdapter(
                                        new AlbumArtController(results.getAlbums(), d));
                                container.setLayoutManager(
                                        new GridLayoutManager(etAlbum.getContext(), 2));
                                container.setHasFixedSize(true);
                            }

                            @Override public void onError() {
                                progressDialog.dismiss();
                                Snackbar.make(etAlbum, R.string.no_results,
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        })
                        .build();

                // Runs asynchronously; the progress dialog stays up until one of the callbacks
                // dismisses it.
                downloader.searchAlbum();
            } else {
                Snackbar.make(etAlbum, R.string.no_connection, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens an image search in an app chosen by the user. Only the album name is required; the
     * album artist is appended and the query trimmed, so "Night Songs" with an empty album artist
     * gives "Night Songs " and then "Night Songs".
     */
    private void searchAlbumArtOnWeb() {
        String albumName = etAlbum.getEditableText().toString();

        if (albumName.isEmpty()) {
            Snackbar.make(etAlbum, R.string.input_album_name, Snackbar.LENGTH_SHORT).show();
        } else {

            String query = albumName + " " + etAlbumArtist.getEditableText().toString();

            // The trimmed query is placed into the image_search_url string resource with
            // String.format.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(getString(R.string.image_search_url), query.trim()))), ""));
        }
    }

    /**
     * Maps the album art size preference to an image size: medium gives LARGE, large gives
     * EXTRA_LARGE, mega gives MEGA, and any other value falls back to EXTRA_LARGE. A stored
     * "large" therefore downloads the EXTRA_LARGE image.
     */
    public void downloadAlbumArt(in.denim.lastfmandroid.album.Album album) {
        String pref = preferences.getString(getString(R.string.key_album_art_size),
                getString(R.string.def_album_art_size));
        ImageSize size;

        switch (pref) {
            case "medium": size = ImageSize.LARGE; break;
            case "large" : size = ImageSize.EXTRA_LARGE; break;
            case "mega" : size = ImageSize.MEGA; break;
            default: size = ImageSize.EXTRA_LARGE;
        }

        // The downloader is built from the result's image set and the chosen size.
        AlbumDownloader downloader = new AlbumDownloader.Builder()
                .setImages(album.getAlbumArt())
                .setImageSize(size)
                .build();

        // execute() runs the download as an AsyncTask; the task is kept so onDestroy can cancel
        // it.
        downloadTask = new FileDownloadTask(downloader, this).execute();
    }

    /**
     * Handles the image picked under the request code 2342 that onClick sends; a null data is
     * ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2342 && data != null) {
            // FileUtils.getPath turns the returned URI into a file path; a null path means it
            // could not be resolved and the update fails at once.
            final String path = FileUtils.getPath(this, data.getData());

            if (path != null) {
                // A square preview shows the picked image before the user confirms.
                SquareImageView ivAlbumArt = new SquareImageView(this);
                ivAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);

                new MaterialDialog
                        .Builder(this).title(R.string.set_album_art_title)
                        .customView(ivAlbumArt, false)
                        .positiveText(R.string.set)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The picked image is copied into the public Pictures directory
                                // under a name made of a dot, the current time in milliseconds and
                                // what FileUtils.getExtension returns; if the copy fails, the
                                // original path is used instead.
                                String newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "." + System.currentTimeMillis() + FileUtils.getExtension(new File(path).getName());
                                setAlbumArt(FileUtils.copyFile(path, newPath) ? newPath : path);
                            }
                        })
                        .show();

                // The preview image is set after the dialog is shown, straight from the returned
                // URI.
                ivAlbumArt.setImageURI(data.getData());
            } else {
                UiUtils.showSnackbar(etAlbum, getString(R.string.update_album_art_failed));
            }
        }

        // Called for every request code so the superclass still sees the results it started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnTextChanged(value = R.id.et_album_artist, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAlbumArtistChanged(CharSequence albumArtist) {
        // A null original is replaced by an empty string, so for an album with no readable tag the
        // album artist counts as edited as soon as it holds any text.
        if (originalAlbumArtist != null)
            artistEdited = !albumArtist.toString().equals(originalAlbumArtist);
        else {
            originalAlbumArtist = "";
            artistEdited = !albumArtist.toString().equals(originalAlbumArtist);
        }
        // An artist change still standing keeps the shared flag set.
        artistEdited |= !etArtist.getText().toString().equals(String.valueOf(album.getArtistName()));

        if (artistEdited)
            showDoneButton();
    }

    @OnTextChanged(value = R.id.et_album, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAlbumChanged(CharSequence album) {
        // Compares with the title the album was opened with; typing the old title back clears the
        // flag, but a shown done button stays shown.
        albumEdited = !album.toString().equals(this.album.getAlbumTitle());

        if (albumEdited)
            showDoneButton();
    }

    @OnTextChanged(value = R.id.et_artist, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onArtistChanged(CharSequence artist) {
        // Checks the artist text, then keeps the flag set if the album artist also differs from
        // its original; while originalAlbumArtist is still null, only the artist counts.
        artistEdited = !artist.toString().equals(String.valueOf(album.getArtistName()));
        artistEdited |= originalAlbumArtist != null && !etAlbumArtist.getText().toString().equals(originalAlbumArtist);

        if (artistEdited)
            showDoneButton();
    }

    /**
     * On Lollipop and later the return transition plays; before that the slide animations mirror
     * the ones openEditor uses.
     */
    @Override public void onBackPressed() {
        if (BuildUtils.isLollipop())
            finishAfterTransition();
        else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Reached from the bottom sheet buttons, so artDialog is set; it is closed first whichever
     * button was pressed.
     */
    @Override public void onClick(View view) {
        artDialog.cancel();

        switch (view.getId()) {
            case R.id.search_album_art:
                // With the Wi-Fi only preference on, an online search needs Wi-Fi; otherwise
                // searchAlbumArt checks for any connection itself.
                if (preferences.getBoolean(getString(R.string.key_only_wifi), false)) {
                    if (UiUtils.isWifiConnected(this))
                        searchAlbumArt();
                    else
                        Snackbar.make(etAlbum, R.string.no_wifi, Snackbar.LENGTH_SHORT).show();
                } else
                    searchAlbumArt();
                break;

            case R.id.pick_from_storage:
                // Opens an image picker; the result comes back in onActivityResult under request
                // code 2342.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 2342);
                break;

            case R.id.find_best_match:
                String albumName = etAlbum.getEditableText().toString();
                String albumArtistName = etAlbumArtist.getEditableText().toString();

                // Best match needs both the album and the album artist.
                if (!albumName.isEmpty() && !albumArtistName.isEmpty()) {
                    if (preferences.getBoolean(getString(R.string.key_only_wifi), false)) {
                        if (UiUtils.isWifiConnected(this)) {
                            searchBestMatch(albumName,
                                    albumArtistName,
                                    DialogFactory.createTextDialog(this,
                                            getString(R.string.find_best_match_progress),
                                            getString(R.string.please_wait)));
                        } else
                            Snackbar.make(this.etAlbum, R.string.no_wifi, Snackbar.LENGTH_SHORT).show();
                    } else
                        searchBestMatch(albumName,
                                albumArtistName,
                                DialogFactory.createTextDialog(this,
                                        getString(R.string.find_best_match_progress),
                                        getString(R.string.please_wait)));
                } else
                    Snackbar.make(etAlbum, R.string.album_not_empty, Snackbar.LENGTH_SHORT).show();
                break;

            case R.id.web_search:
                searchAlbumArtOnWeb();
                break;

            case R.id.extract_album_art:
                AlbumArtExtractor.extract(ivAlbumArt, album.getAlbumId(), null);
                break;

            case R.id.remove_album_art:
                removeAlbumArt();
                break;
        }
    }

    /**
     * Views must be bound before tintStatusBar and the toolbar use them, and the album must be
     * read before populateFields. A missing album closes the screen at once.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_editor);
        ButterKnife.bind(this);

        tintStatusBar();

        setSupportActionBar(toolbar);
        ActionBar actionBar;

        if ((actionBar = getSupportActionBar()) != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(UiUtils.isImmersiveMode(this) ? "" : getString(R.string.app_name));
        }

        if (BuildUtils.isLollipop())
            setSlideTransitions();

        // Same extra key as openEditor and openEditorWithTransition use.
        album = getIntent().getParcelableExtra("in.denim.tagmusic.ui.activity.ALBUM");

        if (album == null) {
            onBackPressed();
        } else
            populateFields();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.album_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running art download so its task does not outlive the activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the thread that posts the event.
     */
    @Subscribe
    public void onEvent(AlbumTagInfo event) {
        if (event != null) {
            // Id 111 asks to download the art of the album in getAlbum(); id 112 carries the downloaded path in
            // getName(), where null means the download failed. Any other id is ignored.
            if (event.getId() == 111) {
                downloadAlbumArt(event.getAlbum());
            } else if (event.getId() == 112) {
                Timber.v("Album art downloaded event received");
                final String path = event.getName();

                if (path == null) {
                    Snackbar.make(etAlbum, R.string.download_album_art_failed,
                            Snackbar.LENGTH_SHORT).show();
                } else
                    setAlbumArtFromSource(path, true);
            }
        }
    }

    /**
     * Sticky, so a SongTagEvent posted while the activity was paused is delivered when onResume
     * registers again; it runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent event) {
        if (event != null) {
            if (event instanceof SongTagEvent) {
                final SongTagEvent songTagEvent = (SongTagEvent) event;

                // Runs half a second later on the thread that created the Handler, which is the
                // main thread since this subscriber runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // Only a change value of 2 reloads the album's tracks into the list and
                        // confirms with a snackbar; any other value just leads to the sticky event
                        // being cleared.
                        if (songTagEvent.getChanged() == 2) {
                            songsAdapter.setSongs(MediaLibrary.getAlbumTracks(AlbumEditorActivity.this,
                                    album.getAlbumId()));
                            Snackbar.make(toolbar, R.string.update_tags_success,
                                    Snackbar.LENGTH_SHORT).show();
                        }

                        // The event is sticky, so it is removed once handled; otherwise every
                        // later registration in onResume would deliver it again and repeat the
                        // refresh and the snackbar.
                        SongTagEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
                        if (stickyEvent != null) {
                            EventBus.getDefault().removeStickyEvent(stickyEvent);
                        }
                    }
                }, 500L);
            }
        }
    }

    @OnTextChanged(value = R.id.et_genre, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onGenreChanged(CharSequence genre) {
        // Compares with the genre read from the first track's tag.
        genreEdited = !genre.toString().equals(String.valueOf(originalGenre));

        if (genreEdited)
            showDoneButton();
    }

    /**
     * Handled items return true; anything else goes to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                confirmDeleteAlbum();
                break;

            case R.id.action_album_info:
                showAlbumInfo();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Registration spans onResume to onPause, so an event posted while paused reaches this
     * activity later only if it is sticky.
     */
    @Override protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is hidden for the album titled <unknown>.
        if (album != null && album.getAlbumTitle().equals("<unknown>"))
            menu.findItem(R.id.action_delete).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnTextChanged(value = R.id.et_year, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onYearChanged(CharSequence year) {
        // Compared as text with the loaded year, so a year of 1999 matches only the exact text
        // 1999; a leading zero or a space counts as an edit.
        yearEdited = !year.toString().equals(String.valueOf(album.getYear()));

        if (yearEdited)
            showDoneButton();
    }

    /**
     * Builds a new bottom sheet each time; each source button reports to onClick, and the embedded
     * art option is hidden.
     */
    @OnClick(R.id.iv_album_art)
    @SuppressLint("InflateParams")
    void showUpdateAlbumArtDialog() {
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_update_album_art, null);
        artDialog = new BottomSheetDialog(this);
        artDialog.setContentView(dialogView);
        artDialog.show();

        ButterKnife.findById(dialogView, R.id.find_best_match)
                .setOnClickListener(this);
        ButterKnife.findById(dialogView, R.id.search_album_art)
                .setOnClickListener(this);
        ButterKnife.findById(dialogView, R.id.pick_from_storage)
                .setOnClickListener(this);
        ButterKnife.findById(dialogView, R.id.prefer_emedded_art)
                .setVisibility(View.GONE);
        ButterKnife.findById(dialogView, R.id.web_search)
                .setOnClickListener(this);
        ButterKnife.findById(dialogView, R.id.extract_album_art)
                .setOnClickListener(this);
        ButterKnife.findById(dialogView, R.id.remove_album_art)
                .setOnClickListener(this);
    }

    /**
     * Each edited value is written by DataUpdater with its flag cleared first. If any write
     * succeeded, or the genre changed, the batch service is started with every field trimmed and a
     * sticky AlbumTagsUpdatedEvent is posted. The activity closes either way: if only the year
     * changed and setAlbumYearByName fails, nothing is sent and the screen still closes.
     */
    @OnClick(R.id.fab_done)
    void updateAlbumTags(View view) {
        boolean updateSuccess = false;

        // artistEdited also covers album artist edits; setAlbumArtist gets the artist field, and
        // the album artist reaches the files only through the batch intent below.
        if (artistEdited) {
            artistEdited = false;
            if (DataUpdater.setAlbumArtist(view.getContext(), album.getAlbumId(),
                    etArtist.getText().toString().trim()))
                updateSuccess = true;
        }

        if (albumEdited) {
            albumEdited = false;
            if (DataUpdater.setAlbumName(view.getContext(), album.getAlbumId(),
                    etAlbum.getText().toString().trim()))
                updateSuccess = true;
        }

        if (yearEdited) {
            yearEdited = false;
            // Looks the album up by the text now in the album field, trimmed as the rename above
            // stores it, so it has to run after that rename; a renamed album is then found under
            // its new name.
            if (DataUpdater.setAlbumYearByName(this, etAlbum.getText().toString().trim(),
                    etYear.getText().toString()))
                updateSuccess = true;
        }

        // A genre change is only written by the batch service, so it always triggers it
        if (genreEdited) {
            genreEdited = false;
            updateSuccess = true;
        }

        if (updateSuccess) {
            Intent batchTagIntent = new Intent();
            // Every field is read again here, edited or not, so the service gets the full current
            // set of values.
            batchTagIntent.putExtra("in.denim.tagmusic.data.service.ALBUM", etAlbum.getText().toString().trim());
            batchTagIntent.putExtra("in.denim.tagmusic.data.service.ARTIST", etArtist.getText().toString().trim());
            batchTagIntent.putExtra("in.denim.tagmusic.data.service.ALBUM_ARTIST", etAlbumArtist.getText().toString().trim());
            batchTagIntent.putExtra("in.denim.tagmusic.data.service.YEAR", etYear.getText().toString().trim());
            batchTagIntent.putExtra("in.denim.tagmusic.data.service.GENRE", etGenre.getText().toString().trim());
            batchTagIntent.putExtra("in.denim.tagmusic.data.service.ALBUM_ID", album.getAlbumId());
            BatchTagService.start(this, batchTagIntent, "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_SONGS");
            EventBus.getDefault().postSticky(new AlbumTagsUpdatedEvent(2, album.getAlbumId()));
        }

        onBackPressed();
    }
}
