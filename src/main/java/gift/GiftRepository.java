package gift;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import common.AppContext;

/**
 * The gift wall's database: the promoted apps (table "gift", one row per package, with the counts
 * of how often each was shown) and the clicked or updated state of packages that have no gift.
 */
public class GiftRepository extends SQLiteOpenHelper {

    private static GiftRepository instance;

    private GiftRepository(Context context) {
        super(context, "gift.db", null, 1);
    }

    public static synchronized GiftRepository getInstance() {
        if (instance == null) {
            instance = new GiftRepository(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gift (package TEXT PRIMARY KEY, title TEXT, detail TEXT, icon_path TEXT,"
                + " poster_path TEXT, market_url TEXT, app_type TEXT, show_target TEXT, idx INTEGER, version TEXT,"
                + " r_count INTEGER DEFAULT 0, l_count INTEGER DEFAULT 0, d_count INTEGER DEFAULT 0,"
                + " s_count INTEGER DEFAULT 0, i_count INTEGER DEFAULT 0, b_count INTEGER DEFAULT 0,"
                + " clicked INTEGER DEFAULT 0, updated INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE package_state (package TEXT PRIMARY KEY, clicked INTEGER DEFAULT 0,"
                + " updated INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the gifts, a row per package; a gift whose package is stored replaces it. replaceAll
     * first removes every stored gift. withState also writes the show counts and the clicked and
     * updated flags; without it they start at 0 for a new row.
     */
    public void saveGifts(List<GiftEntity> gifts, boolean replaceAll, boolean withState) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (replaceAll) {
                db.delete("gift", null, null);
            }
            for (GiftEntity gift : gifts) {
                ContentValues values = new ContentValues();
                values.put("package", gift.getPackageName());
                values.put("title", gift.getTitle());
                values.put("detail", gift.getDetail());
                values.put("icon_path", gift.getIconPath());
                values.put("poster_path", gift.getPosterPath());
                values.put("market_url", gift.getMarketUrl());
                values.put("app_type", gift.getAppType());
                values.put("show_target", gift.getShowTarget());
                values.put("idx", gift.getIndex());
                values.put("version", gift.getVersion());
                if (withState) {
                    values.put("r_count", gift.getRateCount());
                    values.put("l_count", gift.getListCount());
                    values.put("d_count", gift.getDialogCount());
                    values.put("clicked", gift.getClicked());
                    values.put("updated", gift.isUpdated() ? 1 : 0);
                }
                db.insertWithOnConflict("gift", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks the packages of the first list as clicked and those of the second as updated; a
     * package in both gets both flags.
     */
    public void savePackageStates(List<String> clicked, List<String> updated) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String name : clicked) {
                markPackage(db, name, "clicked");
            }
            for (String name : updated) {
                markPackage(db, name, "updated");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void markPackage(SQLiteDatabase db, String name, String column) {
        ContentValues values = new ContentValues();
        values.put("package", name);
        db.insertWithOnConflict("package_state", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        values.clear();
        values.put(column, 1);
        db.update("package_state", values, "package = ?", new String[]{name});
    }
}
