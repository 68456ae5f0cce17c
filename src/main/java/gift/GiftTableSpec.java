/*
 * Maps a GiftEntity to an update of one display counter in the gift table, keyed by package name.
 * The type given at construction picks the counter column putCount writes, and rows are matched by
 * the package selection with the entity's package name as its only argument.
 */
package gift;

import android.content.ContentValues;

import com.prisario.appwall.GiftEntity;

import common.DbRowMapper;

public class GiftTableSpec implements DbRowMapper<GiftEntity> {

    private String type;

    public GiftTableSpec(String type) {
        this.type = type;
    }

    @Override
    public String getTableName() {
        return "gift";
    }

    @Override
    public void putCount(ContentValues values, GiftEntity row) {
        String key;
        Integer value;
        if ("rate".equals(type)) {
            value = row.getRateCount();
            key = "r_count";
        } else if ("list".equals(type)) {
            value = row.getListCount();
            key = "l_count";
        } else if ("dialog".equals(type)) {
            value = row.getDialogCount();
            key = "d_count";
        } else if ("sidebar".equals(type)) {
            value = row.getSidebarCount();
            key = "s_count";
        } else if ("interstitial".equals(type)) {
            value = row.getInterstitialCount();
            key = "i_count";
        } else if ("banner".equals(type)) {
            value = row.getBannerCount();
            key = "b_count";
        } else {
            return;
        }
        values.put(key, value);
    }

    @Override
    public String[] getSelectionArgs(GiftEntity row) {
        return new String[]{row.getPackageName()};
    }

    @Override
    public String getSelection(GiftEntity row) {
        return "package = ?";
    }
}
