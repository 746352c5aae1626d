/*
 * Exercises the library's data and utility helpers inside a Robolectric app. A BeSOH SQLite
 * subclass inserts, finds, updates and reshapes rows; its column renames and drops keep data,
 * defaults and keys, and a second database is imported from assets. Static helpers cover themes,
 * settings, strings, keyboard, threads, file copy, download, document-tree access, tinting and
 * colour conversion, alongside stream, Serializable and Parcel round trips. Background work runs
 * through WorkerThread, TimerHandler and DocumentMessager. Most tests start MainActivity with
 * Run.startMain for a context, drain the main looper for posted UI work, and poll with short
 * sleeps where work runs on another thread.
 */
package com.solvelin.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.worker.WorkerRecycledItem;
import com.solvelin.appsupport.adapter.worker.WorkerThread;
import com.solvelin.appsupport.db.BeSOH;
import com.solvelin.appsupport.db.CV;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.AR;
import com.solvelin.appsupport.helper.ARH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.Hardware;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.appsupport.helper.ParcelHelper;
import com.solvelin.appsupport.helper.RH;
import com.solvelin.appsupport.helper.SH;
import com.solvelin.appsupport.helper.SerializableHelper;
import com.solvelin.appsupport.helper.VH;
import com.zalvotec.helpers.Geom;
import com.zalvotec.helpers.Str;
import com.zalvotec.messagers.DocumentMessager;
import com.zalvotec.messagers.TimerHandler;
import com.zalvotec.messagers.WorkerMessager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J30 database helper, J31 AH, J32 DH, J33 streams and serialization, J34 small helpers, J35 background work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataHelpersTest {

    /** An app's database: starts empty and makes its table. */
    static class NotesDb extends BeSOH {
        NotesDb(Context context) { super(context, "notes.db", 1); }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Keeps what the base class sets up, then adds the notes table; the tag default is
            // checked later to survive column changes.
            super.onCreate(db);
            db.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, stars INTEGER, body TEXT, tag TEXT DEFAULT 'none')");
        }
    }

    /** An app's database shipped in its assets. */
    static class AtlasDb extends BeSOH {
        AtlasDb(Context context) { super(context, "atlas.db", 1); }

        /**
         * Returning true makes the helper take atlas.db from the app's assets, so it already holds
         * the cities table the test reads.
         */
        @Override
        protected boolean importDatabaseFromAssets() { return true; }
    }

    @Test
    public void databaseHelperStoresFindsUpdatesAndReshapesRows() {
        NotesDb db = new NotesDb(RuntimeEnvironment.getApplication());
        // The chained p calls add column values and g yields what insert takes; Shopping's id is
        // kept for lookups by id.
        long first = db.insert("notes", new CV().p("title", "Shopping").p("stars", 3).g());
        db.insert("notes", new CV().p("title", "Ideas").p("stars", 5).p("body", "x").g());
        // A row titled Ideas already exists, so nothing is inserted and 0 comes back.
        assertEquals(0, db.insertIfNotExists("notes", new CV().p("title", "Ideas").g()));
        // No Trips row exists yet, so it is inserted with stars 4 and a null body; the next call
        // finds it, sets stars to 2 and returns the same id.
        long third = db.insertOrUpdate("notes", new CV().p("title", "Trips").g(), new CV().p("stars", 4).p("body", (String) null).g());
        assertEquals(third, db.insertOrUpdate("notes", new CV().p("title", "Trips").g(), new CV().p("stars", 2).g()));
        // Shopping exists, so only its body becomes milk.
        db.insertOrUpdateByKey("notes", new CV().p("title", "Shopping").g(), new CV().p("body", "milk").g());
        // Returns the existing Ideas row's values, so stars is 5, read here as a string.
        ContentValues ideas = db.getOrInsertIfNotExists("notes", new CV().p("title", "Ideas").g());
        assertEquals("5", ideas.getAsString("stars"));
        // The id is passed as a string; Shopping's stars become 1.
        db.update("notes", String.valueOf(first), new CV().p("stars", 1).g());

        // Three rows: Shopping, Ideas and Trips.
        assertEquals(Integer.valueOf(3), db.getInt("SELECT COUNT(*) FROM notes"));
        assertEquals("milk", db.getString("SELECT body FROM notes WHERE id=" + first));
        // Arguments are bound to the ? placeholder; Trips holds 2 from the last insertOrUpdate.
        assertEquals(Long.valueOf(2), db.getLong("SELECT stars FROM notes WHERE title=?", new Object[]{"Trips"}));
        Cursor trips = db.getRow("notes", third);
        assertEquals("Trips", BeSOH.getString(trips, "title"));
        assertEquals("INTEGER", BeSOH.getColumnType(trips, trips.getColumnIndex("stars")));
        // body was stored as an explicit null, so its column type reads NULL rather than TEXT.
        assertEquals("a null stays null", "NULL", BeSOH.getColumnType(trips, trips.getColumnIndex("body")));
        trips.close();
        // Of stars 1, 5 and 2, only Ideas and Trips pass stars >= 2.
        Cursor rich = db.rawQuery("SELECT title FROM notes WHERE stars >= ? ORDER BY stars", new Object[]{2}, false);
        assertEquals(2, rich.getCount());
        rich.close();
        // Deletes where title equals Ideas, leaving Shopping and Trips.
        db.delete("notes", "title", "Ideas");
        Cursor all = db.selectAll("notes", null, null, null);
        assertEquals(2, all.getCount());
        all.close();

        // Only the app's table is listed, although AUTOINCREMENT makes SQLite keep its own
        // sqlite_sequence table.
        assertEquals(Collections.singletonList("notes"), db.getTablesNames());
        // The rename and the drop must keep the rows, their values and the tag default, as the
        // checks below show, with the columns left in the order id, title, text, tag.
        db.renameTableColumn("notes", "body", "text");
        db.deleteTableColumn("notes", "stars");
        Cursor cols = db.getColumnsInfo("notes");
        List<String> names = new ArrayList<>();
        while (cols.moveToNext())
            names.add(BeSOH.getString(cols, BeSOH.ColInfos.name));
        cols.close();
        assertEquals("[id, title, text, tag]", names.toString());
        assertEquals("milk", db.getString("SELECT text FROM notes WHERE title='Shopping'"));
        assertEquals("none", db.getString("SELECT tag FROM notes WHERE title='Shopping'"));
        db.run("CREATE TABLE tags(name TEXT PRIMARY KEY, hint TEXT)");
        // Dropping a column also works on a table keyed by a TEXT column.
        db.deleteTableColumn("tags", "hint");
        db.run("CREATE TABLE links(a INTEGER, b INTEGER, note TEXT, PRIMARY KEY(a, b))");
        db.insert("links", new CV().p("a", 1).p("b", 2).g());
        db.renameTableColumn("links", "note", "text");
        // With both columns still in the key, (1, 3) can sit beside (1, 2); a key on a alone would
        // clash with (1, 2).
        assertTrue("a key of two columns stays two columns", db.insert("links", new CV().p("a", 1).p("b", 3).g()) > 0);
        db.close();
        // Querying after close opens the database again; 2 rows remain after the Ideas delete.
        assertEquals("a closed helper opens again", Integer.valueOf(2), db.getInt("SELECT COUNT(*) FROM notes"));
        db.close();

        AtlasDb atlas = new AtlasDb(RuntimeEnvironment.getApplication());
        // The imported database holds a single cities table with three rows.
        assertEquals(Collections.singletonList("cities"), atlas.getTablesNames());
        assertEquals(Integer.valueOf(3), atlas.getInt("SELECT COUNT(*) FROM cities"));
        assertEquals("Porto", atlas.getString("SELECT name FROM cities WHERE people=232000"));
        atlas.close();
    }

    @Test
    public void appHelperThemesUnitsSettingsStringsAndIntents() {
        MainActivity a = Run.startMain();
        // An unknown theme name is replaced by Material.Red, and that replacement is written back
        // under sett_theme.
        assertEquals("Material.Red", AH.validateTheme(a, "Material.Plaid", AH.getSettings(a)));
        assertEquals("an invalid theme is replaced in the settings", "Material.Red", AH.getSettings(a).getString("sett_theme", null));
        assertEquals("Teal", AH.getThemeInfo("Material.Teal").name);
        // getThemeResId maps the name to a style whose colorPrimary is then read.
        assertEquals(0xFF00796B, AH.getThemeColor(a, AH.getThemeResId(a, "Material.Teal"), R.attr.colorPrimary));
        float density = a.getResources().getDisplayMetrics().density;
        // pxFromDp rounds dp times density, so 16 dp at density 1.5 would be 24 px.
        assertEquals(Math.round(16 * density), AH.pxFromDp(a, 16));
        View box = new View(a);
        // Width 40 and height 30 are set in pixels on the view's layout params.
        AH.setWHinPx(box, 40, 30);
        assertEquals(30, box.getLayoutParams().height);

        // Returns true only the first time a key is set, false once it is stored.
        assertTrue(AH.setOneTimeSetting(a, "tour_seen"));
        assertFalse(AH.setOneTimeSetting(a, "tour_seen"));
        // The Object cast selects the overload that stores by the value's type, here a float.
        AH.setSetting(a, "zoom", (Object) 1.5f);
        assertEquals(1.5f, AH.getSettings(a).getFloat("zoom", 0), 0);

        assertEquals("0042", AH.padLeft("42", 4, "0"));
        // shrinkLeft keeps the last characters and prefixes two dots to fit the width: 6 leaves
        // "long" plus "..".
        assertEquals("..long", AH.shrinkLeft("a very long", 6));
        // explode splits on " and " into key="value" pairs, unquoting values and turning the text
        // null into a real null; join writes the same form back.
        ContentValues cv = AH.explode("a=\"1\" and b=\"null\"", " and ");
        assertNull(cv.get("b"));
        assertEquals("a=\"1\" and b=\"null\"", AH.join(cv));
        String[] letters = AH.getArray(Arrays.asList("x", "y"));
        assertEquals("[x, y]", Arrays.toString(letters));
        EditText number = new EditText(a);
        number.setText("12");
        // 12 lies within 1 to 20; against 1 to 10 a RuntimeException is thrown.
        assertEquals(12, AH.parseEditInt(number, 1, 20));
        try {
            AH.parseEditInt(number, 1, 10);
            fail("out of range");
        } catch (RuntimeException expected) {
        }

        // The field is attached to the activity's layout before the keyboard is shown for it.
        a.rootLayout.addView(number);
        android.view.inputmethod.InputMethodManager keyboard =
                (android.view.inputmethod.InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        AH.showKeyboard(a, number);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        AH.hideKeyboard(a, number);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        AH.launchMarketUrl(a, "com.solvelin.example");
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.solvelin.example", market.getData().toString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(AH.getDeviceName().isEmpty());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, AH.getDeviceSize(a).width);
    }

    @Test
    public void appHelperRunsOnTheRightThreadsAndCopiesAndDownloadsFiles() throws Exception {
        MainActivity a = Run.startMain();
        CountDownLatch ran = new CountDownLatch(1);
        List<Boolean> onUi = new CopyOnWriteArrayList<>();
        // The task runs off the UI thread and counts down the latch, which the test awaits for up
        // to 5 s, so the list records false before true.
        AH.runOnNonUiThread(() -> { onUi.add(AH.isUiThread()); ran.countDown(); });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Its task runs once the main looper is idled.
        AH.runOnUI(a, () -> onUi.add(AH.isUiThread()));
        ShadowLooper.idleMainLooper();
        assertEquals("[false, true]", onUi.toString());

        File dir = a.getFilesDir();
        File from = new File(dir, "from.png");
        Files.write(from.toPath(), "note body".getBytes(StandardCharsets.UTF_8));
        // copyFile takes absolute path strings; the copy's text must match the source's.
        AH.copyFile(from.getAbsolutePath(), new File(dir, "copy.png").getAbsolutePath());
        assertEquals("note body", IS.getStringFromFile(new File(dir, "copy.png").getAbsolutePath()));

        // Port 0 lets the system pick a free port, read back for the URL; the handler answers
        // /file.bin with status 200 and the body's exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", ex -> {
            byte[] body = "downloaded".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            File to = new File(dir, "download.bin");
            AH.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin", to.getAbsolutePath());
            assertEquals("downloaded", IS.getStringFromFile(to.getAbsolutePath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void documentTreePermissionIsAskedThroughAnActivityResult() {
        MainActivity a = Run.startMain();
        List<DocumentFile> got = new ArrayList<>();
        // With no permission for the folder yet, the helper toasts a hint and asks for
        // ACTION_OPEN_DOCUMENT_TREE through an activity result; the callback waits for that
        // result.
        AH.getDocumentFile(a, new File("/storage/15E2-5F1B/notes"), true, true, got::add);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To grant permission for /storage/15E2-5F1B/notes"));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/15E2-5F1B%3Anotes");
        // Returning the picked tree as RESULT_OK runs the callback once and leaves the URI as a
        // persisted permission.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals("the callback runs once the user picked the tree", 1, got.size());
        assertEquals(tree, a.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void drawableHelperTintsCombinesAndConvertsColours() {
        MainActivity a = Run.startMain();
        // Run.pixel at 24, 12, 12 must read the tint colour.
        android.graphics.drawable.Drawable tinted = DH.getTintedDrawable(a, R.drawable.ic_close_black_24dp, Color.RED);
        assertEquals(Color.RED, Run.pixel(tinted, 24, 12, 12));
        // toggle_on keeps its own colour because, per the message, only names ending _black,
        // _white or _alpha are tinted.
        assertEquals("only _black/_white/_alpha names are tinted", 0xFF2E7D32, Run.pixel(DH.getTintedDrawable(a, R.drawable.toggle_on, Color.RED), 24, 12, 12));
        android.graphics.drawable.Drawable sub = DH.getSubmenuDrawableTintedMenuAction(a, R.drawable.ic_close_black_24dp);
        // The submenu version is 30 px wide rather than the icon's own size.
        assertEquals(30, sub.getIntrinsicWidth());
        // Read at 30 px, the centre is black while the point (15, 6) above it has a second colour.
        android.graphics.drawable.Drawable selected = DH.getSelectedDrawable(a, R.drawable.ic_close_black_24dp);
        assertEquals(Color.BLACK, Run.pixel(selected, 30, 15, 15));
        assertEquals(0xFFFF4081, Run.pixel(selected, 30, 15, 6));

        // getColorHex drops the alpha byte; the case is normalised before comparing.
        assertEquals("#FF8000", DH.getColorHex(0xFFFF8000).toUpperCase());
        // Converting to HSL and back must give the same ARGB value; white and black map to
        // lightness 1 and 0 with zero hue and saturation.
        float[] hsl = DH.ColorToHSL(0xFF3366CC);
        assertEquals(0xFF3366CC, DH.HSLToColor(hsl));
        assertEquals("[0.0, 0.0, 1.0]", Arrays.toString(DH.ColorToHSL(Color.WHITE)));
        assertEquals("[0.0, 0.0, 0.0]", Arrays.toString(DH.ColorToHSL(Color.BLACK)));
        // Hue 0 with both other arguments at 1 yields opaque red.
        assertEquals(0xFFFF0000, DH.getColorForHue(0, 1, 1));
    }

    /**
     * A Serializable wrapper around a map, so that one unserializable value can be placed inside
     * it.
     */
    static class Holder implements Serializable {
        Map<String, Object> values = new HashMap<>();
    }

    @Test
    public void streamsSerializationAndParcels() throws Exception {
        ByteArrayOutputStream a = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
        // pipeStream copies the input into both outputs; only the second is checked.
        SH.pipeStream(new ByteArrayInputStream("both".getBytes()), a, b);
        assertEquals("both", b.toString());
        assertEquals("text", IS.getStringFromStream(new ByteArrayInputStream("text".getBytes())));
        // Decodes the bytes as UTF-8, so the é survives.
        assertEquals("héllo", AR.getString("héllo".getBytes(StandardCharsets.UTF_8)));

        Holder h = new Holder();
        h.values.put("a", 3);
        h.values.put("c", "text");
        Holder copy = (Holder) SerializableHelper.toObject(SerializableHelper.toByteArray(h));
        assertEquals(h.values, copy.values);
        // Passes while every map value is serializable.
        SerializableHelper.validateSerializable(h, "holder");
        h.values.put("b", new Object());
        try {
            SerializableHelper.validateSerializable(h, "holder");
            fail("an Object value is not serializable");
        } catch (RuntimeException e) {
            // HashMap puts a, b and c in buckets 1, 2 and 3 from their hash codes 97, 98 and 99,
            // so b is entry 1 and the error path names [1].value.
            assertTrue(e.getMessage(), e.getMessage().contains("[1].value"));
        }

        Parcel p = Parcel.obtain();
        // Values are read back in write order: the list first, then the boolean.
        ParcelHelper.writeGenericList(p, new ArrayList<>(Arrays.asList("a", 2, 3.5)));
        ParcelHelper.writeBool(p, true);
        // Rewinds the parcel so reading starts at the first written byte.
        p.setDataPosition(0);
        List<Object> back = new ArrayList<>();
        // readGenericList fills the given list rather than returning one.
        ParcelHelper.readGenericList(p, back);
        assertEquals("[a, 2, 3.5]", back.toString());
        assertTrue(ParcelHelper.readBool(p));
        p.recycle();

        assertTrue(OH.equals(null, null));
        assertFalse(OH.equals("a", null));
        // The hash of two ints equals the hash of an int array holding them.
        assertEquals(OH.hash(1, 2), OH.hash(new int[]{1, 2}));
    }

    @Test
    public void smallHelpers() {
        MainActivity a = Run.startMain();
        // Rounds to two decimals; compared with a tolerance because the result is a double.
        assertEquals(2.35, MH.round(2.345, 2), 1e-9);
        assertEquals(2, MH.getDecimalsCount(0.25));
        // 1e7 has no fractional digits, while 0.00001 counts five although Double.toString writes
        // it as 1.0E-5.
        assertEquals(0, MH.getDecimalsCount(1e7));
        assertEquals(5, MH.getDecimalsCount(0.00001));
        assertEquals(5, MH.clamp(9, 0, 5));
        // Returns the position as a fraction: 2.5 within 0 to 10 gives 0.25.
        assertEquals(0.25, MH.getValuePercent(2.5, 0, 10), 1e-9);
        // 1536 / 1024 gives "1.5 K"; 5 MiB plus one byte rounds to "5.0 M".
        assertEquals("1.5 K", Str.octetUnits(1536, 2));
        assertEquals("5.0 M", Str.octetUnits(5L * 1024 * 1024 + 1, 2));
        assertEquals("[a, b]", Str.join(", ", new String[]{"a", "b"}));
        assertEquals("Note", Str.capitalize("note"));
        // By default each of / and ? becomes a space; an explicit "" removes the colon and "--"
        // stands in for it.
        assertEquals("My note ", Str.getSafeFilename("My/note?"));
        assertEquals("Mynote", Str.getSafeFilename("My:note", ""));
        assertEquals("My--note", Str.getSafeFilename("My:note", "--"));

        TextView text = new TextView(a);
        text.setText("Hello");
        // Measuring with a width limit of 500 gives a positive width for non-empty text.
        assertTrue(VH.measureViewSize(text, 500).x > 0);
        assertNotEquals(VH.generateViewId(), VH.generateViewId());
        // callMethod invokes getText by name on the view.
        assertEquals("Hello", RH.callMethod(text, "getText").toString());
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        memory.availMem = 1L << 30;
        // The activity manager's shadow serves the memory figures: 3 GiB total and 1 GiB free.
        shadowOf((android.app.ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3L << 30, Hardware.getTotalMemoryBytes(a));
        assertEquals(1L << 30, Hardware.getFreeMemoryBytes(a));
        // These values come from Robolectric's default device configuration.
        assertEquals("normal", ARH.getConfigurationScreenSizeName(a));
        assertEquals("mdpi", ARH.getApkResolutionVersion(a));

        // The rects overlap from 5 to 10 on both axes; (3, 4) has length 5; atan2 of (0, 1) is
        // π/2.
        assertEquals(new Rect(5, 5, 10, 10), Geom.intersect(new Rect(0, 0, 10, 10), new Rect(5, 5, 20, 20)));
        assertEquals(5f, Geom.length(new PointF(3, 4)), 1e-6);
        assertEquals(new PointF(5, 5), Geom.center(new RectF(0, 0, 10, 10)));
        assertEquals(Math.PI / 2, Geom.atan2(new PointF(0, 1)), 1e-6);
    }

    /**
     * A recycled-item task that logs its name unless it was cancelled before it runs.
     */
    static class Loader extends WorkerRecycledItem {
        final List<String> log;
        final String name;

        Loader(List<String> log, String name) {
            this.log = log;
            this.name = name;
        }

        @Override
        public void run() {
            if (!cancelled)
                log.add(name);
        }
    }

    /** An app's worker: a thread with a handler that answers each message. */
    static class EchoWorker extends WorkerMessager {
        /**
         * Written on the worker thread and read by the test thread, hence a copy-on-write list.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        EchoWorker() { super("echo"); }

        @Override
        public void run() {
            // The handler is made on this thread once its looper exists, so senders must wait
            // until threadHandler is set.
            Looper.prepare();
            threadHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    got.add(msg.what + ":" + msg.obj);
                }
            };
            Looper.loop();
        }

        void send(int what, Object o) {
            // Blocks until run() has created the handler, since send may be called before the
            // thread gets that far.
            waitForThreadHandler();
            sendMsg(what, o);
        }
    }

    static class Document extends DocumentMessager<EchoWorker> {
        /**
         * The document owns an echo worker from construction.
         */
        Document() { setWorker(new EchoWorker()); }
    }

    @Test
    public void backgroundWorkRunsInOrderAndCanBeCancelled() throws Exception {
        WorkerThread worker = new WorkerThread("loader");
        List<String> log = new CopyOnWriteArrayList<>();
        CountDownLatch blocked = new CountDownLatch(1);
        // Queued before start, this first task holds the worker on the latch so the later tasks
        // wait behind it.
        worker.addTask(() -> { try { blocked.await(); } catch (InterruptedException ignored) {} });
        Loader row1 = new Loader(log, "row 1"), row2 = new Loader(log, "row 2"), row3 = new Loader(log, "row 3");
        Loader recycled = new Loader(log, "recycled view");
        // Links the recycled item to row 2, so cancelling it cancels row 2.
        recycled.thread = row2;
        worker.start();
        worker.addTask(row1);
        worker.addTask(row2);
        worker.addTask(row3);
        // cancelTask cancels the linked task and clears the link, so row 2 later skips its log
        // entry.
        worker.cancelTask(recycled);
        assertNull(recycled.thread);
        blocked.countDown();
        // Polls up to 100 times, 10 ms apart, for the two remaining tasks.
        for (int i = 0; i < 100 && log.size() < 2; i++)
            Thread.sleep(10);
        assertEquals("[row 1, row 3]", log.toString());
        worker.shutdown();
        worker.join(2000);
        // After shutdown the worker, no longer blocked, must end within the 2 s join.
        assertFalse("a worker waiting for tasks stops", worker.isAlive());

        List<Integer> ticks = new ArrayList<>();
        // Ticks every 50 ms while shouldTimerBeRunning holds, so idling a second yields exactly 3
        // ticks numbered 0 to 2.
        TimerHandler timer = new TimerHandler(new TimerHandler.ITimerController() {
            @Override
            public void tick() { ticks.add(ticks.size()); }

            @Override
            public boolean shouldTimerBeRunning() { return ticks.size() < 3; }
        }, 50, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[0, 1, 2]", ticks.toString());
        timer.stop();

        Document doc = new Document();
        // send first waits for the worker's handler; the poll below waits for the message to be
        // handled.
        doc.worker.send(7, "saved");
        for (int i = 0; i < 100 && doc.worker.got.isEmpty(); i++)
            Thread.sleep(10);
        assertEquals("[7:saved]", doc.worker.got.toString());
        // Kept because recycle clears doc.worker, while its looper must still be quit to end the
        // thread.
        EchoWorker w = doc.worker;
        doc.recycle();
        assertNull(doc.worker);
        w.threadHandler.getLooper().quit();
    }
}
