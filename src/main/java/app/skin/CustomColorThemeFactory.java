/*
 * Builds, persists and restores the app's colour themes. The current theme is flattened into one
 * "&&"-separated preference string plus a separate type int; getTheme parses it back once and
 * caches it. setTheme stores and caches a theme, then pushes it to the player listeners.
 * Selectable themes come from two places: user-picked picture paths kept in the "skinconfig"
 * preferences, and the asset file skin/skin.xml.
 */
package app.skin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import base.Preferences;
import base.PreferencesStore;
import player.PlayerController;
import util.IntArrayUtils;
import utils.IntParser;
import app.util.IoUtils;
import common.Logger;
import app.theme.dialog.MusicThemeListener;

import org.xmlpull.v1.XmlPullParser;

import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeFactory;
import theme.ThemeManager;

public class CustomColorThemeFactory implements ThemeFactory {

    /**
     * Monitor for the double-checked locking in getTheme; currentTheme is volatile so the unlocked
     * first read sees a fully built theme.
     */
    private final byte[] lock = new byte[0];
    private volatile Theme currentTheme;
    /**
     * Its only use in this file is as the value getTagHandler returns.
     */
    private ThemeViewUpdater viewUpdater;
    private Preferences prefs;

    public final static int[] PRESET_COLORS = {
            0xFF18D35C, 0xFF6BD3FB, 0xFFE080F2, 0xFF3AE2A9, 0xFFE44BFF, 0xFF8D57FF,
            0xFFF7856A, 0xFFFE1743, 0xFFF783A6, 0xFFFF8B00, 0xFFFFE14A, 0xFF3D5AFE,
            0xFFFFC52E, 0xFF54E2E2, 0xFFF63E94
    };

    public CustomColorThemeFactory() {
        viewUpdater = new ThemeViewUpdater();
        prefs = new Preferences(new PreferencesStore());
    }

    /**
     * Ids 9 and below, including negatives, select GradientColorTheme in loadSkinXml and getTheme,
     * and type 1 in applyTheme.
     */
    private boolean isInternalId(int id) {
        return id <= 9;
    }

