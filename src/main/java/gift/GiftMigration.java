/*
 * Moves gift-wall data from the legacy music_preference SharedPreferences file into GiftStore and
 * GiftRepository. migrate reads the old XML list and settings, migrateGiftList parses the XML into
 * GiftEntity objects, restores per-package counters and clicked or updated flags and saves them,
 * then removeOldKeys deletes the legacy keys and the settings are handed to GiftStore. Migration
 * runs only while the legacy XML key exists, so once the keys are removed later calls do nothing.
 */
package gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.prisario.appwall.GiftEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appwall.AppWallConfig;
import appwall.AppWallManager;
import app.util.IoUtils;
import common.ListUtils;
import debug.DebugLog;
import store.GiftStore;

import org.xmlpull.v1.XmlPullParser;

/**
 * The suppression covers removeOldKeys, which uses commit so the keys are deleted synchronously
 * before migrate goes on to updateSettings.
 */
@SuppressLint("ApplySharedPref")
public class GiftMigration {

    /**
     * 迁移礼物列表
     */
    public static void migrate(Context context, AppWallConfig appWallConfig) {
        if (context == null || !GiftStore.isEnabled()) {
            return;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
            String xmlString = preferences.getString("preference_appwall_data", null);
            // The legacy XML key is the marker: once removeOldKeys deletes it, every later call
            // skips the whole block.
            if (xmlString != null) {
                AppWallManager.getInstance().init();
                String giftVersion = preferences.getString("preference_gift_version", "");

                // These values must be read before removeOldKeys deletes them; the defaults are 6
                // days (518,400,000 ms) for the interval and 10 hours (36,000,000 ms) for the
                // sub-interval.
                long updateGiftInterval = preferences.getLong("preference_update_interval", 6 * 86400000L);

                long updateGiftSubInterval = preferences.getLong("preference_update_subinterval", 10 * 3600000L);

                String url = preferences.getString("preference_last_succeed_url", null);

                long time = preferences.getLong("preference_last_appwall_update", 0);

                // Must run before removeOldKeys, because migrateGiftList still reads the image
                // base URL, per-package counters and package-name lists from these preferences.
                migrateGiftList(appWallConfig, preferences, xmlString, giftVersion);

                removeOldKeys(preferences);

                Map<String, Object> map = new HashMap<>();
                map.put("interval", updateGiftInterval);
                map.put("subInterval", updateGiftSubInterval);
                map.put("lastUrl", url);
                map.put("lastTime", time);
                map.put("version", giftVersion);
                map.put("migration", false);
                GiftStore.getInstance().updateSettings(map);
            }
        } catch (Exception | Error e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除旧的数据
     */
    private static void removeOldKeys(SharedPreferences preferences) {
        // Every pattern below is matched as a prefix, so both the fixed names and per-package keys
        // such as preference_rate_show_ followed by a package name are removed.
        Map<String, ?> all = preferences.getAll();
        if (all == null || all.isEmpty()) {
            return;
        }
        List<String> removeKeys = new ArrayList<>();
        Set<String> keys = all.keySet();
        collectKeysWithPrefix(removeKeys, keys, "preference_gift_version");
        collectKeysWithPrefix(removeKeys, keys, "preference_update_interval");
        collectKeysWithPrefix(removeKeys, keys, "preference_update_subinterval");
        collectKeysWithPrefix(removeKeys, keys, "preference_appwall_data");
        collectKeysWithPrefix(removeKeys, keys, "preference_last_appwall_update");
        collectKeysWithPrefix(removeKeys, keys, "preference_clicked_packagenames");
        collectKeysWithPrefix(removeKeys, keys, "preference_update_packagenames");
        collectKeysWithPrefix(removeKeys, keys, "preference_image_base_url");
        collectKeysWithPrefix(removeKeys, keys, "preference_last_succeed_url");

        collectKeysWithPrefix(removeKeys, keys, "preference_rate_show_");
        collectKeysWithPrefix(removeKeys, keys, "preference_display_count_");
        collectKeysWithPrefix(removeKeys, keys, "preference_list_show_");
        // Avoids opening an editor when no legacy key is present.
        if (removeKeys.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String s : removeKeys) {
            editor.remove(s);
        }
        editor.commit();
    }

    /**
     * Appends every non-null key in keys that starts with prefix; removeKeys is shared across
     * calls and only grows.
     */
    private static void collectKeysWithPrefix(List<String> removeKeys, Set<String> keys, String prefix) {
        for (String s : keys) {
            if (s != null && s.startsWith(prefix)) {
                removeKeys.add(s);
            }
        }
    }

    /**
     * Splits the ampersand-joined legacy value and drops empty pieces: "a&&b&" gives [a, b], and a
     * missing key gives an empty list.
     */
    private static List<String> getClickedPackageNames(SharedPreferences preferences) {
        List<String> packageNames = new ArrayList<>();
        String joinedNames = preferences.getString("preference_clicked_packagenames", null);
        if (joinedNames != null) {
            String[] split = joinedNames.split("&");
            for (String name : split) {
                if (!TextUtils.isEmpty(name)) {
                    packageNames.add(name);
                }
            }
        }
        return packageNames;
    }

    /**
     * Same splitting as getClickedPackageNames, for the packages that migrateGiftList marks as
     * updated.
     */
    private static List<String> getUpdatePackageNames(SharedPreferences preferences) {
        List<String> packageNames = new ArrayList<>();
        String joinedNames = preferences.getString("preference_update_packagenames", null);
        if (joinedNames != null) {
            String[] split = joinedNames.split("&");
            for (String name : split) {
                if (!TextUtils.isEmpty(name)) {
                    packageNames.add(name);
                }
            }
        }
        return packageNames;
    }

    /**
     * Pull-parses the gift XML into GiftEntity objects, one per gift element in document order,
     * then stamps each with its position and the given version. iconPrefix is put before icon and
     * poster paths and suffix after market URLs. On a parse error the gifts read so far are kept;
     * a null xmlString throws at getBytes and so yields an empty list.
     */
    public static List<GiftEntity> parseGiftList(String xmlString, String iconPrefix, String suffix, String version) {
        List<GiftEntity> entities = new ArrayList<>();
        GiftEntity entity;
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(xmlString.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            // A placeholder entity absorbs child tags that come before the first gift element; it
            // is never added to the list.
            entity = new GiftEntity();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("gift".equals(name)) {
                            // Each gift start tag opens a new entity that the following child tags
                            // fill until the next gift tag.
                            entity = new GiftEntity();
                            entities.add(entity);
                        } else if ("title".equals(name)) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() at the loop's end moves past it.
                            entity.setTitle(parser.nextText());
                        } else if ("detailed".equals(name)) {
                            entity.setDetail(parser.nextText());
                        } else if ("icon_imagePath".equals(name)) {
                            // With iconPrefix "img/" and text "a.png" the icon path becomes
                            // "img/a.png".
                            entity.setIconPath(iconPrefix + parser.nextText());
                        } else if ("posterPath".equals(name)) {
                            entity.setPosterPath(iconPrefix + parser.nextText());
                        } else if ("marketUrl".equals(name)) {
                            entity.setMarketUrl(parser.nextText() + suffix);
                        } else if ("packageName".equals(name)) {
                            entity.setPackageName(parser.nextText());
                        } else if ("apptype".equals(name)) {
                            entity.setAppType(parser.nextText());
                        } else if ("showTarget".equals(name)) {
                            entity.setShowTarget(parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            DebugLog.error("GiftMigration", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        int size = entities.size();
        // Indexes follow parse order from 0, so three gifts get 0, 1 and 2, all with the same
        // version.
        for (int i = 0; i < size; i++) {
            entity = entities.get(i);
            entity.setIndex(i);
            entity.setVersion(version);
        }
        return entities;
    }

    /**
     * Restores each parsed gift's legacy display counters and clicked or updated flags from the
     * old preferences, then saves the gifts and the leftover package lists through GiftRepository.
     */
    private static void migrateGiftList(AppWallConfig config, SharedPreferences preferences, String xmlString, String giftVersion) {
        try {
            List<GiftEntity> giftEntities = parseGiftList(xmlString,
                    preferences.getString("preference_image_base_url", config.getImageBaseUrl()), config.getMarketUrlSuffix(), giftVersion);
            if (giftEntities != null) {
                List<String> clickedPackageNames = getClickedPackageNames(preferences);
                List<String> updatePackageNames = getUpdatePackageNames(preferences);
                for (GiftEntity giftEntity : giftEntities) {
                    // Counter keys are the prefix plus the package name, defaulting to 0 when
                    // absent; a null package name reads the key ending in "null".
                    giftEntity.setRateShowCount(preferences.getInt("preference_rate_show_" + giftEntity.getPackageName(), 0));
                    giftEntity.setDisplayCount(preferences.getInt("preference_display_count_" + giftEntity.getPackageName(), 0));
                    giftEntity.setListShowCount(preferences.getInt("preference_list_show_" + giftEntity.getPackageName(), 0));
                    // A matched name is removed once, so the lists end up holding only packages
                    // with no gift; if two gifts share a package listed once, only the first is
                    // marked.
                    int clickedIndex = clickedPackageNames.indexOf(giftEntity.getPackageName());
                    if (clickedIndex >= 0) {
                        giftEntity.setClicked(1);
                        clickedPackageNames.remove(clickedIndex);
                    }
                    int updateIndex = updatePackageNames.indexOf(giftEntity.getPackageName());
                    if (updateIndex >= 0) {
                        giftEntity.setUpdated(true);
                        updatePackageNames.remove(updateIndex);
                    }
                }
                GiftRepository.getInstance().saveGifts(giftEntities, true, true);
                GiftRepository.getInstance().savePackageStates(clickedPackageNames, updatePackageNames);
            }
            if (DebugLog.isDebug()) {
                Log.e("GiftMigration", "migrateGiftList giftEntities:" + ListUtils.format(giftEntities));
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }
}
