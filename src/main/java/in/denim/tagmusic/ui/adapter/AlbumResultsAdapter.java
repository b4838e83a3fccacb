/*
 * Shows album search results in a RecyclerView, one row per Album with name, artist and
 * medium-size art. Clicking a row dismisses the list dialog, fetches album data through
 * AlbumDownloader and, on success, opens a second dialog that previews the art, title, artist and
 * year. Confirming that dialog posts a sticky AlbumTagInfo holding the album on the default
 * EventBus and cancels any preview image still loading. Holders get their click listener once,
 * when inflateViewHolder builds them; bindAlbum only refreshes text and art.
 */
package in.denim.tagmusic.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.NetworkPolicy;

import in.denim.lastfmandroid.AlbumCallback;
import in.denim.lastfmandroid.AlbumDownloader;
import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumData;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import in.denim.tagmusic.ui.ThemeUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AlbumResultsAdapter extends RecyclerView.Adapter {

  /**
   * Tag value passed to every AlbumTagInfo this adapter posts; receivers of the sticky event see
   * it with the album.
   */
  private static final int TAG_ALBUM_ART = 111;
  /**
   * Picasso tag set only on preview-dialog loads, so cancelTag in the confirm callback stops those
   * and leaves row loads alone.
   */
  private static final String PIC_ALBUM_ART_PREVIEW =
      "in.denim.tagmusic.ui.adapter.picasso.ALBUM_ART_PREVIEW";

  /**
   * Placeholder drawables; ThemeUtil.isLightTheme() picks lightArt or darkArt at each load or
   * bind.
   */
  private Drawable darkArt;
  private Drawable lightArt;
  private ArrayList<Album> albums;

  /**
   * The dialog that hosts this list; each row click dismisses it before the album lookup starts.
   */
  private MaterialDialog previewDialog;

  /**
   * The albums are the rows; the dialog is the one that lists them, dismissed when a row is
   * clicked.
   */
  public AlbumResultsAdapter(ArrayList<Album> albums, MaterialDialog previewDialog) {
    // A null list is tolerated by getItemCount, which then reports zero rows.
    this.albums = albums;
    this.previewDialog = previewDialog;
  }

  /**
   * Does nothing when caller is null; the caller view also supplies the Context for the toast, the
   * dialog and Picasso.
   */
  private void showAlbumPreview(final Album album, final View caller) {
    if (caller != null) {

      String url = album.getAlbumArt().getImageUrl(ImageSize.MEDIUM);
      // getImageUrl must return a non-null string here; an empty one ends the preview with a toast
      // and no dialog.
      if (url.isEmpty()) {
        Toast.makeText(caller.getContext(), R.string.link_not_found, Toast.LENGTH_SHORT).show();
        return;
      }
      MaterialDialog.Builder builder = new MaterialDialog.Builder(caller.getContext())
          .title(R.string.set_album_art_title)
          .positiveText(R.string.set)
          .negativeText(android.R.string.cancel)
          .customView(R.layout.dialog_album_tags, false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              // The event carries the tag value and the album chosen in this preview, not the row
              // list itself.
              final AlbumTagInfo albumTagInfo = new AlbumTagInfo(TAG_ALBUM_ART);
              albumTagInfo.setAlbum(album);
              // Posting sticky keeps the latest AlbumTagInfo on the bus, so a subscriber that
              // registers after this call still receives it.
              EventBus.getDefault().postSticky(albumTagInfo);
              Picasso.with(dialog.getContext()).cancelTag(
                  PIC_ALBUM_ART_PREVIEW);
            }
          });
      MaterialDialog dialog;
      // Any exception from showing the dialog ends the method silently, so the view lookups below
      // only run on a dialog that is showing.
      try {
        dialog = builder.show();
      } catch (Exception e) {
        return;
      }
      // The custom view comes from dialog_album_tags and must contain all four ids looked up next.
      final View view = dialog.getCustomView();
      ImageView ivAlbumArt = ButterKnife.findById(view, R.id.iv_album_art);
      TextView tvTitle = ButterKnife.findById(view, R.id.tv_album_name);
      TextView tvSecTitle = ButterKnife.findById(view, R.id.tv_sec_title);
      TextView tvYear = ButterKnife.findById(view, R.id.tv_year);
      tvTitle.setText(album.getAlbumName());
      tvSecTitle.setText(album.getArtist());
      int year = album.getYear();
      // A year of 0 is shown as "-"; for example 0 gives "-" and 1997 gives "1997".
      tvYear.setText(year == 0 ? "-" : String.valueOf(year));
      // NO_STORE keeps the fetched image out of the disk cache; the tag lets the confirm button
      // cancel this load.
      Picasso.with(caller.getContext())
          .load(url).networkPolicy(NetworkPolicy.NO_STORE)
          .tag(PIC_ALBUM_ART_PREVIEW)
          .placeholder(ThemeUtil.isLightTheme() ? lightArt : darkArt).into(ivAlbumArt);
    }
  }

  /**
   * Each click starts a new lookup for the album indexed by holder.getAdapterPosition(), read at click time. The
   * preview opens only on success; an error shows a toast instead.
   */
  private void attachClickListener(final AlbumResultsViewHolder holder) {
    // The album is read at click time through getAdapterPosition(), so a recycled holder opens the
    // album it currently shows.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        previewDialog.dismiss();
        final Album album = albums.get(holder.getAdapterPosition());
        AlbumDownloader downloader = new AlbumDownloader.Builder().setAlbum(album.getAlbumName())
            .setArtist(album.getArtist()).setListener(new AlbumCallback() {
              @Override
              public void onSuccess(AlbumData album) {
                // The downloader result is cast to Album, so it must be an Album instance for the
                // preview to open.
                showAlbumPreview((Album) album, view);
              }

              @Override
              public void onError() {
                Toast.makeText(view.getContext(), "Album art not found :(", Toast.LENGTH_SHORT)
                    .show();
              }
            }).build();
        // Starts the lookup; the callback above either shows the preview or a toast.
        downloader.fetchInfo();
      }
    });
  }

  @Override
  public int getItemCount() {
    // Returns 0 for a null list instead of throwing.
    return albums != null ? albums.size() : 0;
  }

  /**
   * The row is inflated with attachToRoot false, since the RecyclerView adds it itself; the click
   * listener is set here once per holder, not on every bind.
   */
  public AlbumResultsViewHolder inflateViewHolder(ViewGroup parent, int type) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_double,
        parent, false);
    AlbumResultsViewHolder viewHolder = new AlbumResultsViewHolder(itemView);
    attachClickListener(viewHolder);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only creates AlbumResultsViewHolder instances.
    bindAlbum((AlbumResultsViewHolder) holder, position);
  }

  /**
   * No image load is started when the medium art URL is empty; the row shows the placeholder then.
   */
  public void bindAlbum(AlbumResultsViewHolder holder, int position) {
    Album a = albums.get(position);
    holder.tvAlbumName.setText(a.getAlbumName());
    holder.tvArtist.setText(a.getArtist());
    String url = a.getAlbumArt().getImageUrl(ImageSize.MEDIUM);
    if (!url.isEmpty()) {
      Picasso.with(holder.itemView.getContext())
          .load(url).networkPolicy(NetworkPolicy.NO_STORE)
          .placeholder(ThemeUtil.isLightTheme() ? lightArt : darkArt).into(holder.ivAlbumArt);
    } else {
      // Cancelling stops an earlier load on this recycled ImageView from finishing later and
      // replacing the placeholder with another album's art.
      Picasso.with(holder.itemView.getContext()).cancelRequest(holder.ivAlbumArt);
      holder.ivAlbumArt.setImageDrawable(ThemeUtil.isLightTheme() ? lightArt : darkArt);
    }
  }

  @Override
  public AlbumResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Creation is delegated so inflateViewHolder can also be called directly.
    return inflateViewHolder(parent, viewType);
  }

  /**
   * Row views are bound by ButterKnife in the constructor, so every field below is set before the
   * holder is used.
   */
  class AlbumResultsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_album_art)
    ImageView ivAlbumArt;
    @BindView(R.id.tv_title)
    TextView tvAlbumName;
    @BindView(R.id.overflow)
    ImageButton overflow;
    @BindView(R.id.tv_sec_title)
    TextView tvArtist;

    AlbumResultsViewHolder(View view) {
      super(view);
      ButterKnife
          .bind(this, view);
      // The overflow button is hidden in every row; the whole row is the click target.
      overflow.setVisibility(View.GONE);
    }
  }
}