    /**
     * Each <item> start tag becomes one theme. A missing or unparseable id falls back to 10;
     * from="net" sets pictureFrom to 2, otherwise 0. On any parse or I/O error, the items read so
     * far are returned, and the stream is closed either way.
     */
    private List<ColorThemeBase> loadSkinXml(Context context) {
        List<ColorThemeBase> result = new ArrayList<>();
        InputStream inputStream = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            inputStream = context.getAssets().open("skin/skin.xml");
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("item".equals(parser.getName())) {
                            int id = IntParser.parseInt(parser.getAttributeValue(null, "id"), 10);
                            ColorThemeBase theme;
                            if (isInternalId(id)) {
                                theme = new GradientColorTheme();
                            } else {
                                theme = new ColorThemeBase();
                            }
                            theme.setThemeId(id);
                            theme.setThumbPath(parser.getAttributeValue(null, "thumb"));
                            theme.setPictureFrom("net".equals(parser.getAttributeValue(null, "from")) ? 2 : 0);
                            theme.setPicturePath(parser.getAttributeValue(null, "url"));
                            // themeColor is hex; unparseable values fall back to the same default
                            // colour getTheme and defaultTheme use. mainColor then copies it.
                            theme.setThemeColor(IntParser.parseIntRadix(parser.getAttributeValue(null, "themeColor"), 16, 0xfffdcc2f));
                            theme.setMainColor(theme.getThemeColor());
                            result.add(theme);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error("CustomColorThemeFactory", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * Reads what saveSkinUris wrote. Example: "/a.jpg&&/b.png" yields two themes. Entries that are
     * empty or not absolute are dropped. Every theme gets id 100, pictureFrom 1 and one fixed
     * colour, so they differ only by path.
     */
    private List<ColorThemeBase> loadUriThemes() {
        List<ColorThemeBase> result = new ArrayList<ColorThemeBase>();
        String legacy = new Preferences("skinconfig").getString("skin_uris", null);
        if (!TextUtils.isEmpty(legacy)) {
            String[] paths = legacy.split("&&");
            for (String path : paths) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    ColorThemeBase theme = new ColorThemeBase();
                    theme.setThemeId(100);
                    theme.setPictureFrom(1);
                    theme.setPicturePath(path);
                    theme.setThemeColor(0xff0ccf8d);
                    theme.setMainColor(0xff0ccf8d);
                    result.add(theme);
                }
            }
        }
        return result;
    }

    @Override
    public ThemeTagHandler getTagHandler() {
        return viewUpdater;
    }

    @Override
    public void setTheme(Theme theme) {
        // The cache is set first, so getTheme returns this theme at once without re-reading
        // preferences. A non-ColorThemeBase argument throws ClassCastException here after the
        // cache is set.
        currentTheme = theme;
        ColorThemeBase themeBase = (ColorThemeBase) theme;
        // The field order fixes the indices getTheme reads: 0 pictureFrom, 1 picturePath, 2
        // thumbPath, 3 themeColor, 4 themeId, 5 opacity, 6 blurRadius, 7 mainColor. Java string
        // concatenation writes a null path as the text "null".
        String saved = themeBase.getPictureFrom() + "&&"
                + themeBase.getPicturePath() + "&&"
                + themeBase.getThumbPath() + "&&"
                + themeBase.getThemeColor() + "&&"
                + themeBase.getThemeId() + "&&"
                + themeBase.getOpacity() + "&&"
                + themeBase.getBlurRadius() + "&&"
                + themeBase.getMainColor();
        prefs.putString("background", saved);
        prefs.putInt("theme_type", themeBase.getType());
        // Null listeners are skipped; the controller's change notification runs after all
        // listeners have applied the theme.
        for (MusicThemeListener themeListener : PlayerController.getInstance().getListeners()) {
            if (themeListener != null) {
                themeListener.applyTheme(theme);
            }
        }
        PlayerController.getInstance().notifyThemeChanged();
    }

    @Override
    public Theme getTheme() {
        // Double-checked locking: only the first caller parses preferences, and later calls return
        // the cached theme without locking.
        if (currentTheme == null) {
            synchronized (lock) {
                if (currentTheme == null) {
                    ColorThemeBase theme = null;
                    String saved = prefs.getString("background", null);
                    // A missing type reads as 2, so a string without a stored type is restored
                    // like an ordinary colour theme.
                    int type = prefs.getInt("theme_type", 2);
                    if (!TextUtils.isEmpty(saved)) {
                        String[] params = saved.split("&&");
                        int length = IntArrayUtils.length(params);
                        // Seven or more fields is the full layout. Type 99 restores DarkTheme;
                        // type 2 with an id above 9 restores ColorThemeBase; everything else
                        // restores GradientColorTheme. With exactly seven fields, mainColor copies
                        // themeColor.
                        if (length >= 7) {
                            int themeId = IntParser.parseInt(params[4], 10);
                            if (type == 99) {
                                theme = new DarkTheme();
                            } else if (type == 2 && !isInternalId(themeId)) {
                                theme = new ColorThemeBase();
                            } else {
                                theme = new GradientColorTheme();
                            }
                            theme.setThemeId(themeId);
                            theme.setPictureFrom(IntParser.parseInt(params[0], 0));
                            theme.setPicturePath(params[1]);
                            theme.setThumbPath(params[2]);
                            theme.setThemeColor(IntParser.parseInt(params[3], 0xfffdcc2f));
                            theme.setOpacity(IntParser.parseInt(params[5], 30));
                            theme.setBlurRadius(IntParser.parseInt(params[6], 10));
                            if (params.length < 8) {
                                theme.setMainColor(theme.getThemeColor());
                            } else {
                                theme.setMainColor(IntParser.parseInt(params[7], 0xfffdcc2f));
                            }
                        } else if (length == 5) {
                            int themeId = IntParser.parseInt(params[4], 10);
                            if (isInternalId(themeId)) {
                                theme = new GradientColorTheme();
                            } else {
                                theme = new ColorThemeBase();
                            }
                            theme.setThemeId(themeId);
                            theme.setPictureFrom(IntParser.parseInt(params[0], 0));
                            theme.setPicturePath(params[1]);
                            theme.setThumbPath(params[2]);
                            theme.setThemeColor(IntParser.parseInt(params[3], 0xfffdcc2f));
                            theme.setOpacity(30);
                            theme.setBlurRadius(10);
                        } else {
                            theme = defaultTheme();
                        }
                    } else {
                        theme = defaultTheme();
                    }
                    currentTheme = theme;
                }
            }
        }
        return currentTheme;
    }

    /**
     * Builds a fresh theme on each call. Id 10 is above the preset range, and the asset picture
     * has pictureFrom 0. Opacity 30 and blur 10 match the fallbacks getTheme uses.
     */
    public ColorThemeBase defaultTheme() {
        ColorThemeBase result = new ColorThemeBase();
        result.setThemeId(10);
        result.setPicturePath("skin/res/bg_011_2.webp");
        result.setThumbPath("skin/res/bg_011_2.webp");
        result.setThemeColor(0xfffdcc2f);
        result.setMainColor(0xfffdcc2f);
        result.setOpacity(30);
        result.setBlurRadius(10);
        result.setPictureFrom(0);
        Log.d("TAG", "onThemeRemoved: " + result.getOpacity() + "," + result.getBlurRadius());
        return result;
    }

    /**
     * User-picked path themes come first, then the asset themes; the list is a new one built by
     * loadUriThemes.
     */
    public List<ColorThemeBase> loadAllThemes(Context context) {
        List<ColorThemeBase> list = loadUriThemes();
        list.addAll(loadSkinXml(context));
        return list;
    }

    /**
     * Only themes with pictureFrom 1 are saved, joined by "&&". Two themes give
     * "/a.jpg&&/b.png&&", and the trailing separator is cut to "/a.jpg&&/b.png". With none, an
     * empty string is stored.
     */
    public void saveSkinUris(List<ColorThemeBase> list) {
        StringBuilder buffer = new StringBuilder();
        for (ColorThemeBase theme : list) {
            if (theme.getPictureFrom() == 1) {
                buffer.append(theme.getPicturePath()).append("&&");
            }
        }
        int length = buffer.length();
        if (length > 2) {
            buffer.delete(length - 2, length);
        }
        new Preferences("skinconfig").putString("skin_uris", buffer.toString());
    }

    /**
     * The current theme is copied with its own type, given the new themeColor and passed to
     * setTheme, which persists it and notifies listeners.
     */
    public void setThemeColor(int color) {
        ColorThemeBase current = (ColorThemeBase) getTheme();
        ColorThemeBase newTheme;
        if (current instanceof DarkTheme && current.getThemeId() <= 9) {
            newTheme = current.copyTheme(current.getType(), true);
        } else if (current instanceof GradientColorTheme) {
            newTheme = current.copyTheme(current.getType(), true);
        } else {
            newTheme = current.copyTheme(current.getType(), true);
        }
        newTheme.setThemeColor(color);
        setTheme(newTheme);
    }

    public void applyTheme(boolean night, Context context, ColorThemeBase theme) {
        // night maps to type 99 (dark); otherwise a preset id goes back to 1 and any other to 2, as
        // getTheme restores them. The copy is initialised before it is handed to ThemeManager.
        ColorThemeBase newTheme = theme.copyTheme(night ? 99 : isInternalId(theme.getThemeId()) ? 1 : 2, true);
        newTheme.initAsync(context);
        ThemeManager.getInstance().changeTheme(newTheme);
    }
}
