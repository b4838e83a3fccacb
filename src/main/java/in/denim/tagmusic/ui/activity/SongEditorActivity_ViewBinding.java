/*
 * Connects the views of SongEditorActivity's layout to that activity's fields and methods, and
 * later undoes those connections. The constructor looks up each view in source, assigns it to a
 * target field, and attaches listeners: every text field gets a watcher that calls showFab on any
 * text change, the done button calls updateSongTag, and three "more tags" views call showMoreTags.
 * The binding keeps its own references to each view and listener it attached, so unbind can detach
 * exactly those after the target's fields are nulled. unbind may be called once; a second call
 * throws.
 */
package in.denim.tagmusic.ui.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SongEditorActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is how unbind detects it has
   * already run.
   */
  private SongEditorActivity target;

  /**
   * Each watched view is paired with the watcher instance added to it, because
   * removeTextChangedListener needs that same instance to detach it.
   */
  private View etSongTitleView;
  private TextWatcher etSongTitleWatcher;
  private View etArtistView;
  private TextWatcher etArtistWatcher;
  private View etAlbumView;
  private TextWatcher etAlbumWatcher;
  private View etTrackView;
  private TextWatcher etTrackWatcher;
  private View etYearView;
  private TextWatcher etYearWatcher;
  private View etGenreView;
  private TextWatcher etGenreWatcher;
  private View etComposerView;
  private TextWatcher etComposerWatcher;
  private View etDiscNumberView;
  private TextWatcher etDiscNumberWatcher;
  private View etAlbumArtistView;
  private TextWatcher etAlbumArtistWatcher;
  private View etProducerView;
  private TextWatcher etProducerWatcher;
  private View etRecordLabelView;
  private TextWatcher etRecordLabelWatcher;
  private View etMoodView;
  private TextWatcher etMoodWatcher;
  private View etCommentView;
  private TextWatcher etCommentWatcher;
  private View etLyricsView;
  private TextWatcher etLyricsWatcher;
  /**
   * Click-bound views kept only so unbind can clear their listeners; the three "more tags" views
   * have no field on the target.
   */
  private View fabDoneView;
  private View moreTagsView;
  private View btnMoreTagsView;
  private View tvMoreTagsView;

  /**
   * Every lookup is against source, so it must already contain the full editor layout; a missing
   * required view or a wrong type throws here and leaves the target partly bound.
   */
  public SongEditorActivity_ViewBinding(final SongEditorActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only labels the failure message naming the field that could not be
    // bound.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewRoot = Utils.findRequiredViewAsType(source, R.id.view_root, "field 'viewRoot'", ViewGroup.class);
    target.ivAlbumArtFourThree = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArtFourThree'", ImageView.class);
    // The only optional lookup: the field is null when the current layout has no view with this
    // id, so the target must check it before use.
    target.ivAlbumArtSquare = Utils.findOptionalViewAsType(source, R.id.iv_album_art_square, "field 'ivAlbumArtSquare'", ImageView.class);
    // One lookup serves both the field and the watcher, which is why the description names both
    // the field and showFab.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'etSongTitle' and method 'showFab'");
    target.etSongTitle = Utils.castView(view, R.id.tv_title, "field 'etSongTitle'", EditText.class);
    etSongTitleView = view;
    // Only onTextChanged acts, so any change, whether typed or set from code with setText, calls
    // showFab.
    etSongTitleWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etSongTitleWatcher);
    // Artist, album, genre, composer and album artist are bound as auto-complete text views; the
    // other text fields are plain EditTexts.
    view = Utils.findRequiredView(source, R.id.tv_sec_title, "field 'etArtist' and method 'showFab'");
    target.etArtist = Utils.castView(view, R.id.tv_sec_title, "field 'etArtist'", AppCompatAutoCompleteTextView.class);
    etArtistView = view;
    etArtistWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etArtistWatcher);
    // Same pattern as the title: look up, cast to the field's type, keep the view, attach a
    // showFab watcher.
    view = Utils.findRequiredView(source, R.id.tv_album, "field 'etAlbum' and method 'showFab'");
    target.etAlbum = Utils.castView(view, R.id.tv_album, "field 'etAlbum'", AppCompatAutoCompleteTextView.class);
    etAlbumView = view;
    etAlbumWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etAlbumWatcher);
    // Track and disc number are separate fields here, each with its own watcher.
    view = Utils.findRequiredView(source, R.id.tv_track, "field 'etTrack' and method 'showFab'");
    target.etTrack = Utils.castView(view, R.id.tv_track, "field 'etTrack'", EditText.class);
    etTrackView = view;
    etTrackWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etTrackWatcher);
    // Year is bound as a plain EditText; nothing in this binding limits what text it accepts.
    view = Utils.findRequiredView(source, R.id.et_year, "field 'etYear' and method 'showFab'");
    target.etYear = Utils.castView(view, R.id.et_year, "field 'etYear'", EditText.class);
    etYearView = view;
    etYearWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etYearWatcher);
    // A genre edit also calls showFab, like every other watched field.
    view = Utils.findRequiredView(source, R.id.et_genre, "field 'etGenre' and method 'showFab'");
    target.etGenre = Utils.castView(view, R.id.et_genre, "field 'etGenre'", AppCompatAutoCompleteTextView.class);
    etGenreView = view;
    etGenreWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etGenreWatcher);
    view = Utils.findRequiredView(source, R.id.et_composer, "field 'etComposer' and method 'showFab'");
    target.etComposer = Utils.castView(view, R.id.et_composer, "field 'etComposer'", AppCompatAutoCompleteTextView.class);
    etComposerView = view;
    etComposerWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etComposerWatcher);
    // Disc number keeps its own watched view so unbind can detach its watcher separately from the
    // track's.
    view = Utils.findRequiredView(source, R.id.et_disc_number, "field 'etDiscNumber' and method 'showFab'");
    target.etDiscNumber = Utils.castView(view, R.id.et_disc_number, "field 'etDiscNumber'", EditText.class);
    etDiscNumberView = view;
    etDiscNumberWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etDiscNumberWatcher);
    // This and the fields after it are the extra tags the activity can reveal; they are bound and
    // watched up front, like the main fields.
    view = Utils.findRequiredView(source, R.id.et_album_artist, "field 'etAlbumArtist' and method 'showFab'");
    target.etAlbumArtist = Utils.castView(view, R.id.et_album_artist, "field 'etAlbumArtist'", AppCompatAutoCompleteTextView.class);
    etAlbumArtistView = view;
    etAlbumArtistWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etAlbumArtistWatcher);
    view = Utils.findRequiredView(source, R.id.et_producer, "field 'etProducer' and method 'showFab'");
    target.etProducer = Utils.castView(view, R.id.et_producer, "field 'etProducer'", EditText.class);
    etProducerView = view;
    etProducerWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etProducerWatcher);
    view = Utils.findRequiredView(source, R.id.et_record_label, "field 'etRecordLabel' and method 'showFab'");
    target.etRecordLabel = Utils.castView(view, R.id.et_record_label, "field 'etRecordLabel'", EditText.class);
    etRecordLabelView = view;
    etRecordLabelWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etRecordLabelWatcher);
    view = Utils.findRequiredView(source, R.id.et_mood, "field 'etMood' and method 'showFab'");
    target.etMood = Utils.castView(view, R.id.et_mood, "field 'etMood'", EditText.class);
    etMoodView = view;
    etMoodWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etMoodWatcher);
    view = Utils.findRequiredView(source, R.id.et_comment, "field 'etComment' and method 'showFab'");
    target.etComment = Utils.castView(view, R.id.et_comment, "field 'etComment'", EditText.class);
    etCommentView = view;
    etCommentWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etCommentWatcher);
    // Lyrics is the last watched field, and unbind detaches it last among the watchers.
    view = Utils.findRequiredView(source, R.id.et_lyrics, "field 'etLyrics' and method 'showFab'");
    target.etLyrics = Utils.castView(view, R.id.et_lyrics, "field 'etLyrics'", EditText.class);
    etLyricsView = view;
    etLyricsWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.showFab();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etLyricsWatcher);
    // The text input wrappers get no listeners, so unbind only nulls these fields.
    target.textInputAlbumArtist = Utils.findRequiredViewAsType(source, R.id.text_input_album_artist, "field 'textInputAlbumArtist'", TextInputLayout.class);
    target.textInputProducer = Utils.findRequiredViewAsType(source, R.id.text_input_producer, "field 'textInputProducer'", TextInputLayout.class);
    target.textInputRecordLabel = Utils.findRequiredViewAsType(source, R.id.text_input_record_label, "field 'textInputRecordLabel'", TextInputLayout.class);
    target.textInputMood = Utils.findRequiredViewAsType(source, R.id.text_input_mood, "field 'textInputMood'", TextInputLayout.class);
    target.textInputComment = Utils.findRequiredViewAsType(source, R.id.text_input_comment, "field 'textInputComment'", TextInputLayout.class);
    target.textInputLyrics = Utils.findRequiredViewAsType(source, R.id.text_input_lyrics, "field 'textInputLyrics'", TextInputLayout.class);
    // The done button is bound both as a field and as a click target.
    view = Utils.findRequiredView(source, R.id.fab_done, "field 'fabDone' and method 'updateSongTag'");
    target.fabDone = Utils.castView(view, R.id.fab_done, "field 'fabDone'", FloatingActionButton.class);
    fabDoneView = view;
    // The debouncing listener ignores extra clicks that arrive right after one it has accepted, so
    // a quick double tap does not call updateSongTag twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateSongTag();
      }
    });
    // Bound for its click only: no target field is assigned, so the view is held solely in
    // moreTagsView.
    view = Utils.findRequiredView(source, R.id.more_tags, "method 'showMoreTags'");
    moreTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMoreTags();
      }
    });
    // The button, the text and the layout above all call the same showMoreTags method.
    view = Utils.findRequiredView(source, R.id.btn_more_tags, "method 'showMoreTags'");
    btnMoreTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMoreTags();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_tags, "method 'showMoreTags'");
    tvMoreTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMoreTags();
      }
    });
  }

  /**
   * Clears the target's view fields, then detaches every watcher and click listener this binding
   * added; after this the target must not use those fields.
   */
  @Override
  public void unbind() {
    SongEditorActivity target = this.target;
    // A second call throws here before anything is touched, because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field work, so even a failure later in this method leaves
    // the binding marked as used.
    this.target = null;

    // Views are released from the activity; the binding's own view references are still intact and
    // are used below to detach listeners.
    target.toolbar = null;
    target.viewRoot = null;
    target.ivAlbumArtFourThree = null;
    target.ivAlbumArtSquare = null;
    target.etSongTitle = null;
    target.etArtist = null;
    target.etAlbum = null;
    target.etTrack = null;
    target.etYear = null;
    target.etGenre = null;
    target.etComposer = null;
    target.etDiscNumber = null;
    target.etAlbumArtist = null;
    target.etProducer = null;
    target.etRecordLabel = null;
    target.etMood = null;
    target.etComment = null;
    target.etLyrics = null;
    target.textInputAlbumArtist = null;
    target.textInputProducer = null;
    target.textInputRecordLabel = null;
    target.textInputMood = null;
    target.textInputComment = null;
    target.textInputLyrics = null;
    target.fabDone = null;

    ((TextView) etSongTitleView).removeTextChangedListener(etSongTitleWatcher);
    // Each watcher is removed through the stored view rather than a target field, because the
    // target fields were nulled above.
    etSongTitleWatcher = null;
    etSongTitleView = null;
    ((TextView) etArtistView).removeTextChangedListener(etArtistWatcher);
    etArtistWatcher = null;
    etArtistView = null;
    ((TextView) etAlbumView).removeTextChangedListener(etAlbumWatcher);
    etAlbumWatcher = null;
    etAlbumView = null;
    ((TextView) etTrackView).removeTextChangedListener(etTrackWatcher);
    etTrackWatcher = null;
    etTrackView = null;
    ((TextView) etYearView).removeTextChangedListener(etYearWatcher);
    etYearWatcher = null;
    etYearView = null;
    ((TextView) etGenreView).removeTextChangedListener(etGenreWatcher);
    etGenreWatcher = null;
    etGenreView = null;
    ((TextView) etComposerView).removeTextChangedListener(etComposerWatcher);
    etComposerWatcher = null;
    etComposerView = null;
    ((TextView) etDiscNumberView).removeTextChangedListener(etDiscNumberWatcher);
    etDiscNumberWatcher = null;
    etDiscNumberView = null;
    ((TextView) etAlbumArtistView).removeTextChangedListener(etAlbumArtistWatcher);
    etAlbumArtistWatcher = null;
    etAlbumArtistView = null;
    ((TextView) etProducerView).removeTextChangedListener(etProducerWatcher);
    etProducerWatcher = null;
    etProducerView = null;
    ((TextView) etRecordLabelView).removeTextChangedListener(etRecordLabelWatcher);
    etRecordLabelWatcher = null;
    etRecordLabelView = null;
    ((TextView) etMoodView).removeTextChangedListener(etMoodWatcher);
    etMoodWatcher = null;
    etMoodView = null;
    ((TextView) etCommentView).removeTextChangedListener(etCommentWatcher);
    etCommentWatcher = null;
    etCommentView = null;
    ((TextView) etLyricsView).removeTextChangedListener(etLyricsWatcher);
    etLyricsWatcher = null;
    etLyricsView = null;
    // Clearing the click listeners drops the views' references to the listener objects, which hold
    // the activity as target.
    fabDoneView.setOnClickListener(null);
    fabDoneView = null;
    moreTagsView.setOnClickListener(null);
    moreTagsView = null;
    btnMoreTagsView.setOnClickListener(null);
    btnMoreTagsView = null;
    // The last detach; after it the binding holds no view or listener references.
    tvMoreTagsView.setOnClickListener(null);
    tvMoreTagsView = null;
  }
}
