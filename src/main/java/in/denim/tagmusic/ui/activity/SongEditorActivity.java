/*
 * Edits the tags of one song and its album art. The song arrives as a parcelable intent extra, and
 * onCreate also reads the file's Tag. populateFields copies both into the fields. The first text
 * change shows the save button, and updateSongTag writes the year through DataUpdater, then passes
 * a Song built from the fields to BatchTagService. Every album art route (best match, online
 * search, storage pick, embedded art, removal) ends in DataUpdater.updateAlbumArt, reloads
 * albumArtView through picassoCallback for palette coloring, and posts a sticky SongTagEvent. The
 * song, tag and albumArtView fields are shared by all of these and are only valid once onCreate
 * has run populateFields. EventBus events are received only between onStart and onStop.
 */
package in.denim.tagmusic.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.transition.TransitionManager;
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
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import in.denim.lastfmandroid.AlbumCallback;
import in.denim.lastfmandroid.AlbumDownloader;
import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumData;
import in.denim.lastfmandroid.album.AlbumResults;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.Genres;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import in.denim.tagmusic.data.model.ItunesSource;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.service.BatchTagService;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.task.FileDownloadTask;
import in.denim.tagmusic.data.task.ItunesArtworkDownloadTask;
import in.denim.tagmusic.data.task.SongFileMoveTask;
import in.denim.tagmusic.javaitunes.SearchCallback;
import in.denim.tagmusic.javaitunes.TagApi;
import in.denim.tagmusic.javaitunes.TagResult;
import in.denim.tagmusic.ui.epoxy.AlbumArtController;
import in.denim.tagmusic.ui.epoxy.TagSongsController;
import in.denim.tagmusic.ui.fragment.MusicPlayerDialogFragment;
import in.denim.tagmusic.ui.widget.SquareImageView;
import in.denim.tagmusic.util.AlbumArtExtractor;
import in.denim.tagmusic.util.BuildUtils;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.TagUtils;
import in.denim.tagmusic.util.UiUtils;
import in.denim.tagmusic.util.ViewColorAnimator;
import in.denim.tagmusic.ui.ThemeUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import timber.log.Timber;

/**
 * The song editor activity.
 */
public class SongEditorActivity extends PrefsActivity implements View.OnClickListener {

    /**
     * Request code for picking an image from storage; onActivityResult compares against it to
     * route the result to the album art preview dialog.
     */
    private static final int REQUEST_CODE_ALBUM_ART = 4321;

    /**
     * Request code for the lyrics text file chosen from the options menu; onActivityResult reads
     * the returned file into the lyrics field.
     */
    private static final int REQUEST_CODE_LYRICS = 4322;

    /**
     * Root layout: palette colors fade into its background, and showMoreTags animates visibility
     * changes of its children through it.
     */
    @BindView(R.id.view_root)
    ViewGroup viewRoot;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * This view can be missing from a layout, so populateFields checks it for null before choosing
     * between the two album art views.
     */
    @BindView(R.id.iv_album_art_square)
    ImageView ivAlbumArtSquare;

    @BindView(R.id.iv_album_art)
    ImageView ivAlbumArtFourThree;

    @BindView(R.id.tv_title)
    EditText etSongTitle;

    @BindView(R.id.tv_sec_title)
    AppCompatAutoCompleteTextView etArtist;

    @BindView(R.id.tv_album)
    AppCompatAutoCompleteTextView etAlbum;

    @BindView(R.id.et_genre)
    AppCompatAutoCompleteTextView etGenre;

    @BindView(R.id.et_mood)
    EditText etMood;

    @BindView(R.id.et_composer)
    AppCompatAutoCompleteTextView etComposer;

    @BindView(R.id.et_disc_number)
    EditText etDiscNumber;

    @BindView(R.id.et_comment)
    EditText etComment;

    @BindView(R.id.tv_track)
    EditText etTrack;

    @BindView(R.id.et_year)
    EditText etYear;

    @BindView(R.id.et_producer)
    EditText etProducer;

    @BindView(R.id.et_record_label)
    EditText etRecordLabel;

    @BindView(R.id.fab_done)
    FloatingActionButton fabDone;

    @BindView(R.id.et_album_artist)
    AppCompatAutoCompleteTextView etAlbumArtist;

    @BindView(R.id.et_lyrics)
    EditText etLyrics;

    @BindView(R.id.text_input_record_label)
    TextInputLayout textInputRecordLabel;

    @BindView(R.id.text_input_producer)
    TextInputLayout textInputProducer;

    /**
     * The visibility of this layout is the flag that saveSongTags checks to decide whether the six
     * extra tag values are sent or set to null.
     */
    @BindView(R.id.text_input_album_artist)
    TextInputLayout textInputAlbumArtist;

    @BindView(R.id.text_input_mood)
    TextInputLayout textInputMood;

    @BindView(R.id.text_input_comment)
    TextInputLayout textInputComment;

    @BindView(R.id.text_input_lyrics)
    TextInputLayout textInputLyrics;

    /**
     * The album art view actually in use, either the square or the 4:3 one. populateFields sets
     * it, and picassoCallback, updateAlbumArt, album art removal and extraction read it, so they
     * must only run after populateFields.
     */
    private ImageView albumArtView;

    /**
     * Song passed in the intent extra. onCreate finishes the activity when it is missing, so every
     * other method may assume it is set.
     */
    private Song song;

    /**
     * Tag read from the song file in onCreate. It is null when the file could not be read, and
     * every reader checks for that before calling getFirst.
     */
    private Tag tag;

    /**
     * True only when MediaLibrary returned a genre for the song id; populateFields writes the
     * genre name into the field only in that case.
     */
    private boolean hasGenreFromStore = false;

    /**
     * The bottom sheet shown by showAlbumArtOptions. onClick cancels it first, so it must have
     * been shown before any option click arrives.
     */
    private BottomSheetDialog updateAlbumArtDialog;

    /**
     * Album placeholder vector drawables built in populateFields; each Picasso call picks the
     * light or the dark one from the current theme.
     */
    private Drawable lightPlaceholder;

    private Drawable darkPlaceholder;

    private ItunesArtworkDownloadTask saveTask;

