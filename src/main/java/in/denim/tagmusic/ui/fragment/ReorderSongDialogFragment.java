/*
 * Shows a dialog that lists one playlist's songs in a RecyclerView, where rows can be dragged into
 * a new order. onCreate reads the playlist id from the arguments. onCreateDialog builds the list,
 * wraps it in a MaterialDialog and loads the songs from MediaLibrary. Touching a row's handle
 * calls back into the fragment as its DragStartListener, which starts the ItemTouchHelper drag.
 * Each onItemMove swaps the in-memory list and moves the member in the MediaStore playlist right
 * away, so the new order is written during the drag with no separate save step.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.adapter.touch.DragStartListener;
import in.denim.tagmusic.ui.adapter.touch.ItemTouchListener;
import in.denim.tagmusic.ui.adapter.touch.TouchHelperCallback;
import in.denim.tagmusic.ui.adapter.touch.TouchStateListener;
import in.denim.tagmusic.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ReorderSongDialogFragment extends DialogFragment implements DragStartListener {

    private RecyclerView recyclerView;
    /**
     * This is only set in setUpList, so onStartDrag works only after the dialog has been created.
     */
    private ItemTouchHelper itemTouchHelper;
    private SongAdapter songAdapter;
    private int playlistId;

    /**
     * Builds the adapter, the list and the touch helper. It must run before the MaterialDialog is
     * built, because the RecyclerView is passed in as the dialog's custom view. The adapter gets
     * this fragment as its drag listener, so touches on a row's handle come back to onStartDrag.
     */
    private void setUpList() {
        songAdapter = new SongAdapter(playlistId, this);
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setAdapter(songAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The adapter is handed to TouchHelperCallback as an ItemTouchListener, and attaching the
        // helper makes it follow gestures on this list.
        ItemTouchHelper.Callback callback = new TouchHelperCallback(songAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must exist or this call throws. If the key is missing, getInt
        // returns 0.
        playlistId = getArguments().getInt("in.denim.tagmusic.ui.fragment.PLAYLIST_ID");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setUpList();
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.reorder)
                .customView(recyclerView, false)
                .build();
        // getItemCount reads songs.size() without a null check, so the songs must be set here,
        // before the list first lays out.
        final ArrayList<Song> songs = MediaLibrary.getPlaylistSongs(getActivity(), playlistId);
        songAdapter.setSongs(songs);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimSlideVertical);
        }
        return dialog;
    }

    /**
     * Adapter for the playlist rows. It keeps its own playlist id for the MediaStore writes in
     * onItemMove. It holds the exact list passed to setSongs, so swaps change the caller's list as
     * well.
     */
    class SongAdapter extends RecyclerView.Adapter implements ItemTouchListener {

        private DragStartListener dragListener;
        private ArrayList<Song> songs;
        private int playlistId;

        SongAdapter(int playlistId, DragStartListener dragListener) {
            this.playlistId = playlistId;
            this.dragListener = dragListener;
        }


        private void setDragTouchListener(final SongViewHolder holder) {
            holder.ivReorder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On ACTION_DOWN the drag starts as soon as the handle is pressed rather
                    // than after a long press. Returning false leaves the event for other
                    // handlers.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the two-line list item layout, which the holder resizes in
            // applyDimensions. The touch listener is attached once per holder here, not on every
            // bind.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_double, parent, false);
            SongViewHolder holder = new SongViewHolder(itemView);
            setDragTouchListener(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSong((SongViewHolder) holder, position);
        }

        public void bindSong(SongViewHolder holder, int position) {
            final Song song = songs.get(position);

            holder.tvSongTitle.setText(song.getSongTitle());
            holder.tvArtist.setText(song.getArtist());
            // The image slot that normally shows album art holds a reorder icon and serves as the
            // drag handle.
            holder.ivReorder.setImageResource(R.drawable.ic_reorder);
        }

        public void setSongs(ArrayList<Song> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }

        @Override
        public void onItemDismiss(int position) {
            //no use
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // For example, moving row 2 down one place calls onItemMove(2, 3). The list swaps
            // entries 2 and 3, the MediaStore playlist member at index 2 moves to index 3, and the
            // adapter animates the move. Returning true reports that the move was accepted.
            Collections.swap(songs, fromPosition, toPosition);
            MediaStore.Audio.Playlists.Members.moveItem(getActivity().getContentResolver(), playlistId, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * As a TouchStateListener, the holder paints the pressed color in onItemSelected and puts
         * back the selectable background in onItemClear, marking the row while it is held.
         */
        class SongViewHolder extends RecyclerView.ViewHolder implements TouchStateListener {

            @BindView(R.id.tv_title)
            TextView tvSongTitle;
            @BindView(R.id.tv_sec_title)
            TextView tvArtist;
            @BindView(R.id.iv_album_art)
            ImageView ivReorder;
            @BindView(R.id.overflow)
            ImageButton overflow;
            @BindColor(R.color.selector_pressed)
            int selectorPressed;
            @BindDrawable(R.drawable.selectable)
            Drawable selectable;

            public SongViewHolder(View itemView) {
                super(itemView);
                // Binding must come first, because applyDimensions reads the layout params of the
                // bound views.
                ButterKnife.bind(this, itemView);
                applyDimensions();
            }

            private void applyDimensions() {
                // The handle is fixed at 24dp square and both text views at 220dp wide, and the
                // overflow button is hidden for every row in this list.
                ivReorder.getLayoutParams().width = UiUtils.dpToPx(24);
                ivReorder.getLayoutParams().height = UiUtils.dpToPx(24);
                tvSongTitle.getLayoutParams().width = UiUtils.dpToPx(220);
                tvArtist.getLayoutParams().width = UiUtils.dpToPx(220);
                overflow.setVisibility(View.GONE);
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(selectorPressed);
            }

            @Override
            public void onItemClear() {
                itemView.setBackground(selectable);
            }

        }

    }
}
