/*
 * Offers a dialog to rename one audio file or a batch of files from a pattern whose %title%,
 * %artist%, %album%, %track%, %year% and %composer% placeholders are filled from song tags.
 * newInstance or newBatchInstance stores the mode and paths as arguments. onCreate reads them and,
 * for a single file, looks up its Song by display name, then onCreateDialog builds the dialog and
 * wires up the pattern field. A single rename shows a live preview and renames on the positive
 * button; a batch hands the paths, pattern and numbering choice to BatchRenameService and can
 * preview each result. The last pattern is saved to private preferences when the view is destroyed
 * and is offered again next time.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.service.BatchRenameService;
import in.denim.tagmusic.util.FileUtils;
import timber.log.Timber;

import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameFileDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Holds only the last used pattern, under the RENAME_PATTERN key.
   */
  private SharedPreferences prefs;

  /**
   * Set only in single-file mode; batch mode uses batchFilenames instead.
   */
  private File sourceFile;
  private String action;
  private DismissListener dismissListener;

  /**
   * Set only in batch mode, and null if the argument was missing.
   */
  private String[] batchFilenames;
  /**
   * Tags for the live preview; null in batch mode, where each preview row looks up its own song.
   */
  private Song song;

  private TextView previewText;
  private TextInputLayout patternLayout;
  private TextInputEditText patternInput;


  /**
   * Attached only in single-file mode, after the saved pattern is set, so each later edit
   * recomputes the preview from the whole pattern.
   */
  private TextWatcher patternWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      String newFilename = buildFilename(s.toString(), song);
      previewText.setText(newFilename);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  public static RenameFileDialogFragment newInstance(String path) {
    RenameFileDialogFragment fragment = new RenameFileDialogFragment();
    Bundle args = new Bundle();
    args.putString("in.denim.tagmusic.ui.fragment.ACTION", "in.denim.tagmusic.ui.fragment.RENAME");
    args.putString("in.denim.tagmusic.ui.fragment.FILENAME", path);
    fragment.setArguments(args);
    return fragment;
  }

  public static RenameFileDialogFragment newBatchInstance(String[] batchFilenames) {
    RenameFileDialogFragment fragment = new RenameFileDialogFragment();
    Bundle args = new Bundle();
    args.putString("in.denim.tagmusic.ui.fragment.ACTION", "in.denim.tagmusic.ui.fragment.BATCH_RENAME");
    args.putStringArray("in.denim.tagmusic.ui.fragment.FILENAME_LIST", batchFilenames);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Splits the pattern on % and replaces each recognised name with the song's value, leaving other
   * text untouched. With track 7 and title Intro, "%track% %title%" gives the tokens "track", " "
   * and "title" and the result "07 Intro". Every token, literal text included, is compiled as a
   * regex, so "(%title%" makes compile throw, shows the error and returns the raw pattern. A null
   * song dismisses the dialog and yields an empty string.
   */
  private String buildFilename(String pattern, Song song) {
    if (song == null) {
      dismiss(); // Something's wrong
      return "";
    }
    // Clears any earlier error, so a pattern that now parses loses its message.
    patternLayout.setError(null);
    StringTokenizer tokenizer = new StringTokenizer(pattern, "%");
    String filename = pattern;
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      try {
        Matcher matcher = Pattern.compile("%" + token + "%").matcher(filename);
        switch (token) {
          case "track":
            int tracknumber = song.getTrackNumber();
            // Track numbers above 1000 drop their first two digits: 1005 gives "05" and 2012 gives
            // "12".
            if (tracknumber > 1000) {
              String t = String.valueOf(tracknumber).substring(2);
              filename = matcher.replaceAll(t);
            } else if (tracknumber == 0) {
              filename = matcher.replaceAll("00");
            } else {
              String ts = String.valueOf(tracknumber);
              // One-digit numbers are zero-padded, so 7 gives "07"; 10 through 1000 are used as
              // they are.
              ts = tracknumber < 10 ? "0" + ts : ts;
              filename = matcher.replaceAll(ts);
            }
            break;
          case "title":
            // quoteReplacement keeps any $ or \ in the tag text literal, so it is not read as a
            // group reference.
            filename = matcher.replaceAll(Matcher.quoteReplacement(song.getSongTitle()));
            break;
          case "album":
            filename = matcher.replaceAll(Matcher.quoteReplacement(song.getAlbum()));
            break;
          case "artist":
            filename = matcher.replaceAll(Matcher.quoteReplacement(song.getArtist()));
            break;
          case "composer":
            String composer = song.getComposer();
            // A null composer becomes an empty string, which simply removes the placeholder.
            if (composer == null)
              composer = "";
            filename = matcher.replaceAll(Matcher.quoteReplacement(composer));
            break;
          case "year":
            // Year, like the track text, is only digits, so it needs no quoting.
            filename = matcher.replaceAll(String.valueOf(song.getYear()));
            break;
        }
      } catch (Exception e) {
        Timber.d("Pattern exception");
        // Exception caught, invalid pattern
        patternLayout.setError("Invalid pattern");
        return pattern;
      }
    }
    return filename;
  }

  /**
   * Shows the list of filenames generated and numbers them if numbered is true
   *
   * @param numbered whether to number the filenames or not
   */
  private void showPreview(boolean numbered) {
    // Builds a new list and adapter on each press; rows compute their names while binding, from
    // the pattern in the field at that moment.
    PreviewAdapter adapter = new PreviewAdapter(batchFilenames, numbered);
    RecyclerView rvPreview = new RecyclerView(getActivity());
    rvPreview.setAdapter(adapter);
    rvPreview.setLayoutManager(new LinearLayoutManager(getActivity()));
    rvPreview.setHasFixedSize(true);

    // Shown as a second dialog over the rename dialog, which stays open because autoDismiss is
    // off.
    new MaterialDialog.Builder(getActivity())
        .title(R.string.preview)
        .customView(rvPreview, false)
        .positiveText(android.R.string.ok)
        .show();
  }

  private boolean isBatchRename() {
    // True only for the batch action; a missing action counts as a single rename.
    return action != null && "in.denim.tagmusic.ui.fragment.BATCH_RENAME".equals(action);
  }

  /**
   * Returns this so the call can be chained onto newInstance or newBatchInstance.
   */
  public RenameFileDialogFragment setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
    return this;
  }

  /**
   * Called from onDismiss each time the dialog closes.
   */
  interface DismissListener {
    void onDismiss();
  }

  @Override
  public void onClick(View view) {
    // Only the overflow button is handled; it offers placeholders to append.
    switch (view.getId()) {
      case R.id.overflow:
        // Show popup
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_rename_file, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem menuItem) {
            // Each choice appends its placeholder to the end of the text, not at the cursor; in
            // single mode setText fires the watcher, which refreshes the preview.
            String patternString = RenameFileDialogFragment.this.patternInput.getEditableText().toString();
            switch (menuItem.getItemId()) {
              case R.id.title:
                patternString = patternString + "%title%";
                break;
              case R.id.album:
                patternString = patternString + "%album%";
                break;
              case R.id.artist:
                patternString = patternString + "%artist%";
                break;
              case R.id.track:
                patternString = patternString + "%track%";
                break;
              case R.id.year:
                patternString = patternString + "%year%";
                break;
              case R.id.composer:
                patternString = patternString + "%composer%";
                break;
            }
            RenameFileDialogFragment.this.patternInput.setText(patternString);
            return true;
          }
        });
        popupMenu.show();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    prefs = getActivity().getSharedPreferences("in.denim.tagmusic.ui.fragment.prefs.RENAME", Context.MODE_PRIVATE);
    action = getArguments().getString("in.denim.tagmusic.ui.fragment.ACTION");
    // Single mode resolves the song by the file's name alone, not its full path.
    if ("in.denim.tagmusic.ui.fragment.RENAME".equals(action)) {
      String filename = getArguments().getString("in.denim.tagmusic.ui.fragment.FILENAME");
      sourceFile = new File(filename);
      Timber.d("Src filename: %s", filename);
      song = MediaLibrary.getSongByDisplayName(getActivity(), sourceFile.getName());
    } else if ("in.denim.tagmusic.ui.fragment.BATCH_RENAME".equals(action)) {
      batchFilenames = getArguments().getStringArray("in.denim.tagmusic.ui.fragment.FILENAME_LIST");
      // A null list is only logged here.
      if (batchFilenames == null)
        Timber.d("Filenames == null");
      else
        Timber.d("Filename length: %d", batchFilenames.length);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
        .title(isBatchRename() ? R.string.batch_rename_files : R.string.rename_file)
        .customView(R.layout.dialog_rename_file, false)
        .positiveText(R.string.rename)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // autoDismiss is off, so each button has to close the dialog itself.
            dialog.dismiss();
            if ("in.denim.tagmusic.ui.fragment.RENAME".equals(action)) {
              String filename = sourceFile.getName();
              String parentDir = sourceFile.getParent();
              // The new path is the old parent directory, then the preview text as currently
              // shown, then the extension string FileUtils returns for the source name.
              File destFile = new File(parentDir + File.separator + RenameFileDialogFragment.this.previewText.getText()
                  + FileUtils.getExtension(filename));
              boolean success = FileUtils.renameFile(getActivity(), sourceFile, destFile);
              // The snackbar is anchored to the pattern field's view.
              Snackbar.make(RenameFileDialogFragment.this.patternInput,
                  success ? R.string.rename_file_success : R.string.rename_file_failed,
                  Snackbar.LENGTH_SHORT)
                  .show();
            } else if ("in.denim.tagmusic.ui.fragment.BATCH_RENAME".equals(action)) {
              CheckBox cbNumbered = ButterKnife.findById(dialog.getCustomView(), R.id.cb_magic_numbering);
              // Renaming runs in BatchRenameService, which receives the raw pattern text rather
              // than any previewed names.
              BatchRenameService
                  .start(getActivity(), batchFilenames,
                      RenameFileDialogFragment.this.patternInput.getEditableText().toString(),
                      cbNumbered.isChecked());
            }
          }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();
          }
        })
        .autoDismiss(false);

    // Only batch mode gets the Preview button, which reads the numbering checkbox at the moment it
    // is pressed.
    if (isBatchRename()) {
      builder.neutralText(R.string.preview);
      builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
          CheckBox cbNumbered = ButterKnife.findById(dialog.getCustomView(), R.id.cb_magic_numbering);
          showPreview(cbNumbered.isChecked());
        }
      });
    }

    // The custom layout's views are looked up from the shown dialog's custom view.
    MaterialDialog dialog = builder.show();
    View view = dialog.getCustomView();
    patternInput = ButterKnife.findById(view, R.id.et_filename_pattern);
    ImageButton overflow = ButterKnife.findById(view, R.id.overflow);
    TextView previewTitle = ButterKnife.findById(view, R.id.tv_filename_title);
    patternLayout = ButterKnife.findById(view, R.id.text_input_pattern);
    previewText = ButterKnife.findById(view, R.id.tv_filename);
    LinearLayout magicOption = ButterKnife.findById(view, R.id.ll_magic_numbering);

    // Falls back to "%title% - %artist%" when no pattern has been saved yet.
    String pattern = prefs.getString("in.denim.tagmusic.ui.fragment.prefs.RENAME_PATTERN", "%title% - %artist%");
    patternInput.setText(pattern);
    overflow.setOnClickListener(this);
    // The watcher is added after setText so the initial text does not trigger it, and the first
    // preview is computed explicitly instead.
    if (!isBatchRename()) {
      magicOption.setVisibility(View.GONE);
      patternInput.addTextChangedListener(patternWatcher);
      String newFilename = buildFilename(patternInput.getEditableText().toString(), song);
      previewText.setText(newFilename);
    } else {
      // Batch mode hides the single preview line and its title but keeps the numbering option.
      previewText.setVisibility(View.GONE);
      previewTitle.setVisibility(View.GONE);
    }
    return dialog;
  }

  @Override
  public void onDestroyView() {
    // Saving here keeps the pattern for the next dialog, whether the user renamed or cancelled.
    String pattern = patternInput.getEditableText().toString();
    prefs.edit().putString("in.denim.tagmusic.ui.fragment.prefs.RENAME_PATTERN", pattern).apply();
    patternInput.removeTextChangedListener(patternWatcher);
    super.onDestroyView();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null)
      dismissListener.onDismiss();
  }

  /**
   * An Adapter that is used to show a preview of the generated filenames
   */
  class PreviewAdapter extends RecyclerView.Adapter {

    /**
     * Paths of the files to preview, one row each, in the order passed to the batch.
     */
    private String[] filenames;
    private boolean numbered;

    PreviewAdapter(String[] filenames, boolean numbered) {
      this.filenames = filenames;
      this.numbered = numbered;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder previewViewHolder, int i) {
      bindPreview((PreviewViewHolder) previewViewHolder, i);
    }

    /**
     * Each row looks up its song by the file's display name and applies the current pattern. With
     * numbering on, index 0 appends " 01" and index 11 appends " 12", and the source extension is
     * added after that.
     */
    public void bindPreview(PreviewViewHolder holder, int i) {
      String srcFilename = filenames[i];
      File srcFile = new File(srcFilename);
      String srcDisplayName = srcFile.getName();

      String patternString = RenameFileDialogFragment.this.patternInput.getEditableText().toString();
      Song song = MediaLibrary.getSongByDisplayName(RenameFileDialogFragment.this.getActivity(), srcDisplayName);
      String newFilename = buildFilename(patternString, song);

      if (numbered) {
        int count = i + 1;
        newFilename += count < 10 ? " 0" + count : " " + count;
      }
      holder.tvFilename.setText(newFilename + FileUtils.getExtension(srcDisplayName));
    }

    @Override
    public int getItemCount() {
      return filenames.length;
    }

    /**
     * Rows reuse the single-item list layout.
     */
    public PreviewViewHolder createPreviewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_single, parent, false);
      return new PreviewViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createPreviewHolder(parent, viewType);
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.iv_folder)
      ImageView ivFolder;

      @BindView(R.id.tv_folder_name)
      TextView tvFilename;

      PreviewViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The layout's folder icon is hidden, so each row shows only the filename.
        ivFolder.setVisibility(View.GONE);
      }
    }
  }
}
