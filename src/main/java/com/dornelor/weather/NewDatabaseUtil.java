/*
 * Keeps saved cities in one SQLite table and converts rows to NewCity objects and back. Every
 * public method goes through getDatabase, which opens the weather.db helper lazily and reopens it
 * when the application context object changes. Reads share query, which returns rows in insertion
 * order, so a first element is the earliest row saved. Local and other rows are told apart only by
 * the local column, 1 or 0.
 */
package com.dornelor.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores saved cities in SQLite. There is at most one local row; other rows are keyed by cityId.
 */
public class NewDatabaseUtil {

    private static final String TABLE = "new_city";
    private static Helper helper;

    /**
     * Synchronized so concurrent callers share one Helper instead of each building their own.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        // Compares by reference: a different Context object closes the old helper before a new one
        // is opened.
        if (helper == null || helper.context != context) {
            if (helper != null) helper.close();
            helper = new Helper(context);
        }
        return helper.getWritableDatabase();
    }

    public static List<NewCity> getCities() {
        return query(null, null);
    }

    public static NewCity getLocalCity() {
        // If several rows have local = 1, the earliest inserted is returned.
        List<NewCity> cities = query("local = 1", null);
        return cities.isEmpty() ? null : cities.get(0);
    }

    public static NewCity getNewCity(int cityId) {
        // Local rows are excluded even when their cityId matches.
        List<NewCity> cities = query("local = 0 AND cityId = ?", new String[]{String.valueOf(cityId)});
        return cities.isEmpty() ? null : cities.get(0);
    }

    public static void saveCity(NewCity city) {
        // Inserts without looking for an existing row, so saving the same city twice gives two
        // rows.
        getDatabase().insert(TABLE, null, toValues(city));
    }

    public static void updateCity(NewCity city) {
        // Rewrites every non-local row with this cityId, all columns included; with no match
        // nothing changes.
        getDatabase().update(TABLE, toValues(city), "local = 0 AND cityId = ?", new String[]{String.valueOf(city.getCityId())});
    }

    public static void updateLocalCity(NewCity city) {
        // Rewrites every local row with all of this city's columns.
        getDatabase().update(TABLE, toValues(city), "local = 1", null);
    }

    private static List<NewCity> query(String selection, String[] args) {
        List<NewCity> cities = new ArrayList<>();
        // Null columns select every column; ordering by the autoincrement id keeps insertion
        // order.
        Cursor cursor = getDatabase().query(TABLE, null, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                NewCity city = new NewCity();
                // getColumnIndexOrThrow throws if a column is missing from the table.
                city.setCityId(cursor.getInt(cursor.getColumnIndexOrThrow("cityId")));
                city.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                // Only 1 reads as local; any other stored value reads as false.
                city.setLocal(cursor.getInt(cursor.getColumnIndexOrThrow("local")) == 1);
                city.setCurrentWeather(cursor.getString(cursor.getColumnIndexOrThrow("currentWeather")));
                city.setDailyWeather(cursor.getString(cursor.getColumnIndexOrThrow("dailyWeather")));
                city.setHourWeather(cursor.getString(cursor.getColumnIndexOrThrow("hourWeather")));
                city.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updateTime")));
                cities.add(city);
            }
        } finally {
            // Runs even when reading a row throws, so the cursor is always closed.
            cursor.close();
        }
        return cities;
    }

    private static ContentValues toValues(NewCity city) {
        ContentValues values = new ContentValues();
        values.put("cityId", city.getCityId());
        values.put("name", city.getName());
        // SQLite has no boolean type, so local is stored as 1 or 0.
        values.put("local", city.isLocal() ? 1 : 0);
        values.put("currentWeather", city.getCurrentWeather());
        values.put("dailyWeather", city.getDailyWeather());
        values.put("hourWeather", city.getHourWeather());
        values.put("updateTime", city.getUpdateTime());
        return values;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, "weather.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the row key; cityId has no unique constraint.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cityId INTEGER, "
                    + "name TEXT, local INTEGER, currentWeather TEXT, dailyWeather TEXT, hourWeather TEXT, "
                    + "updateTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
