/*
 * Lists the app's color themes and stores the one the user taps. populateThemes builds sixteen
 * ThemeItem entries, each pairing a preview image, a display name and a Theme key with a pro-only
 * flag. ThemeAdapter shows them, putting a check on the current theme and a lock on pro themes
 * when the install is not pro. Tapping a usable row writes its key to the default shared
 * preferences and recreates the host activity. Tapping a locked row shows the upgrade dialog
 * instead.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.Theme;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.ProUtils;

import java.util.ArrayList;

public class ThemeFragment extends Fragment {

    @BindView(R.id.rv_theme)
    RecyclerView rvTheme;
    private ThemeAdapter themeAdapter;
    /**
     * This list lives as long as the fragment. populateThemes empties and refills it on every view
     * creation, and the adapter holds this same list object.
     */
    private ArrayList<ThemeItem> themes = new ArrayList<>();

    private void populateThemes() {
        // Entries 0 to 15 of theme_entries are paired by index with the drawables and keys below,
        // so the array needs at least 16 names in this same order. The first five themes are free
        // and the remaining eleven are pro-only. The list is emptied first, since a fragment kept
        // on the back stack builds its view again.
        themes.clear();
        String[] themeNames = getResources().getStringArray(R.array.theme_entries);
        themes.add(new ThemeItem(R.drawable.theme_light, themeNames[0], Theme.LIGHT.getThemeKey(), false));
        themes.add(new ThemeItem(R.drawable.theme_dark, themeNames[1], Theme.DARK.getThemeKey(), false));
        themes.add(new ThemeItem(R.drawable.theme_amoled, themeNames[2], Theme.AMOLED.getThemeKey(), false));
        themes.add(new ThemeItem(R.drawable.theme_blue, themeNames[3], Theme.BLUE_DARK.getThemeKey(), false));
        themes.add(new ThemeItem(R.drawable.theme_cyan, themeNames[4], Theme.CYAN.getThemeKey(), false));
        themes.add(new ThemeItem(R.drawable.theme_blue_green, themeNames[5], Theme.BLUE_GREEN.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_deep_orange, themeNames[6], Theme.DEEP_ORANGE.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_indigo, themeNames[7], Theme.INDIGO.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_orange, themeNames[8], Theme.ORANGE.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_light_blue, themeNames[9], Theme.LIGHT_BLUE.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_amoled_orange, themeNames[10], Theme.AMOLED_ORANGE.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_blue_grey, themeNames[11], Theme.BLUE_GREY.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_blue_grey_dark, themeNames[12], Theme.BLUE_GREY_DARK.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_lime_dark, themeNames[13], Theme.LIME_DARK.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_amoled_red, themeNames[14], Theme.AMOLED_RED.getThemeKey(), true));
        themes.add(new ThemeItem(R.drawable.theme_green, themeNames[15], Theme.GREEN.getThemeKey(), true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here. Views are bound first, then the adapter gets its preferences,
        // which bindTheme reads for every row, and the themes are supplied last.
        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        ButterKnife.bind(this, rootView);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(R.string.theme);
        themeAdapter = new ThemeAdapter(getActivity());
        themeAdapter.setPreferences(PreferenceManager.getDefaultSharedPreferences(rootView.getContext()));
        rvTheme.setAdapter(themeAdapter);
        rvTheme.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        rvTheme.setHasFixedSize(true);
        // LinearLayoutManager keeps the requested position until its next layout, so the scroll
        // can be asked for before the rows are added.
        if (savedInstanceState != null) {
            rvTheme.scrollToPosition(savedInstanceState.getInt("in.denim.tagmusic.ui.activity.POSITION"));
        }
        populateThemes();
        themeAdapter.setThemes(themes);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectedPosition changes only when a row is tapped, so it stays 0 if nothing was tapped
        // and a restore then scrolls to the top.
        outState.putInt("in.denim.tagmusic.ui.activity.POSITION", themeAdapter.selectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fixed description of one theme row, read only through its getters.
     */
    private final class ThemeItem {
        private final int drawableRes;
        private final String name;
        private final String themeKey;
        private final boolean proOnly;

        ThemeItem(int drawableRes, String name, String themeKey, boolean proOnly) {
            this.drawableRes = drawableRes;
            this.name = name;
            this.themeKey = themeKey;
            this.proOnly = proOnly;
        }

        int getDrawableRes() {
            return drawableRes;
        }

        String getName() {
            return name;
        }

        String getThemeKey() {
            return themeKey;
        }

        boolean isProOnly() {
            return proOnly;
        }
    }

    /**
     * Adapter that also decides the lock and check state of each row. isPro is read once in the
     * constructor, so a change in pro status appears only when a new adapter is made.
     */
    class ThemeAdapter extends RecyclerView.Adapter {
        private Activity activity;
        private ArrayList<ThemeItem> themes;
        private SharedPreferences preferences;
        private int selectedPosition;
        private boolean isPro;

        ThemeAdapter(Activity activity) {
            this.activity = activity;
            isPro = ProUtils.isPro(activity);
        }

        private void setClickListener(final ThemeViewHolder holder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int clickedPosition = holder.getAdapterPosition();
                    // The tag comes from bindTheme. It is null for free themes and
                    // String.valueOf(isPro) for pro themes, so only pro themes on a non-pro
                    // install reach the upgrade dialog.
                    Object tag = holder.itemView.getTag();
                    // a "false" tag marks a pro theme that is still locked
                    if (tag != null && tag.toString().equals("false")) {
                        DialogFactory.showUpgradeDialog(getActivity());
                    } else {
                        // For example, tapping row 5 on a pro install stores the BLUE_GREEN key
                        // under key_themes and then recreates the activity. apply writes to disk
                        // in the background, but the in-memory preferences already return the new
                        // key.
                        selectedPosition = clickedPosition;
                        preferences.edit().putString(activity.getString(R.string.key_themes), themes.get(clickedPosition).getThemeKey()).apply();
                        activity.recreate();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setThemes has been called, so the list can be attached before the
            // themes exist.
            return (themes != null) ? themes.size() : 0;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
            ThemeViewHolder holder = new ThemeViewHolder(itemView);
            setClickListener(holder);
            return holder;
        }

        void setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTheme((ThemeViewHolder) holder, position);
        }

        public void bindTheme(ThemeViewHolder holder, int position) {
            final ThemeItem themeItem = themes.get(position);
            holder.themeName.setText(themeItem.getName());
            holder.themePic.setImageResource(themeItem.getDrawableRes());
            // Holders are recycled, so the icon is hidden first. Otherwise a lock or check left by
            // an earlier row would stay visible.
            holder.themeLock.setVisibility(View.GONE);

            if (themeItem.isProOnly()) {
                // Pro rows carry "true" or "false" to match isPro, and the click listener reads
                // this to decide whether to block the tap.
                holder.itemView.setTag(String.valueOf(isPro));
                if (!isPro) {
                    holder.themeLock.setVisibility(View.VISIBLE);
                    holder.themeLock.setImageResource(R.drawable.ic_lock);
                }
            } else {
                holder.itemView.setTag(null);
            }
            // When no theme is stored, LIGHT's key is used, so the Light row shows the check on
            // first run.
            boolean isSelected = themeItem.getThemeKey().equals(preferences.getString(holder.itemView.getContext().getString(R.string.key_themes), Theme.LIGHT.getThemeKey()));
            holder.itemView.setSelected(isSelected);

            // When both apply, the check replaces the lock image. On a locked pro row that happens
            // only if its key is already stored.
            if (holder.itemView.isSelected()) {
                holder.themeLock.setVisibility(View.VISIBLE);
                holder.themeLock.setImageResource(R.drawable.ic_check);
            }
        }

        /**
         * The list reference is kept as given, so later changes to the fragment's list appear
         * after the next notify call.
         */
        void setThemes(ArrayList<ThemeItem> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }

        class ThemeViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_theme_pic)
            ImageView themePic;
            @BindView(R.id.tv_theme_name)
            TextView themeName;
            @BindView(R.id.iv_theme_lock)
            ImageView themeLock;

            ThemeViewHolder(View itemView) {
                super(itemView);
                // Fills the three view fields from the row layout, through the matching binding
                // class.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
