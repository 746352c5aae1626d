/*
 * Opens an app database through SQLiteAssetHelper and layers string-built SQL helpers on it:
 * scalar getters that read column 0 of the first row, row lookups by an "id" column or by equality
 * on every entry of a ContentValues, insert, update and upsert variants, and a column
 * rename/delete that rebuilds the table. Most reads go through query, then rawQuery, then the
 * lazily cached db handle; query moves the cursor to the first row, while rawQuery leaves it
 * before the first row. The db field is shared by all methods and is reset by close. With debug
 * on, rawQuery records statements in a static list shared by every instance and prints
 * SELECT/EXPLAIN results through printQuery.
 */
package com.solvelin.appsupport.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains vital databases methods
 */
@SuppressWarnings("unused")
public class BeSOH
        extends SQLiteAssetHelper {

    /**
     * Static, so statements recorded by any instance land in one shared list; rawQuery with debug
     * true is the only code here that adds to it, and nothing here removes entries.
     */
    public static ArrayList<String> lastQueries = new ArrayList<>();
    /**
     * Offset counted back from the newest recorded statement: 0 is the latest, 1 the one before
     * it.
     */
    public static int lastQueryIndex = 0;

    /**
     * Handle opened lazily by getDb, also set from onCreate/onUpgrade, and set back to null by
     * close so the next getDb reopens.
     */
    SQLiteDatabase db = null;
    protected Context ct;

    @SuppressWarnings("WeakerAccess")
    public BeSOH(Context context, String database_name, int schema_version) {
        // Passing null as the cursor factory makes the database use its default cursors.
        super(context, database_name, null, schema_version);
        if (context == null)
            throw new Error("context=" + context);
        this.ct = context;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    public BeSOH(Context context, String database_name, SQLiteDatabase.CursorFactory cursorFactory, int schema_version) {
        super(context, database_name, cursorFactory, schema_version);
    }

    public BeSOH(Context context, int schema_version) {
        // Names the database file after the package, e.g. package "com.example.app" gives
        // "com.example.app.db".
        this(context, context.getPackageName() + ".db", schema_version);
    }

    /**
     * The column is found by String.valueOf(col), so enum constants such as ColInfos.name work as
     * column names; it reads the cursor's current position, so the caller must already have moved
     * onto a row, and it throws Error for an unknown column or an empty cursor.
     */
    public static String getString(Cursor row, Object col) {
        int i = row.getColumnIndex(String.valueOf(col));
        if (i < 0)
            throw new Error("Column '" + col + "' not found! for cursor with rows: " + row.getCount());
        if (row.getCount() == 0)
            throw new Error("No rows: " + row.getCount());
        return row.getString(i);
    }

    /**
     * Unlike getString, no checks are made here; the value comes from whatever row the cursor
     * currently sits on.
     */
    public static int getInt(Cursor row, Object col) {
        return row.getInt(row.getColumnIndex(String.valueOf(col)));
    }

    public static long getLong(Cursor row, Object col) {
        return row.getLong(row.getColumnIndex(String.valueOf(col)));
    }

    public static float getFloat(Cursor row, Object col) {
        return row.getFloat(row.getColumnIndex(String.valueOf(col)));
    }

    public static double getDouble(Cursor row, Object col) {
        return row.getDouble(row.getColumnIndex(String.valueOf(col)));
    }

    @SuppressLint("NewApi")
    public static String getColumnType(Cursor row, int i) {
        // The label is "?" below Honeycomb or on an empty cursor, and "??" for an unrecognised
        // type code; getType reports the type of the value in the current row, so a null cell in a
        // text column yields "NULL".
        String type = "?";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && row.getCount() > 0) {
            int t = row.getType(i);
            type =
                    t == Cursor.FIELD_TYPE_BLOB ? "BLOB" :
                            t == Cursor.FIELD_TYPE_FLOAT ? "FLOAT" :
                                    t == Cursor.FIELD_TYPE_INTEGER ? "INTEGER" :
                                            t == Cursor.FIELD_TYPE_NULL ? "NULL" :
                                                    t == Cursor.FIELD_TYPE_STRING ? "STRING" :
                                                            "??";
        }
        return type;
    }

    /**
     * Returns the recorded query lying lastQueryIndex positions before the most recent one
     */
    public static String getLastQuery() {
        // Example: with recorded [a, b, c] and lastQueryIndex 1, lqMax is 2 and get(1) returns b;
        // an index of 5 is clamped to 2 and written back, returning a; an empty list returns null.
        int lqMax = lastQueries.size() - 1;
        if (lqMax < 0)
            return null;
        if (lastQueryIndex < 0)
            lastQueryIndex = 0;
        if (lastQueryIndex > lqMax)
            lastQueryIndex = lqMax;
        return lastQueries.get(lqMax - lastQueryIndex);
    }

    public SQLiteDatabase getDb() {
        // Opened once and reused until close clears it.
        if (db == null)
            db = getWritableDatabase();
        return db;
    }

    @Override
    protected boolean importDatabaseFromAssets() {
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle the framework supplies during creation, so helper calls made inside
        // creation work on that database instead of calling getWritableDatabase again.
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored before delegating, so upgrade work reached through super can use getDb on the
        // same handle.
        this.db = db;
        super.onUpgrade(db, oldVersion, newVersion);
    }


    public Cursor getRow(String tableName, long id) {
        if (tableName == null)
            throw new Error("invalid tableName=" + tableName);
        // Matches on a column literally named "id" and, through getRow(Object, String, String),
        // limits the result to one row positioned on it.
        return getRow(tableName, "id", String.valueOf(id));
    }

    public Cursor getRow(Object tableName, long id) {
        return getRow(String.valueOf(tableName), id);
    }

    public Integer getInt(String newQuery) {
        // Runs without debug logging; query has already moved to the first row, so column 0 of
        // that row is returned, or null when there are no rows; the other scalar getters below
        // follow the same read-then-close pattern.
        Cursor row = query(newQuery, false);
        Integer val = row.getCount() > 0 ?
                row.getInt(0) :
                null;
        row.close();
        return val;
    }

    public Float getFloat(String newQuery) {
        return getFloat(newQuery, false);
    }

    public Float getFloat(String newQuery, boolean debug) {
        Cursor row = query(newQuery, debug);
        Float val = row.getCount() > 0 ?
                row.getFloat(0) :
                null;
        row.close();
        return val;
    }

    public String getString(String newQuery) {
        return getString(newQuery, false);
    }

    public String getString(String newQuery, boolean debug) {
        Cursor row = query(newQuery, debug);
        String val = row.getCount() > 0 ?
                row.getString(0) :
                null;
        row.close();
        return val;
    }

    public byte[] getByteArray(String newQuery) {
        Cursor row = query(newQuery, false);
        byte[] val = row.getCount() > 0 ?
                row.getBlob(0) :
                null;
        row.close();
        return val;
    }

    public Double getDouble(String newQuery) {
        Cursor row = query(newQuery, false);
        Double val = row.getCount() > 0 ?
                row.getDouble(0) :
                null;
        row.close();
        return val;
    }

    public Long getLong(String newQuery) {
        Cursor row = query(newQuery, false);
        Long val = row.getCount() > 0 ?
                row.getLong(0) :
                null;
        row.close();
        return val;
    }

    public Long getLong(String newQuery, Object[] bindArgs) {
        // Each bind argument is turned into text by getBindArgs and fills the "?" placeholders in
        // order.
        Cursor row = query(newQuery, bindArgs, false);
        Long val = row.getCount() > 0 ?
                row.getLong(0) :
                null;
        row.close();
        return val;
    }

    public Short getShort(String newQuery) {
        Cursor row = query(newQuery, false);
        Short val = row.getCount() > 0 ?
                row.getShort(0) :
                null;
        row.close();
        return val;
    }

    public Cursor query(String newQuery) {
        // This overload defaults debug to true, so every call is recorded and a SELECT is printed,
        // whereas the scalar getters pass false.
        return query(newQuery, true);
    }

    public Cursor query(String newQuery, boolean debug) {
        return query(newQuery, null, debug);
    }

    public Cursor query(String newQuery, Object[] bindArgs, boolean debug) {
        return query(newQuery, bindArgs, debug, debug);
    }

    public Cursor query(String newQuery, Object[] bindArgs, boolean debug, boolean printCallers) {
        Cursor row = rawQuery(newQuery, bindArgs, debug, printCallers);
        // Positions on the first row so callers can read at once; with no rows getCount is 0 and
        // the reads must not be attempted.
        row.moveToFirst();
        return row;
    }

    public Cursor rawQuery(String newQuery) {
        // Unlike query, the cursor is left before the first row, which suits while (moveToNext)
        // loops such as the one in getTablesNames.
        return rawQuery(newQuery, true);
    }

    public Cursor rawQuery(String newQuery, boolean debug) {
        return rawQuery(newQuery, null, debug);
    }

    public Cursor rawQuery(String newQuery, Object[] bindArgs, boolean debug) {
        return rawQuery(newQuery, bindArgs, debug, debug);
    }

    public Cursor rawQuery(String newQuery, Object[] bindArgs, boolean debug, boolean printCallers) {
        if (debug)
            lastQueries.add(newQuery);
        if (debug) {
            // Every debugged statement is recorded, but only one starting exactly with "SELECT", "
            // SELECT" or "EXPLAIN" (case-sensitive) is printed.
            if (newQuery.startsWith("SELECT") ||
                    newQuery.startsWith(" SELECT") ||
                    newQuery.startsWith("EXPLAIN")) {
                if (printCallers)
                    D.printOutsideCallers(1);
                if (bindArgs != null)
                    D.w("bindArgs=" + bindArgs);
                // printQuery executes the statement again with debug off to print its rows, so a
                // debugged SELECT runs twice.
                printQuery(newQuery, bindArgs);
            }
        }
        // A null bindArgs becomes a null array, which SQLite treats as no bound values.
        return getDb().rawQuery(newQuery, getBindArgs(bindArgs));
    }

    public void run(String newQuery) {
        run(newQuery, true);
    }

    public void run(String newQuery, boolean debug) {
        SQLiteDatabase db = getDb();
        // execSQL returns no rows, so this suits statements such as CREATE, INSERT, DROP rather
        // than queries.
        db.execSQL(newQuery);
    }

    public void delete(String tbl, String id) {
        delete(tbl, "id", id);
    }

    public void delete(String tbl, String col, String val) {
        SQLiteDatabase db = getDb();
        // The value is bound through a placeholder; the table and column names are concatenated
        // into the statement.
        db.delete(tbl, col + "=?", new String[]{val});
    }

    public void delete(Object tbl, Object id) {
        delete(String.valueOf(tbl), String.valueOf(id));
    }

    public void delete(Object tbl, Object col, Object values) {
        delete(String.valueOf(tbl), String.valueOf(col), String.valueOf(values));
    }

    /**
     * @return id of newly inserted row
     */
    public long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getDb().insert(table, null, values);
    }

    public long insert(Object table, ContentValues values) {
        return insert(String.valueOf(table), values);
    }

    /**
     * @return id of newly inserted row or 0 if nothing was inserted
     */
    public long insertIfNotExists(String tbl, ContentValues values) {
        // A row counts as existing only when every entry in values matches, because getRow joins
        // the conditions with "and".
        Cursor c = getRow(tbl, values);
        long id = 0;
        if (c.getCount() == 0) {
            c.close();
            id = insert(tbl, values);
        } else {
            c.close();
        }
        return id;
    }

    public long insertOrUpdate(Object tbl, ContentValues keyCv, ContentValues updates) {
        return insertOrUpdate(tbl.toString(), keyCv, updates);
    }

    /**
     * @param keyCv  - values used to find row (updates match all these columns, not just 1 of them)
     * @return id of inserted/updated row
     */
    @SuppressWarnings("UnusedAssignment")
    public long insertOrUpdate(String tbl, ContentValues keyCv, ContentValues values) {
        // keyCv columns locate the row; when several rows match, only the first one's "id" is
        // updated, so the table needs an "id" column for the update path.
        long id = 0;
        Cursor c = getRow(tbl, keyCv);
        c.moveToFirst();
        if (c.getCount() == 0) {
            /***************** INSERT *****************/
            ContentValues inserVals = new CV()
                    .concat(keyCv)
                    .concat(values)
                    .g();
            // The insert merges keyCv then values, so a key present in both takes the value from
            // values.
            c.close();
            id = insert(tbl, inserVals);
        } else {
            /***************** UPDATE *****************/
            id = getLong(c, "id");
            // Only the single row with this id receives values; keyCv columns are not rewritten.
            update(tbl, String.valueOf(id), values);
            c.close();
        }
        return id;
    }

    public void insertOrUpdateByKey(Object tbl, ContentValues keyCv, ContentValues values) {
        insertOrUpdateByKey(String.valueOf(tbl), keyCv, values);
    }

    /**
     * Updates based on where given by keyCv
     */
    @SuppressWarnings({"UnusedAssignment", "ConstantConditions"})
    public void insertOrUpdateByKey(String tbl, ContentValues keyCv, ContentValues values) {
        // Unlike insertOrUpdate, the update path changes every row matching all keyCv columns and
        // needs no "id" column.
        Cursor c = getRow(tbl, keyCv);
        c.moveToFirst();
        int r = c.getCount();
        if (r == 0) {
            ContentValues inserVals = new CV().concat(keyCv).concat(values).g();
            c.close();
            insert(tbl, inserVals);
        } else {
            SQLiteDatabase db = getDb();
            Set<String> keys = keyCv.keySet();
            String[] cols = keys.toArray(new String[keys.size()]);
            String[] whereCols = new String[cols.length];
            String[] reallArgs = new String[cols.length];
            // Columns and arguments are filled in the same loop so they stay aligned, e.g. keyCv
            // {a:1, b:x} gives "a=? and b=?" with args ["1", "x"].
            for (int i = 0; i < cols.length; i++) {
                String c2 = cols[i];
                whereCols[i] = c2 + "=?";
                reallArgs[i] = keyCv.getAsString(c2);
            }
            String where = TextUtils.join(" and ", whereCols);
            db.update(tbl, values, where, reallArgs);
            c.close();
        }
    }

    public Cursor getRow(String tbl, ContentValues values) {
        // Example: {name:"x", age:3} gives "SELECT * FROM t WHERE name=? and age=?" bound to ["x",
        // "3"]; every value is bound as text, and a null value becomes the text "null".
        ArrayList<String> conds = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String col = entry.getKey();
            conds.add(col + "=?");
            args.add(String.valueOf(values.getAsString(col)));
        }
        String q = "SELECT * FROM " + tbl + " WHERE " + TextUtils.join(" and ", conds);
        return query(q, args.toArray(), false);
    }

    public ContentValues getOrInsertIfNotExists(Object tbl, ContentValues values) {
        return getOrInsertIfNotExists(String.valueOf(tbl), values);
    }

    /**
     * Inserts new row if row does not exist (based on where values) and returns it
     */
    public ContentValues getOrInsertIfNotExists(String tbl, ContentValues values) {
        // On a miss the row is inserted and then reread by its new id through the "id" column, so
        // the result includes columns filled by the database; every returned value is a string
        // from getValues.
        Cursor c = getRow(tbl, values);
        ContentValues vals;
        if (c.getCount() == 0) {
            long id = insert(tbl, values);
            c.close();
            c = getRow(tbl, id);
            vals = getValues(c);
            c.close();
        } else {
            vals = getValues(c);
            c.close();
        }
        return vals;
    }

    public ContentValues getAndUpdateOrInsertIfNotExists(Object tbl, ContentValues where, ContentValues newValues) {
        return getAndUpdateOrInsertIfNotExists(String.valueOf(tbl), where, newValues);
    }

    /**
     * Updates the row matching the where values with newValues, or inserts where + newValues if no such row exists,
     * then returns the row
     */
    @SuppressWarnings("ConstantConditions")
    public ContentValues getAndUpdateOrInsertIfNotExists(String tbl, ContentValues where, ContentValues newValues) {
        long id;
        // Matching uses all entries of where; the inserted row combines where and newValues, with
        // newValues winning on a shared key.
        Cursor c = getRow(tbl, where);
        ContentValues vals;
        if (c.getCount() == 0) {
            // insert
            id = insert(tbl, new CV(where).concat(newValues).g());
            c.close();
            c = getRow(tbl, id);
        } else {
            // update
            id = getLong(c, "id");
            // Updates only the first matching row by its "id", then the row is reread using the
            // original where values.
            update(tbl, id, newValues);
            c.close();
            c = getRow(tbl, where);
        }
        vals = getValues(c);
        c.close();
        return vals;
    }

    public long insertIfNotExists(Object tbl, ContentValues values) {
        return insertIfNotExists(String.valueOf(tbl), values);
    }

    public ContentValues getValues(String newQuery) {
        // Goes through query(String), whose debug default of true records and prints the
        // statement.
        Cursor row = query(newQuery);
        ContentValues ret = getValues(row);
        row.close();
        return ret;
    }

    /**
     * @param row should be db row which has exactly 1 row!
     */
    public ContentValues getValues(Cursor row) {
        // Reads only the row the cursor is on, converting every column with getString so numbers
        // come back as text; an empty cursor yields null instead of an empty ContentValues.
        ContentValues vals = new ContentValues();
        if (row.getCount() > 0)
            for (int i = 0; i < row.getColumnCount(); i++) {
                String col = row.getColumnName(i);
                vals.put(col, row.getString(i));
            }
        else vals = null;
        return vals;
    }

    public String join(ContentValues cv) {
        return join(cv, " and ");
    }

    @SuppressWarnings("ConstantConditions")
    public String join(ContentValues cv, String glue) {
        if (cv == null)
            return null;
        // Example: {a:1, b:x} with " and " gives a="1" and b="x"; the trailing glue is cut off by
        // the substring below.
        String cond = "";
        for (Map.Entry<String, Object> entry : cv.valueSet()) {
            String col = entry.getKey();
            // double quotes inside the value are doubled so they cannot close the quoted literal
            cond += col + "=\"" + String.valueOf(cv.getAsString(col)).replace("\"", "\"\"") + "\"" + glue;
        }
        cond = cond.substring(0, cond.length() - glue.length());
        return cond;
    }

    /**
     * Reverse operation of join()
     *
     * @param str string of key=value pairs
     */
    public ContentValues explode(String str, String glue) {
        // The reverse of join: split uses glue as a regular expression, each piece is split on
        // "=", and the first and last characters (the quotes join adds) are removed, e.g. a="1"
        // and b="2" gives {a:"1", b:"2"}; doubled quotes are left as they are.
        ContentValues rez = new ContentValues();
        String[] ks = str.split(glue);
        for (String k : ks) {
            String[] kv = k.split("=");
            String v = kv[1].substring(1, kv[1].length() - 1);
            rez.put(kv[0], v);
        }
        return rez;
    }

    public Cursor getRow(Object tbl, String col, String id) {
        if (tbl == null)
            throw new Error("invalid tbl=" + tbl);
        // Selects all columns of at most one row where col equals id, bound as a placeholder.
        return selectAll(tbl, col + "=?", new String[]{id}, "1");
    }

    public Cursor selectAll(Object tbl, String where, String[] whereValues, String limit) {
        if (tbl == null)
            throw new Error("invalid tbl=" + tbl);
        return select(tbl, new String[]{"*"}, where, whereValues, limit);
    }

    public String[] getBindArgs(Object[] selectCols) {
        // Each element becomes its toString; null input gives null. It serves both for query bind
        // arguments and, in select, for the projected column list.
        String[] bindArgs = null;
        if (selectCols != null) {
            bindArgs = new String[selectCols.length];
            for (int i = 0; i < selectCols.length; i++)
                bindArgs[i] = selectCols[i].toString();
        }
        return bindArgs;
    }

    public Cursor select(Object tbl, Object[] selectCols, String where, String[] whereValues, String limit) {
        if (tbl == null)
            throw new Error("invalid tbl=" + tbl);
        SQLiteDatabase db = getDb();
        // The converted array is the projection, so {"*"} selects every column.
        String[] bindArgs = getBindArgs(selectCols);
        Cursor row = db.query(tbl.toString(), bindArgs, where, whereValues, null, null, null, limit);

        // Positioned on the first row like query, ready for direct reads.
        row.moveToFirst();
        return row;
    }

    public void update(Object tbl, Object id, ContentValues format) {
        update(String.valueOf(tbl), String.valueOf(id), format);
    }

    public void update(String tbl, String id, ContentValues format) {
        update(tbl, "id", id, format);
    }

    public void update(Object tbl, Object where_col, Object where_values, ContentValues format) {
        update(String.valueOf(tbl), String.valueOf(where_col), String.valueOf(where_values), format);
    }

    public void update(String tbl, String where_col, String where_values, ContentValues format) {
        SQLiteDatabase db = getDb();
        // The where value is bound as the single argument to where_col=?.
        db.update(tbl, format, where_col + "=?", new String[]{where_values});
    }


    public void destroy() {
    }

    @Override
    public void close() {
        // Clears the cached handle after the helper closes, so a later getDb opens a new
        // connection.
        super.close();
        db = null;
    }


    private void printQuery(String query, Object[] bindArgs) {
        // Logs callers and the statement, times a second execution, then prints a header of
        // name:type and up to 1000 rows at fixed widths: 10 for non-text columns, 25 for text, 100
        // for a text column named "detail"; types come from the first row, and an elapsed 250 ms
        // prints as "[0.25sec]".
        D.printOutsideCallers(1);
        String lines = "----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------";
        D.i(lines);
        D.i((query.indexOf("\n") > -1 ? "\n" : "") + query);
        D.i(lines);
        int w = 10;
        int ws = 25;
        long e = System.currentTimeMillis();
        Cursor row = rawQuery(query, bindArgs, false);
        row.moveToFirst();
        e = System.currentTimeMillis() - e;
        String coltitles = "";
        for (int i = 0; i < row.getColumnCount(); i++) {
            String type = getColumnType(row, i);
            String col = row.getColumnName(i);
            int wcol = type.equals("STRING") ?
                    col.equals("detail") ?
                            100 :
                            ws :
                    w;
            coltitles += AH.fixedRight(col + ":" + type, wcol) + ", ";
        }
        D.i("[" + (e / 1000F) + "sec]");
        D.i(AH.fixedRight(row.getCount() + "r", 5) + ": " + coltitles);
        int r = 0;
        if (row.getCount() > 0)
            do {
                String colvalues = "";
                for (int i = 0; i < row.getColumnCount(); i++) {
                    String type = getColumnType(row, i);
                    int wcol = type.equals("STRING") ?
                            row.getColumnName(i).equals("detail") ?
                                    100 :
                                    ws :
                            w;
                    colvalues += AH.fixedRight(getRowValue(row, i), wcol) + ", ";
                }
                D.d("Row " + (r++) + ": " + colvalues);
                // Printing stops once 1000 rows are shown.
                if (r >= 1000) {
                    D.d("................more rows................");
                    break;
                }
            } while (row.moveToNext());

        row.close();
        D.i(lines);
    }

    private String getRowValue(Cursor row, int i) {
        String val = null;
        // When a value cannot be read as a string, its blob size is shown instead, e.g. "[16b]"; a
        // null cell prints as "?nul?".
        try {
            val = row.getString(i);
        } catch (Throwable e) {
            try {
                byte[] b = row.getBlob(i);
                val = "[" + b.length + "b]";
            } catch (Throwable e2) {
                val = "ERR reading";
            }
        }
        if (val == null)
            val = "?nul?";
        return val;
    }

    public ArrayList<String> getTablesNames() {
        ArrayList<String> arr = new ArrayList<String>();
        String q = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor c = rawQuery(q, false);
        while (c.moveToNext()) {
            String s = c.getString(0);
            // Leaves out the android_metadata and sqlite_sequence bookkeeping tables.
            if (!s.equals("android_metadata") &&
                    !s.equals("sqlite_sequence"))
                arr.add(s);
        }
        c.close();
        return arr;
    }

    public void debugAllTables(int limit) {
        D.printOutsideCallers(1);
        for (String tblName : getTablesNames()) {
            String q = "SELECT * FROM " + tblName + " LIMIT " + limit;
            // debug true sends each table through printQuery; printCallers false avoids repeating
            // the caller trace that was printed once above.
            Cursor row = query(q, null, true, false);
            row.close();
        }
    }

    public long getAffectedRowsCount() {
        // SQLite's changes() counts rows touched by the last INSERT, UPDATE or DELETE on this
        // connection, so it relies on getDb returning the same handle used for that statement.
        Cursor row = query("SELECT changes()", false);
        long val = row.getLong(0);
        row.close();
        return val;
    }

    public void deleteTableColumn(Object table, String oldColumnToDelete) {
        Map<String, String> columnsChanged = new HashMap<String, String>();
        // An empty new name is the deletion marker understood by changeTableColumns.
        columnsChanged.put(oldColumnToDelete, "");
        changeTableColumns(table, columnsChanged);
    }

    public void renameTableColumn(Object table, String oldColumnToRename, String newColumnName) {
        Map<String, String> columnsChanged = new HashMap<String, String>();
        columnsChanged.put(oldColumnToRename, newColumnName);
        changeTableColumns(table, columnsChanged);
    }

    /**
     * @param columnsChanged map with key=oldColumnName & value=newColumnName / "" for delete column
     */
    public void changeTableColumns(Object table, Map<String, String> columnsChanged) {
        Cursor row = getColumnsInfo(table);
        row.moveToFirst();
        String oldColumns = "", newColumns = "", newColumnsDef = "", keyColumns = "";
        // Counting primary-key columns first decides the key form: one gives an inline PRIMARY
        // KEY, several give a table-level PRIMARY KEY(...) clause.
        int keyCount = 0;
        do {
            if (getInt(row, BeSOH.ColInfos.pk) > 0)
                keyCount++;
        } while (row.moveToNext());
        row.moveToFirst();
        do {
            String colName = getString(row, BeSOH.ColInfos.name);
            String newColName = columnsChanged.get(colName);
            String colType = getString(row, BeSOH.ColInfos.type);
            int colNotNull = getInt(row, BeSOH.ColInfos.notnull);
            String colDfltValue = getString(row, BeSOH.ColInfos.dflt_value);
            int colIsPK = getInt(row, BeSOH.ColInfos.pk);
            // Example: column id, type INTEGER, notnull 0, no default, pk 1 as the only key column
            // gives " INTEGER PRIMARY KEY AUTOINCREMENT".
            String colDef = " " + colType +
                    (colNotNull == 1 ? " NOT NULL" : "") +
                    (colDfltValue != null && colDfltValue.length() > 0 ? " DEFAULT " + colDfltValue : "") +
                    (colIsPK == 1 && keyCount == 1 ? " PRIMARY KEY" + ("INTEGER".equalsIgnoreCase(colType) ? " AUTOINCREMENT" : "") : "");
            // In a composite key, deleted columns are left out and renamed ones appear under their
            // new name.
            if (colIsPK > 0 && keyCount > 1 && !"".equals(newColName)) // a key of several columns
                keyColumns += "," + (newColName == null ? colName : newColName);
            // Columns not named in the map are copied unchanged.
            if (newColName == null) {
                oldColumns += colName + ",";
                newColumns += colName + ",";
                newColumnsDef += colName + colDef + ",";
            } else if (newColName.length() > 0) {
                // rename
                oldColumns += colName + ",";
                newColumns += newColName + ",";
                newColumnsDef += newColName + colDef + ",";
            } else {
                // delete column
            }
        } while (row.moveToNext());
        row.close();
        oldColumns = oldColumns.substring(0, oldColumns.length() - 1);
        newColumns = newColumns.substring(0, newColumns.length() - 1);
        newColumnsDef = newColumnsDef.substring(0, newColumnsDef.length() - 1);
        if (keyColumns.length() > 0)
            newColumnsDef += ",PRIMARY KEY(" + keyColumns.substring(1) + ")";
        String columnNamesAndTypes = newColumnsDef;
        // The temporary table takes the new definitions, and the copy fills it by position from
        // oldColumns in the same order, so renamed columns receive the old data.
        run("CREATE TEMPORARY TABLE tmp_table(" + columnNamesAndTypes + ")");
        run("INSERT INTO tmp_table SELECT " + oldColumns + " FROM " + table);
        run("DROP TABLE " + table);
        run("CREATE TABLE " + table + "(" + columnNamesAndTypes + ")");
        run("INSERT INTO " + table + " SELECT " + newColumns + " FROM tmp_table");
        run("DROP TABLE tmp_table");
        // rawQuery leaves this cursor before the first row, so the while loop visits every column;
        // any map key still present throws Error.
        row = getColumnsInfo(table);
        while (row.moveToNext()) {
            String colName = getString(row, BeSOH.ColInfos.name);
            String newColName = columnsChanged.get(colName);
            if (newColName != null) {
                if (newColName.length() > 0) {
                    throw new Error("Column " + colName + " was not renamed to " + newColName);
                } else {
                    throw new Error("Column " + colName + " was not deleted");
                }
            }
        }
        row.close();
    }

    public Cursor getColumnsInfo(Object table) {
        String query = "PRAGMA table_info(" + table + ")";
        return rawQuery(query);
    }

    public enum ColInfos {cid, name, type, notnull, dflt_value, pk}
}