    /**
     * The last album art download started by fetchAlbumArt, kept so that onDestroy can cancel it.
     */
    private FileDownloadTask albumArtTask;

    /**
     * Save an image from a byte array into a file
     * under the pictures directory
     *
     * @param bytes A byte array to be written to a file
     * @return The image save path
     * @throws IOException If the file cannot be written
     */
    private String saveImageToPictures(byte[] bytes) throws IOException {
        // The file goes into the shared public pictures directory. Its name is a dot, the current
        // time in milliseconds and ".jpg", so each call gets a new name unless two calls fall in
        // the same millisecond.
        File imagePath = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        String path = imagePath.getAbsolutePath() + File.separator + "."
                + System.currentTimeMillis() + ".jpg";
    Timber.d("FilePath: %s", path);
    OutputStream fos =
        FileUtils.openOutputStream(this, new File(path));
        // The stream is closed in finally even when write throws. The IOException still reaches
        // the caller, and in onClick that leaves the path empty so the update is skipped.
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
        return path;
    }

    /**
     * Shared by every Picasso load into albumArtView: a successful load drives palette-based
     * coloring, and a failed one restores the theme background.
     */
    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            // The cast expects Picasso to have set a BitmapDrawable. A palette of at most three
            // colors is then generated off the main thread and handed to onGenerated.
            Palette
                    .from(((BitmapDrawable) albumArtView.getDrawable()).getBitmap())
                    .maximumColorCount(3)
                    .addTarget(ThemeUtil.isLightTheme()
                            ? Target.LIGHT_VIBRANT : Target.DARK_VIBRANT)
                    .generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {

                            // Swatches are tried in a fixed order: light vibrant, dark vibrant,
                            // light muted, dark muted. The first one present is applied and the
                            // rest are skipped; when all four are missing, the colors stay as they
                            // were.
                            Palette.Swatch swatch = palette.getLightVibrantSwatch();
                            if (swatch != null) {
                                applyPaletteColors(swatch);
                                return;
                            }
                            swatch = palette.getDarkVibrantSwatch();
                            if (swatch != null) {
                                applyPaletteColors(swatch);
                                return;
                            }
                            swatch = palette.getLightMutedSwatch();
                            if (swatch != null) {
                                applyPaletteColors(swatch);
                                return;
                            }
                            swatch = palette.getDarkMutedSwatch();
                            if (swatch != null) {
                                applyPaletteColors(swatch);
                            }

                        }
                    });
        }

        @Override
        public void onError() {
            // Outside immersive mode nothing was colored from the art, so there is nothing to
            // reset.
            if (!UiUtils.isImmersiveMode(albumArtView.getContext())) {
                return;
            }
            boolean dynamicBackground = preferences.getBoolean(
                    getString(R.string.key_dynamic_background), false);
            boolean colorNavBar = preferences.getBoolean(
                    getString(R.string.key_color_navigation_bar), false);
            // With dynamic background on, the root returns to the theme's colorBackground so
            // colors from an earlier image do not remain. The navigation bar turns black when its
            // preference is set and the platform is Lollipop or later.
            if (dynamicBackground) {
                int colorBackground = UiUtils.getThemeColor(albumArtView.getContext(),
                        android.R.attr.colorBackground);
                viewRoot.setBackgroundColor(colorBackground);
                if (colorNavBar && BuildUtils.isLollipop()) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor
                            (albumArtView.getContext(), android.R.color.black));
                }
            }
        }
    };

    /**
     * Start the activity with the required data
     *
     * @param activity  The calling activity
     * @param extraSong The song object
     */
    public static void start(Activity activity, Song extraSong) {
        // Lollipop and later go through startWithTransition for the scene transition. Older
        // versions use a plain intent with the slide animation that finish reverses.
        if (BuildUtils.isLollipop()) {
            startWithTransition(activity, extraSong);
            return;
        }
        Intent intent = new Intent(activity, SongEditorActivity.class);
        // This extra key must match the one onCreate reads, or the new activity finishes at once.
        intent.putExtra("in.denim.tagmusic.ui.activity.SONG", extraSong);
        activity.startActivity(intent);
activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void applyPaletteColors(Palette.Swatch swatch) {

        // Coloring only happens in immersive mode with the dynamic background preference on. The
        // navigation bar also takes the swatch color when its own preference is set, on Lollipop
        // or later, since setNavigationBarColor needs API 21.
        if (!UiUtils.isImmersiveMode(this)) {
            return;
        }

        boolean dynamicBackground = preferences.getBoolean(
                getString(R.string.key_dynamic_background), false);
        boolean colorNavBar = preferences.getBoolean(
                getString(R.string.key_color_navigation_bar), false);

        if (dynamicBackground) {
            ViewColorAnimator.fadeBackgroundColor(swatch.getRgb(), viewRoot);

            if (colorNavBar && BuildUtils.isLollipop()) {
                getWindow().setNavigationBarColor(swatch.getRgb());
            }
        }
    }

    /**
     * Update album art with the given specified path
     *
     * @param path The new album art path to set
     */
    private void updateAlbumArt(String path) {
        Answers.getInstance().logCustom(new CustomEvent("Album Art update"));
    // DataUpdater reports whether the new art was stored for the song's album. Only on true is the
    // view reloaded and the change passed on; otherwise a failure message is shown.
    boolean isArtUpdated =
        DataUpdater.updateAlbumArt(this, song.getAlbumId(), path);
        if (isArtUpdated) {
            Picasso.with(SongEditorActivity.this)
                    .load(new File(path))
                    .placeholder(ThemeUtil.isLightTheme() ? lightPlaceholder : darkPlaceholder)
                    .into(albumArtView, picassoCallback);
            // A sticky SongTagEvent is kept by EventBus after posting, so subscribers that
            // register later still receive the latest change.
            SongTagEvent event = new SongTagEvent(1,
                    song.getId(), song.getAlbumId(), song.getPath());
            EventBus.getDefault().postSticky(event);
        UiUtils.showSnackbar(fabDone, getString(R.string
            .update_album_art_success));
            // BatchTagService receives the image path and the album id together with the album art
            // tag action, so that work runs in the service instead of on this screen.
            BatchTagService.start(this,
                    new Intent()
                            .putExtra("in.denim.tagmusic.data.service.FILEPATH", path)
                            .putExtra("in.denim.tagmusic.data.service.ALBUM_ID", song.getAlbumId()),
                    "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART");
        } else {
        UiUtils.showSnackbar(fabDone, getString(R.string
            .update_album_art_failed));
        }
    }

    /**
     * Search the Internet for the best match
     *
     * @param album          The album name
     * @param artist         The artist name
     * @param progressDialog The progress dialog to display
     */
    private void searchBestMatch(String album, String artist, final Dialog progressDialog) {
        // Looks up a single album by name and artist. The caller creates and shows the progress
        // dialog, and each callback path dismisses it before reporting.
        new AlbumDownloader.Builder()
                .setAlbum(album)
                .setArtist(artist)
                .setListener(new AlbumCallback() {
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                Snackbar.make(etAlbum, R.string.no_best_match, Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AlbumData albumData) {
                        // Unlike onError, this path allows a null dialog.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (albumData == null) {
                    Snackbar.make(etAlbum, R.string.no_best_match, Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        final Album data = (Album) albumData;
                        // A match without a large image URL counts as no match, because the
                        // preview below loads that URL.
                        if (data.getAlbumArt().getImageUrl(ImageSize.LARGE).isEmpty()) {
                    Snackbar.make(etAlbum, R.string.no_best_match, Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        // The match is only applied after the user confirms. Set passes the album
                        // to fetchAlbumArt, which downloads the art in the size chosen in the
                        // preferences, not necessarily the large preview size.
                        MaterialDialog materialDialog = new MaterialDialog.Builder(etAlbum.getContext())
                                .title(R.string.set_album_art_title)
                                .positiveText(R.string.set)
                                .negativeText(android.R.string.cancel)
                                .customView(R.layout.dialog_album_tags, false)
                                .titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                                .buttonsGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                  com.afollestad.materialdialogs.DialogAction which) {
                                        fetchAlbumArt(data);
                                    }
                                })
                                .show();

                        // The custom view is looked up after show and filled with the album name,
                        // the artist and the preview image.
                        View view = materialDialog.getCustomView();
                        ImageView ivAlbumArt =
                                ButterKnife.findById(view, R.id.iv_album_art);
                        TextView tvAlbum = ButterKnife.findById(view, R.id.tv_album_name);
                        TextView tvArtist =
                                ButterKnife.findById(view, R.id.tv_sec_title);

                        tvAlbum.setText(data.getAlbumName());
                        tvArtist.setText(data.getArtist());

                        // The request tag groups preview loads so that Picasso can pause or cancel
                        // them together by that tag.
                        Picasso.with(etAlbum.getContext())
                                .load(data.getAlbumArt().getImageUrl(ImageSize.LARGE))
                                .tag("Album art preview")
                                .placeholder(ThemeUtil.isLightTheme() ? lightPlaceholder : darkPlaceholder)
                                .into(ivAlbumArt);
                    }
                })
                .build()
                .fetchInfo();
    }

    /**
     * Start the activity with a scene transition animation
     *
     * @param activity  The calling activity
     * @param extraSong The song object
     */
    public static void startWithTransition(Activity activity, Song extraSong) {

        // makeSceneTransitionAnimation needs Lollipop, which start checks before calling this; the
        // new activity sets its own slide transitions in setupTransitions.
        Intent intent = new Intent(activity, SongEditorActivity.class);
        intent.putExtra("in.denim.tagmusic.ui.activity.SONG", extraSong);
        activity.startActivity(intent,
                ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Set up slide transitions for entering and exiting the activity
     */
    private void setupTransitions() {
        // END is resolved to an absolute side from the layout direction, so in right-to-left
        // layouts the screen slides from the left edge instead of the right.
        getWindow().setEnterTransition(new Slide(
                GravityCompat.getAbsoluteGravity(
                        Gravity.END, getResources().getConfiguration().getLayoutDirection())));
        getWindow().setExitTransition(new Slide(
                GravityCompat.getAbsoluteGravity(
                        Gravity.END, getResources().getConfiguration().getLayoutDirection())));
    }

    /**
     * Color the status bar according to the current mode
     */
    private void setupStatusBar() {
        // On Lollipop and later, immersive mode makes the status bar translucent over the album
        // art with zero alpha; otherwise it takes colorPrimaryDark. Older versions get black in
        // immersive mode and colorPrimaryDark otherwise.
        final int colorPrimaryDark = UiUtils.getThemeColor(this, R.attr.colorPrimaryDark);
        if (BuildUtils.isLollipop()) {
            if (!UiUtils.isImmersiveMode(SongEditorActivity.this)) {
                StatusBarUtil.setColor(SongEditorActivity.this, colorPrimaryDark,
                        Color.TRANSPARENT);
            } else {
                StatusBarUtil.setTranslucentForImageView(SongEditorActivity.this, 0, null);
            }
        } else {
            int color = UiUtils.isImmersiveMode(SongEditorActivity.this)
                    ? Color.BLACK : colorPrimaryDark;
            StatusBarUtil.setColor(SongEditorActivity.this, color,
                    Color.TRANSPARENT);
        }
    }

    /**
     * Populate the fields with the song data
     */
    private void populateFields() {
        // The placeholders are built first because the Picasso load further down uses them.
        lightPlaceholder = VectorDrawableCompat.create(getResources(), R.drawable.ic_album_light, null);
        darkPlaceholder = VectorDrawableCompat.create(getResources(), R.drawable.ic_album_dark, null);
        etSongTitle.setText(song.getSongTitle());
        etArtist.setText(song.getArtist());
        etAlbum.setText(song.getAlbum());
        etYear.setText(String.valueOf(song.getYear()));
        etComposer.setText(song.getComposer());
        int track = song.getTrackNumber();
        Timber.v("Track: %d", track);
        // A track of 1000 or more is split into disc and track. For example, 1005 gives disc "01"
        // and track "05", and 2012 gives disc "02" and track "12"; the second digit is dropped.
        if (track >= 1000) {
            etDiscNumber.setText("0" + String.valueOf(track)
                    .substring(0, 1));
            etTrack.setText(String.valueOf(track).substring(2));
        } else {
            etTrack.setText(String.valueOf(track));
        }
        // The disc number field ends up with the file tag's disc number; without one it keeps the
        // disc taken from a four-digit track, or else is empty.
        if (tag != null && !tag.getFirst(FieldKey.DISC_NO).isEmpty() || track < 1000)
            etDiscNumber.setText(tag != null ? tag.getFirst(FieldKey.DISC_NO) : "");

        if (hasGenreFromStore) {
            etGenre.setText(song.getGenre().getName());
        }

        // In immersive mode the aspect ratio preference picks the square or the 4:3 view and hides
        // the other. Otherwise the 4:3 view is always used and the square one is left as the
        // layout has it.
        if (UiUtils.isImmersiveMode(this) && ivAlbumArtSquare != null) {
            final String aspectRatio = preferences.getString(
                    getString(R.string.key_album_art_aspect_ratio),
                    getString(R.string.def_album_art_aspect_ratio));
            if ("square".equals(aspectRatio)) {
                albumArtView = ivAlbumArtSquare;
                ivAlbumArtFourThree.setVisibility(View.GONE);
            } else {
                albumArtView = ivAlbumArtFourThree;
                ivAlbumArtSquare.setVisibility(View.GONE);
            }
        } else {
            albumArtView = ivAlbumArtFourThree;
        }

        // Tapping the art opens the options sheet, and every choice on it arrives in onClick.
        albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumArtOptions();
            }
        });
    // NO_CACHE makes Picasso skip its memory cache for this load, so the current image for the
    // album URI is read again rather than taken from memory after an art change.
    Picasso.with(this)
        .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
        .noFade()
        .memoryPolicy(MemoryPolicy.NO_CACHE)
        .placeholder(ThemeUtil.isLightTheme() ? lightPlaceholder : darkPlaceholder)
        .error(ThemeUtil.isLightTheme() ? lightPlaceholder : darkPlaceholder)
        .into(albumArtView, picassoCallback);
        // Genre suggestions always come from the fixed Genres list.
        etGenre.setAdapter(new ArrayAdapter<>(this, R.layout.view_drop_down, Genres.NAMES));
        // Suggestions from the media library are only offered to pro users. The artist and album
        // artist fields share one list of artist names.
        if (ProUtils.isPro(this)) {
            ArrayList<String> names = MediaLibrary.getArtistNames(this);
        etArtist.setAdapter(new ArrayAdapter<>(this,
            R.layout.view_drop_down,
            names));

        etAlbumArtist.setAdapter(new ArrayAdapter<>(this,
            R.layout.view_drop_down,
            names));

        etAlbum.setAdapter(new ArrayAdapter<>(this,
            R.layout.view_drop_down,
            MediaLibrary.getAlbumNames(this)));

                etComposer.setAdapter(new ArrayAdapter<>(this,
                        R.layout.view_drop_down,
                        MediaLibrary.getComposerNames(this)));
            }
        // With the show all tags preference on, the extra fields open at once and are filled from
        // the file tag.
        if (preferences.getBoolean(getString(R.string.key_show_all_tags), false)) {
            showMoreTags();
        }
        // Every setText above, and those in showMoreTags, fire showFab through the text change
        // binding. The button is therefore hidden last and appears again only after the user edits
        // a field.
        fabDone.setVisibility(View.GONE);
    }

    private void confirmRemoveTag() {
    new MaterialDialog.Builder(this)
        .title(R.string.remove_tag)
        .content(R.string.remove_tag_content)
        .positiveText(R.string.remove)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                  com.afollestad.materialdialogs.DialogAction which) {
                        // The task holds the activity only through a WeakReference, so a task that
                        // outlives the screen does not keep it in memory. It receives the loaded
                        // song, not the edited field values.
                        new SongFileMoveTask(new WeakReference<SongEditorActivity>
                                (SongEditorActivity.this))
                                .execute(song);
          }
      })
                .show();
    }

    /**
     * Fill the fields from the tags stored in the file
     */
    private void fillFromFileTags() {
        // Replaces the edited values with the file's own tags; without a readable tag only a
        // message is shown.
        if (tag == null) {
            Snackbar.make(toolbar, R.string.invalid_header, Snackbar.LENGTH_SHORT).show();
        } else {
            etSongTitle.setText(tag.getFirst(FieldKey.TITLE));
            etArtist.setText(tag.getFirst(FieldKey.ARTIST));
            etAlbum.setText(tag.getFirst(FieldKey.ALBUM));
            String track = tag.getFirst(FieldKey.TRACK);
            // The track field keeps its current value when the tag has no track. The other fields
            // take whatever getFirst returns, empty or not.
            if (!track.isEmpty()) {
                etTrack.setText(track);
            }
            etYear.setText(tag.getFirst(FieldKey.YEAR));
            etGenre.setText(tag.getFirst(FieldKey.GENRE));
            etComposer.setText(tag.getFirst(FieldKey.COMPOSER));
            etDiscNumber.setText(tag.getFirst(FieldKey.DISC_NO));
        }
    }

    /**
     * Shown only on the first Fix tags press; onOptionsItemSelected records that press and fills
     * from the file tags on later ones.
     */
    private void showFixTagsInfo() {
    new MaterialDialog.Builder(this)
        .title(R.string.fix_tags)
        .content(R.string.fix_tags_info)
        .positiveText(android.R.string.ok)
        .show();
    }

    private void saveSongTags() {
        // Collects the field values into a Song for BatchTagService. The id and path come from the
        // loaded song; every other value is the current text of a field, passed to the builder
        // setter on its line.
        Song.SongBuilder songBuilder = new Song.SongBuilder()
                .setId(song.getId())
                .setSongTitle(etSongTitle.getEditableText().toString())
                .setArtist(etArtist.getEditableText().toString())
                .setAlbumName(etAlbum.getEditableText().toString())
                .setFileExtension(etDiscNumber.getEditableText().toString())
                .setGenre(new Genre(etGenre.getEditableText().toString()))
                .setComposer(etComposer.getEditableText().toString())
                .setPathName(song.getPath())
                .setFolderPath(etLyrics.getEditableText().toString())
                .setFileName(etAlbumArtist.getEditableText().toString())
                .setMimeType(etProducer.getEditableText().toString())
                .setAlbumArtist(etRecordLabel.getEditableText().toString())
                .setPublisher(etMood.getEditableText().toString())
                .setCopyright(etComment.getEditableText().toString());

        // Only showMoreTags fills the extra fields: while they are hidden, their tags are left alone.
        if (textInputAlbumArtist.getVisibility() != View.VISIBLE) {
            songBuilder.setFolderPath(null).setFileName(null).setMimeType(null)
                    .setAlbumArtist(null).setPublisher(null).setCopyright(null);
        }

        // Blank numbers get defaults before parsing. An empty track becomes "00", parsed as 0, and
        // an empty year becomes "0", so a blank field is sent as 0 rather than failing.
        String trackNo = etTrack.getEditableText().toString();
        String year = etYear.getEditableText().toString();

        if (trackNo.isEmpty()) {
            trackNo += "00";
        }

        if (year.isEmpty()) {
            year += "0";
        }

        // Track is parsed before year. A track of "3a" therefore leaves both unset, while a bad
        // year alone still sets the track.
        try {
            songBuilder.setTrackNo(Integer.valueOf(trackNo));
            songBuilder.setYear(Integer.valueOf(year));
        } catch (NumberFormatException e) {
            // Not a number; the remaining values are left unset
        }
    // The finished Song goes to the service with the song tag action; this activity does not write
    // the file itself.
    BatchTagService.startForSong(this,
        songBuilder.build(),
        "in.denim.tagmusic.data.service.ACTION_TAG_SONG");
    }

    /**
     * Confirm the removal of album art using a dialog
     */
    private void confirmRemoveAlbumArt() {
    new MaterialDialog.Builder(this)
        .title(R.string.remove_album_art)
        .content(R.string.remove_album_art_content)
        .positiveText(R.string.remove)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                  com.afollestad.materialdialogs.DialogAction which) {
                        // Removal goes through the same DataUpdater call as an update, with
                        // "/dummy" as the path.
                        boolean isRemoved = DataUpdater.updateAlbumArt(
                                etAlbum.getContext(), song.getAlbumId(),
                                "/dummy");
                        if (isRemoved) {
              // The placeholder is also the error image, so a failed load of that path still shows
              // the album placeholder and runs picassoCallback's onError.
              Picasso.with(etAlbum.getContext())
                  .load("/dummy")
                  .placeholder(ThemeUtil.isLightTheme()
                          ? lightPlaceholder : darkPlaceholder)
                  .error(ThemeUtil.isLightTheme()
                          ? lightPlaceholder : darkPlaceholder)
                  .into(albumArtView, picassoCallback);
                            // Same sticky event and service start as in updateAlbumArt, except
                            // that FILEPATH is empty.
                            SongTagEvent event = new SongTagEvent(
                                    1,
                                    song.getId(), song.getAlbumId(), song.getPath());
                            EventBus.getDefault().postSticky(event);

                Snackbar.make(etAlbum, R.string.remove_album_art_success, Snackbar.LENGTH_SHORT).show();
                            BatchTagService.start(SongEditorActivity.this,
                                    new Intent()
                                            .putExtra("in.denim.tagmusic.data.service.FILEPATH", "")
                                            .putExtra("in.denim.tagmusic.data.service.ALBUM_ID", song.getAlbumId()),
                                    "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART");
              } else {
                Snackbar.make(etAlbum, R.string.remove_album_art_failed,
                Snackbar.LENGTH_SHORT).show();
              }
                    }
                })
                .show();
    }

    /**
     * Search the web for album art matches
     */
    private void webSearchAlbum() {
        String album = this.etAlbum.getEditableText().toString();
        // An album name is required; the artist is only appended to it.
        if (album.isEmpty()) {
            Snackbar.make(etAlbum, R.string.input_album_name, Snackbar.LENGTH_SHORT).show();
            return;
        }
        album += " " + this.etArtist.getEditableText().toString();
        // The term is trimmed and URL-encoded before it is put into the search URL, so an empty
        // artist leaves no trailing space. For example, album "Blue" with no artist gives the term
        // "Blue".
        // Goes through a chooser, so the user picks which app opens the search.
        startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(String
                                .format(getString(R.string.image_search_url), Uri.encode(album.trim())))), ""));
    }

    /**
     * Search album art for the given album name
     */
    private void searchAlbumArtOnline() {
        String album = etAlbum.getEditableText().toString();
        // With no album name, or the "<unknown>" value, the artist plus " - Single" is searched
        // instead, so artist "Nova" becomes "Nova - Single". With neither value, only a prompt is
        // shown.
        if (album.isEmpty() || album.equals("<unknown>")) {
            album = etArtist.getEditableText().toString();
            if (album.isEmpty()) {
                Snackbar.make(etAlbum, R.string.input_album_name, Snackbar.LENGTH_SHORT).show();
                return;
            }
            album += " - Single";
        }

        boolean isWifiOnly = preferences.getBoolean(getString(R.string.key_only_wifi),
                false);
        Timber.d("isWifiOnly: %b", isWifiOnly);
        // With the Wi-Fi-only preference on, the search runs only while Wi-Fi is connected;
        // otherwise only the no Wi-Fi message is shown.
        if (isWifiOnly) {
            if (UiUtils.isWifiConnected(this)) {
                Timber.d("WiFi is connected");
                final MaterialDialog dialog = DialogFactory.createTextDialog(this,
                        getString(R.string.search_album_art_progress),
                        getString(R.string.please_wait));
                // Up to 15 albums are requested. On success the progress dialog gives way to a
                // dialog with a two-column grid, and AlbumArtController receives that dialog along
                // with the albums.
                new AlbumDownloader.Builder()
                        .setAlbum(album)
                        .setLimit(15)
                        .setListener(new AlbumCallback() {
                            @Override
                            public void onError() {
                    dialog.dismiss();

                                Snackbar.make(etAlbum,
                                        getString(R.string.no_results),
                                        Snackbar.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(AlbumData albumData) {
                                AlbumResults albumResults = (AlbumResults) albumData;
                                dialog.dismiss();
                                RecyclerView recyclerView = new RecyclerView
                                        (etAlbum.getContext());

                                // The title uses the album field's text, not the search term, so a
                                // " - Single" search still shows what the field holds.
                                final MaterialDialog mDialog = new MaterialDialog.Builder
                                        (SongEditorActivity.this)
                                        .title(String.format(getString(R.string.results_title),
                                                etAlbum.getEditableText().toString()))
                                        .customView(recyclerView, false)
                                        .show();

                                recyclerView.setAdapter(new AlbumArtController(
                                        albumResults.getAlbums(), mDialog));
                                recyclerView.setLayoutManager(
                                        new GridLayoutManager(etAlbum.getContext(), 2));
                                recyclerView.setHasFixedSize(true);
                            }
                        })
                        .build()
                        .searchAlbum();
            } else {
        Snackbar.make(etAlbum, R.string.no_wifi, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // This branch runs whenever the Wi-Fi-only preference is off, whatever the connection,
            // and repeats the search above.
            Timber.d("Wifi is not connected. Possibly data connection");
            final MaterialDialog dialog = DialogFactory.createTextDialog(this,
                    getString(R.string.search_album_art_progress),
                    getString(R.string.please_wait));
            new AlbumDownloader.Builder()
                    .setAlbum(album)
                    .setLimit(15)
                    .setListener(new AlbumCallback() {
                        @Override
                        public void onError() {
                dialog.dismiss();
                            Snackbar.make(etAlbum, getString(R.string.no_results),
                                    Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(AlbumData albumData) {
                            AlbumResults albumResults = (AlbumResults) albumData;

                            dialog.dismiss();
                            RecyclerView recyclerView = new RecyclerView(etAlbum.getContext());

                            final MaterialDialog mDialog = new MaterialDialog.Builder
                                    (SongEditorActivity.this)
                                    .title(String.format(getString(R.string.results_title),
                                            etAlbum.getEditableText().toString()))
                                    .customView(recyclerView, false)
                                    .show();

                            recyclerView.setAdapter(new AlbumArtController(albumResults
                                    .getAlbums(), mDialog));
                            recyclerView.setLayoutManager(new GridLayoutManager
                                    (etAlbum.getContext(), 2));
                            recyclerView.setHasFixedSize(true);
                        }
                    })
                    .build()
                    .searchAlbum();
        }
    }

    /**
     * Download the album art of the given album in the preferred size
     *
     * @param data The album data
     */
    public void fetchAlbumArt(Album data) {
        ImageSize imageSize;

        String albumSize = preferences.getString(getString(R.string.key_album_art_size),
                getString(R.string.def_album_art_size));

        // Preference values map to sizes: "medium" gives LARGE, "large" gives EXTRA_LARGE, "mega"
        // gives MEGA, and any other value falls back to EXTRA_LARGE.
        switch (albumSize) {
            case "large":
                imageSize = ImageSize.EXTRA_LARGE;
                break;
            case "medium":
                imageSize = ImageSize.LARGE;
                break;
            case "mega":
                imageSize = ImageSize.MEGA;
                break;
            default:
                imageSize = ImageSize.EXTRA_LARGE;
        }

        // The downloader is built from the album's image set instead of a search. The task runs
        // it, and keeping the task in albumArtTask lets onDestroy cancel it.
        AlbumDownloader albumDownloader = new AlbumDownloader.Builder()
                .setImages(data.getAlbumArt())
                .setImageSize(imageSize)
                .build();
        albumArtTask = new FileDownloadTask(albumDownloader, this);
        albumArtTask.execute();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including Up and the save button's onBackPressed, plays the slide-out
        // animation, the reverse of the one start uses before Lollipop.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Show the album art update options
     */
    @SuppressLint("InflateParams")
    void showAlbumArtOptions() {
        // A new sheet is inflated on each call and stored, replacing the earlier reference. This
        // activity listens to all seven options, and onClick tells them apart by view id.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_album_art, null);
        updateAlbumArtDialog = new BottomSheetDialog(this);
        updateAlbumArtDialog.setContentView(view);
        updateAlbumArtDialog.show();

        ButterKnife.findById(view, R.id.find_best_match).setOnClickListener(this);
        ButterKnife.findById(view, R.id.search_album_art).setOnClickListener(this);
        ButterKnife.findById(view, R.id.pick_from_storage).setOnClickListener(this);
        ButterKnife.findById(view, R.id.prefer_emedded_art).setOnClickListener(this);
        ButterKnife.findById(view, R.id.web_search).setOnClickListener(this);
        ButterKnife.findById(view, R.id.extract_album_art).setOnClickListener(this);
        ButterKnife.findById(view, R.id.remove_album_art).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code; a result with null data changes nothing.
        if (requestCode == REQUEST_CODE_ALBUM_ART) {
            if (data != null) {
        // FileUtils resolves the picked URI to a file path; without one, only the failure message
        // is shown.
        final String path = FileUtils.getPath(this, data.getData());

        if (path != null) {
                    SquareImageView imageView = new SquareImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          new MaterialDialog.Builder(this)
              .title(R.string.set_album_art_title)
              .customView(imageView, false)
              .positiveText(R.string.set)
              .negativeText(android.R.string.cancel)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                          com.afollestad.materialdialogs.DialogAction which) {
                    // On Set, the picked image is copied into the public pictures directory under
                    // a dot-prefixed name built from the current time and the picked file's
                    // extension. If the copy fails, the original path is used instead.
                    File res = new File(path);
                                String filePath = Environment
                                        .getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_PICTURES)
                                        + File.separator + "." + System
                                        .currentTimeMillis()
                                        + FileUtils.getExtension(res.getName());
                    Timber.d("Album Art end filepath: %s", filePath);
                    boolean successful = FileUtils.copyFile(path, filePath);
                    Timber.d("Album Art copy successful");
                    updateAlbumArt(successful ? filePath : path);
                            }
              })
              .show();

                    // The preview image is set after show, on the view the dialog already holds.
                    imageView.setImageURI(data.getData());
        } else {
                    UiUtils.showSnackbar(etAlbum,
                            getString(R.string.update_album_art_failed));
        }
      }
    } else if (requestCode == REQUEST_CODE_LYRICS) {
            if (data != null) {
                // The lyrics text is put into etLyrics even while its input layout is hidden;
                // saveSongTags only sends it when the extra fields are visible.
                String path = FileUtils.getPath(this, data.getData());
                etLyrics.setText(FileUtils.readText(path));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the options sheet registers this listener, so the sheet is closed before any choice
        // runs.
        updateAlbumArtDialog.cancel();
        switch (v.getId()) {
            case R.id.pick_from_storage:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // When no app can handle the pick, nothing happens.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_CODE_ALBUM_ART);
                }
                break;
      case R.id.prefer_emedded_art:
        // Embedded art is read from the song file; with no art or no image bytes, only a message
        // is shown.
        final Artwork artwork = TagUtils.getArtwork(song.getPath());
        if (artwork == null || artwork.getBinaryData() == null) {
                    Snackbar.make(etAlbum, R.string.no_embedded_art, Snackbar.LENGTH_SHORT).show();
          break;
        }
                SquareImageView imageView = new SquareImageView(SongEditorActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                new MaterialDialog.Builder(SongEditorActivity.this)
                        .title(R.string.set_album_art_title)
                        .customView(imageView, false)
                        .positiveText(R.string.set)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                          com.afollestad.materialdialogs.DialogAction which) {
                                dialog.dismiss();
                                // The path stays empty when saving fails, and the empty check
                                // below then skips the update.
                                String path = "";
                                try {
                                    path = saveImageToPictures(artwork.getBinaryData());
                                } catch (IOException e) {
                    Snackbar.make(etAlbum, R.string.update_album_art_failed,
                    Snackbar.LENGTH_SHORT).show();
                                }
                                    if (!path.isEmpty()) {
                                        updateAlbumArt(path);
                                    }
                            }
                        })
                        .show();
                // The preview bitmap is decoded from the same bytes after the dialog is shown.
                byte[] bytes = artwork.getBinaryData();
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageView.setImageBitmap(bitmap);
                }
        break;
      case R.id.extract_album_art:
        AlbumArtExtractor.extract(albumArtView, song.getAlbumId(), song.getPath());
        break;
      case R.id.remove_album_art:
        confirmRemoveAlbumArt();
        break;
            case R.id.find_best_match:
                String album = etAlbum.getEditableText().toString();
                String artist = etArtist.getEditableText().toString();
                // A best match search needs both the album and the artist.
                if (album.isEmpty() || artist.isEmpty()) {
                    Snackbar.make(toolbar, R.string.album_not_empty, Snackbar.LENGTH_SHORT).show();
                    break;
                }
                // Same Wi-Fi-only rule as searchAlbumArtOnline. The progress dialog is created
                // here and dismissed by the callbacks in searchBestMatch.
                boolean onlyWifi = preferences.getBoolean(getString(R.string.key_only_wifi), false);
                if (onlyWifi) {
                    if (UiUtils.isWifiConnected(this)) {
                        searchBestMatch(album, artist, DialogFactory.createResourceDialog(this,
                                R.string.find_best_match_progress, R.string.please_wait));
                    } else {
            Snackbar.make(etAlbum, R.string.no_wifi, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    searchBestMatch(album, artist, DialogFactory.createResourceDialog(this,
                            R.string.find_best_match_progress, R.string.please_wait));
                }
        break;
      case R.id.search_album_art:
        searchAlbumArtOnline();
        break;
      case R.id.web_search:
        webSearchAlbum();
        break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_song_editor);

        // Binding must come before anything that touches the bound views, including the text
        // change binding that drives showFab.
        ButterKnife.bind(this);

        setupStatusBar();

        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(UiUtils.isImmersiveMode(this) ? "" : getString(R.string.app_name));
        }

        if (BuildUtils.isLollipop()) {
            setupTransitions();
        }

        // Obtain the song object from the parcelable
        song = getIntent().getParcelableExtra("in.denim.tagmusic.ui.activity.SONG");

        // Without a song there is nothing to edit; the return keeps populateFields from running
        // with a null song.
        if (song == null) {
            Timber.v("Song is null");
            finish();
            return;
        }

        // A genre from the media store replaces the song's own genre and lets populateFields fill
        // the genre field.
        Genre genre = MediaLibrary.getGenre(this, song.getId());
        if (genre != null) {
            song.setGenre(genre);
            hasGenreFromStore = true;
        }

        // The tag is read once here, and all later reads of file tags use this object.
        tag = TagUtils.readTag(song.getPath());

        if (tag == null) {
            Snackbar.make(toolbar, "Sorry, tags cannot be edited. The file is corrupted.",
                    Snackbar.LENGTH_INDEFINITE).show();
            // The activity stays open so that the fields that could be read are still shown
        }
        populateFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.song_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled with interruption allowed. albumArtTask is cleared only when it was
        // not already cancelled.
        if (albumArtTask != null) {
            if (!albumArtTask.isCancelled()) {
                albumArtTask.cancel(true);
                albumArtTask = null;
            }
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }

    /**
     * Fetch the requested album art or apply a downloaded one
     *
     * @param albumTagInfo The album tag info object
     */
    @Subscribe
    public void onEvent(AlbumTagInfo albumTagInfo) {
        // The id picks the action: 111 downloads the art of the album carried in the event, 112
        // applies the file path carried as its name, and any other id is ignored.
        if (albumTagInfo == null) {
            return;
        }
        if (albumTagInfo.getId() == 111) {
            fetchAlbumArt(albumTagInfo.getAlbum());
        } else if (albumTagInfo.getId() == 112) {

            final String path = albumTagInfo.getName();

            // A null path means the download produced no file.
            if (path == null) {
        Snackbar.make(etAlbum, R.string.download_album_art_failed,
        Snackbar.LENGTH_SHORT).show();
                return;
            }
            updateAlbumArt(path);
        }
    }

    /**
     * Fill the fields from a {@link TagResult}
     * @param iTunesSource The object to be used
     */
    @Subscribe
    public void onEvent(ItunesSource iTunesSource) {
        // Copies the chosen search result into the fields; each setText also shows the save button
        // through showFab.
        if (iTunesSource != null) {
            TagResult result = iTunesSource.getLibrary();
            etSongTitle.setText(result.getTitle());
            etArtist.setText(result.getArtist());
            etAlbum.setText(result.getAlbum());
            etGenre.setText(result.getGenre());
            etTrack.setText(result.getTrackNumber());
            etYear.setText(result.getYear());
            etDiscNumber.setText(result.getDiscNumber());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // doNormal turns false for each item handled here, so only other items reach the
        // superclass.
        boolean doNormal = true;
        switch (item.getItemId()) {
            case R.id.action_song_info:
        new MaterialDialog.Builder(this)
            .title(R.string.info)
            .positiveText(android.R.string.ok)
            .content(R.string.song_info)
            .show();
                doNormal = false;
                break;
            case R.id.action_play:
                MusicPlayerDialogFragment
                        .newInstance(song)
                        .show(getFragmentManager(),
                                MusicPlayerDialogFragment.class.getName());
                doNormal = false;
                break;
            case R.id.action_fix_tags:
        Answers.getInstance().logCustom(new CustomEvent("Fix tags"));
                // The first press stores the flag and only shows the explanation; from the second
                // press on, the fields are filled from the file tags.
                if (!preferences.getBoolean("in.denim.tagmusic.util.SHOW_FIX_TAGS_INFO", false)) {
                    showFixTagsInfo();
                    preferences.edit()
                            .putBoolean("in.denim.tagmusic.util.SHOW_FIX_TAGS_INFO", true)
                            .apply();
                } else {
                    fillFromFileTags();
                }
                doNormal = false;
                break;
            case R.id.action_remove_tag:
                confirmRemoveTag();
                doNormal = false;
                break;
            case R.id.action_search_tags:
                final MaterialDialog dialog = DialogFactory.createTextDialog(this,
                        "Searching tags", "Please wait");
                // The search term is the loaded song's title, not the title field's current text,
                // and up to 15 results are requested.
                new TagApi.Builder()
                        .setTerm(song.getSongTitle())
                        .setLimit(15)
                        .setCallback(new SearchCallback() {
                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onSuccess(ArrayList<TagResult> results) {
                                // The progress dialog is cancelled and replaced by a list dialog
                                // titled with the count, such as "3 results". TagSongsController
                                // receives that list dialog with the results.
                                if (dialog != null) {
                                    dialog.cancel();
                                    RecyclerView recyclerView = new RecyclerView(
                                            SongEditorActivity.this);
                                    recyclerView.setLayoutManager(new LinearLayoutManager
                                            (SongEditorActivity.this));
                                    recyclerView.setHasFixedSize(true);
                                    MaterialDialog dialog = new MaterialDialog.Builder
                                            (SongEditorActivity.this)
                                            .title(results.size() + " results")
                                            .customView(recyclerView, false)
                                            .show();
                                    recyclerView.setAdapter(new TagSongsController(
                                            results, dialog));
                                }
                            }
                        })
                        .build()
                        .search();
                doNormal = false;
                break;
            case R.id.action_load_lyrics:
                // Any text file can be chosen; onActivityResult reads it into the lyrics field.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/*");
                startActivityForResult(intent, REQUEST_CODE_LYRICS);
                doNormal = false;
                break;
            case android.R.id.home:
                finish();
                doNormal = false;
                break;
        }
        return doNormal
    ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchTags = menu.findItem(R.id.action_search_tags);
        // The search tags item is made visible on every menu preparation, whatever the menu
        // resource sets.
        searchTags.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The onEvent methods are only called while registered, so events posted while the screen
        // is stopped are not delivered to them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnTextChanged(value = {R.id.tv_title, R.id.tv_sec_title, R.id.tv_album, R.id.et_genre,
            R.id.et_year, R.id.tv_track, R.id.et_disc_number, R.id.et_composer,
            R.id.et_album_artist, R.id.et_producer, R.id.et_record_label, R.id.et_mood,
            R.id.et_comment, R.id.et_lyrics},
            callback = OnTextChanged.Callback.TEXT_CHANGED)
    void showFab() {
        // Bound to text changes in all fourteen editable fields; show is only called while the
        // button is gone.
        if (fabDone.getVisibility()
                == View.GONE) {
            fabDone.show();
        }
    }

    @OnClick({R.id.more_tags, R.id.btn_more_tags, R.id.tv_more_tags})
    void showMoreTags() {
        // The delayed transition must start before the visibility changes so that they are
        // animated.
        TransitionManager.beginDelayedTransition(viewRoot);
        ButterKnife.findById(this, R.id.more_tags).setVisibility(View.GONE);
        ButterKnife.findById(this, R.id.btn_more_tags).setVisibility(View.GONE);
        ButterKnife.findById(this, R.id.tv_more_tags).setVisibility(View.GONE);
        // The album artist layout becoming visible is the signal saveSongTags uses to send the
        // extra tags.
        textInputAlbumArtist.setVisibility(View.VISIBLE);
        textInputProducer.setVisibility(View.VISIBLE);
        textInputRecordLabel.setVisibility(View.VISIBLE);
        textInputMood.setVisibility(View.VISIBLE);
        textInputComment.setVisibility(View.VISIBLE);
        textInputLyrics.setVisibility(View.VISIBLE);

        // Filled from the file tag when there is one. The three toggles hidden above cannot be
        // clicked again, so edits in these fields are not overwritten later.
        if (tag != null) {
            etAlbumArtist.setText(tag.getFirst(FieldKey.ALBUM_ARTIST));
            etProducer.setText(tag.getFirst(FieldKey.PRODUCER));
            etRecordLabel.setText(tag.getFirst(FieldKey.RECORD_LABEL));
            etMood.setText(tag.getFirst(FieldKey.MOOD));
            etComment.setText(tag.getFirst(FieldKey.COMMENT));
            etLyrics.setText(tag.getFirst(FieldKey.LYRICS));
        }
    }

    @OnClick(R.id.fab_done)
    void updateSongTag() {
        Answers.getInstance().logCustom(new CustomEvent("Song tag"));
    // The trimmed year goes to DataUpdater directly, then saveSongTags hands the other values to
    // the service, and onBackPressed closes the editor.
    DataUpdater.setSongYear(this, song.getId(),
        etYear.getEditableText().toString().trim());
        saveSongTags();
        onBackPressed();
    }
}
