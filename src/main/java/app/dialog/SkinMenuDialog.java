/*
 * Gives one color theme a small menu with a select entry and a delete entry. Each entry closes the
 * menu and passes the held theme to the hosting ActivityTheme. createContentView takes the theme
 * from the stash, and onSaveInstanceState stashes it again so the content rebuilt after recreation
 * finds it under the same key.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.skin.ColorThemeBase;
import app.theme.dialog.DialogThemeFragment;

import com.prisario.music.activity.ActivityTheme;

import free.download.mp3.audio.music.R;

import util.ObjectStash;

/**
 * Menu for one color theme. The theme is passed through ObjectStash under "colorTheme", not
 * through fragment arguments.
 */
public class SkinMenuDialog extends DialogThemeFragment implements View.OnClickListener {
    private ColorThemeBase skin;

    public static SkinMenuDialog newInstance(ColorThemeBase colorTheme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        ObjectStash.put("colorTheme", colorTheme);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the null check, so with no theme any click just closes the menu. The
        // casts below require the host to be an ActivityTheme.
        dismiss();
        if (this.skin == null) {
            return;
        }
        if (view.getId() == R.id.skin_select) {
            ((ActivityTheme) this.activity).copyTheme(this.skin);
        } else if (view.getId() == R.id.skin_delete) {
            ((ActivityTheme) this.activity).saveTheme(this.skin);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the "colorTheme" entry with the same flag createContentView uses and discards the
        // result.
        ObjectStash.get("colorTheme", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the held theme back under "colorTheme" so a recreated dialog's createContentView
        // can take it again.
        ObjectStash.put("colorTheme", this.skin);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.skin = (ColorThemeBase) ObjectStash.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_select).setOnClickListener(this);
        // The delete entry is hidden only for a theme of type 0. With no theme at
        // all it stays visible and clickable.
        if (this.skin == null || this.skin.getType() != 0) {
            view.findViewById(R.id.skin_delete).setOnClickListener(this);
        } else {
            view.findViewById(R.id.skin_delete).setVisibility(View.GONE);
        }
        return view;
    }
}
