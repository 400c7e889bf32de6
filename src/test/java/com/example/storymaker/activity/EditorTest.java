/*
 * Robolectric tests of StoryEditorActivity, run against the local content server and a fake
 * MediaStore. Each test opens a template copied from the stub folder into Documents/StoryMask and
 * takes its MaskModel from the server's answer. It then drives the editor with real MotionEvents
 * sent to the window and clicks on its views, idling the main looper between steps. The gallery
 * offers two PNGs in DCIM/Camera, one red and one blue, both listed by the Photos provider. The
 * fixed 360dp by 640dp screen keeps pixel positions predictable.
 */
package com.example.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.storymaker.Host;
import com.example.storymaker.R;
import com.example.storymaker.custom.MyTouchImageView;
import com.example.storymaker.fragment.GalleryAlbumFragment;
import com.example.storymaker.fragment.GalleryFragment;
import com.example.storymaker.model.MaskModel;
import com.example.storymaker.server.ResponseParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import contentserver.ContentServer;

/**
 * The editor opened on a downloaded template, its photo slots filled from the device's gallery,
 * background, texts, stickers and the saved story.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest {
    /**
     * DOWN2 and UP2 carry pointer index 1 in the action's index bits, which start at bit 8, so
     * they mean the second finger going down or up.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, DOWN = MotionEvent.ACTION_DOWN,
            MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP, DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << 8,
            UP2 = MotionEvent.ACTION_POINTER_UP | 1 << 8;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The editor under test, assigned by open.
     */
    private StoryEditorActivity a;
    /**
     * Set on each DOWN and reused until the next one, so every event of a gesture carries the same
     * down time.
     */
    private long downTime;

    /** The device's photos: MediaStore's images, one album (bucket 7). */
    public static class Photos extends ContentProvider {
        /**
         * Paths of the two photos, filled in by setUp after the provider is created.
         */
        String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, so one provider answers both the album
            // query and the per-album photo query of FileUtils.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A null selection is the album-list query, and the bucket selection matches only
            // bucket 7. Any other selection gets an empty cursor.
            if (selection == null || (selection.equals(MediaStore.Images.Media.BUCKET_ID + "=?") && args[0].equals("7"))) {
                for (String path : paths) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : projection) {
                        // BUCKET_ID is always 7 and BUCKET_DISPLAY_NAME always "Camera"; any other
                        // column, such as DATA, gets the photo's path.
                        row.add(column.equals(MediaStore.Images.Media.BUCKET_ID) ? (Object) 7L
                                : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : path);
                    }
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        ContentServer.start(8080);
        // Port 8080 is also where open fetches its category lists from.
        Host.online(app);
        Host.freshStorage();
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        album.mkdirs();
        // Both photos are 200 by 100 pixels.
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        // The blue photo has the red one's size and a white corner, so a blur shows.
        Bitmap blue = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blue.eraseColor(BLUE);
        for (int x = 0; x < 12; x++) for (int y = 0; y < 12; y++) blue.setPixel(x, y, Color.WHITE);
        // Registered under the "media" authority that MediaStore's content Uris use, so the
        // gallery's queries reach this provider.
        Photos photos = Robolectric.setupContentProvider(Photos.class, "media");
        photos.paths = new String[]{new File(album, "red.png").getPath(), new File(album, "blue.png").getPath()};
        for (int i = 0; i < 2; i++) {
            // Index 0 is the red photo and index 1 the blue one; pick and fill use these indexes.
            try (FileOutputStream out = new FileOutputStream(photos.paths[i])) {
                (i == 0 ? red : blue).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @After
    public void stopServer() {
        // Each Robolectric sandbox has its own copy of the server: free the port for the next.
        ContentServer.stop();
    }

    /** The editor as the home opens it after the download: template folder, server's MaskModel. */
    private void open(String name, int category) throws Exception {
        // Places the template's files under Documents/StoryMask/<name> before the editor starts.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "StoryMask/" + name);
        folder.mkdirs();
        for (File file : new File("stubs/contentserver/files/templates/" + name).listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        String json;
        // Reads the category's templates from the running server and keeps the one whose zip is
        // framezip/<name>.zip. If none matches, the model stays null.
        try (InputStream in = new URL("http://localhost:8080/getframefromcategoryapi.php?catid=" + category).openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        MaskModel model = null;
        for (MaskModel m : ResponseParser.getMaskModelList(new JSONObject(json))) {
            if (m.getZip().equals("framezip/" + name + ".zip")) model = m;
        }
        // The model is passed as the Serializable extra "selectedMaskModel".
        a = Robolectric.buildActivity(StoryEditorActivity.class, new Intent(app, StoryEditorActivity.class)
                .putExtra("selectedMaskModel", model)).setup().get();
        // Idles 50 ms so work posted during setup runs before the test reads any views.
        idle(50);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due; unlike Host.waitFor, it never
        // sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MyTouchImageView slot(int i) {
        // Slot i is the i-th child of the cut-image container.
        return (MyTouchImageView) a.editor_cut_image_container.getChildAt(i);
    }

    /**
     * The view's middle in screen coordinates, the same frame that touch sends to the window.
     */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A touch event on the window with one pointer per x, y pair. */
    private void touch(int action, float... xy) {
        // Pointer ids run from 0 to count-1 in the order the pairs are given.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == DOWN) downTime = SystemClock.uptimeMillis();
        // Sending the event to the decor view routes it through the normal hit testing, just as a
        // finger on the screen would be.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The 400 ms idle lets whatever the tap posted to the main looper run.
     */
    private void tap(View view) {
        float[] c = centre(view);
        touch(DOWN, c[0], c[1]);
        touch(UP, c[0], c[1]);
        idle(400);
    }

    /** In the open gallery: the album (listed a second after the gallery opens). */
    private void album() {
        idle(1100);
        ListView albums = a.findViewById(R.id.gallery_album_list_view);
        // Checks that the provider's single album is listed, then opens it.
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        idle(50);
    }

    /** In the open gallery: the album, then its photo (0 red, 1 blue). */
    private void pick(int photo) throws Exception {
        album();
        GridView grid = a.findViewById(R.id.gallery_grid);
        // Waits until both of the album's photos are in the grid.
        Host.waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(photo), photo, photo);
        idle(500);
    }

    /**
     * Taps the slot to open the gallery, then picks the photo into it.
     */
    private void fill(int slot, int photo) throws Exception {
        tap(slot(slot));
        pick(photo);
    }

    private static int colour(Bitmap bitmap) {
        // The centre pixel, which is enough to tell the single-coloured photos apart.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap shown(ImageView view) {
        // The bitmap the view displays; the cast fails if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static float[] shownMatrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private RecyclerView list(int id) {
        // Idles first, so a list a click has just filled has its rows laid out.
        idle(50);
        return a.findViewById(id);
    }

    @Test
    public void theTemplateOpensWithItsFrameAndEmptySlotsAndAnAlbumPhotoFillsTheTappedSlotCutToItsMask() throws Exception {
        // travel_one is in server category 2, and bday_one in category 1.
        open("travel_one", 2);
        // The frame fills the 360 px-wide screen, which is 360dp at the default density.
        assertEquals(360, shown(a.findViewById(R.id.editor_frame)).getWidth());
        assertEquals(2, a.editor_cut_image_container.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each slot's tag is its index, and both slots show the shared empty bitmap.
            assertEquals(i, slot(i).getTag());
            assertSame(StoryEditorActivity.bmpEmptyImg, shown(slot(i)));
            // The placeholder is centred in its slot.
            float[] m = shownMatrix(slot(i));
            // Translation plus half the scaled intrinsic size must equal half the slot, within 1
            // px.
            assertEquals(slot(i).getWidth() / 2f, m[Matrix.MTRANS_X] + slot(i).getDrawable().getIntrinsicWidth() * m[Matrix.MSCALE_X] / 2, 1);
            assertEquals(slot(i).getHeight() / 2f, m[Matrix.MTRANS_Y] + slot(i).getDrawable().getIntrinsicHeight() * m[Matrix.MSCALE_Y] / 2, 1);
        }
        tap(slot(0));
        // Tapping an empty slot opens the album list, and picking a photo closes the whole
        // gallery.
        assertTrue(a.currentFragment instanceof GalleryAlbumFragment);
        pick(0);
        assertNull(a.currentFragment);
        // The picked photo is stored for slot 0 only.
        assertEquals(RED, colour(a.userSelectedImgBitmapList[0]));
        assertNull(a.userSelectedImgBitmapList[1]);
        // The ellipse slot shows the photo at its centre and nothing at the corners of its box.
        Bitmap drawn = Host.picture(slot(0), null);
        assertEquals(RED, colour(drawn));
        // Point (2,2) lies outside the ellipse, so it stays fully transparent.
        assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
    }

    @Test
    public void aPanMovesThePhotoByTheFingersDistanceFromTheFirstMoveOfEveryPanAndAPinchScalesIt() throws Exception {
        open("travel_one", 2);
        fill(0, 0);
        MyTouchImageView photo = slot(0);
        float[] c = centre(photo);
        float x = photo.getTranslateX(), y = photo.getTranslateY();
        // Each move adds its distance from the previous point: from -30 to -20 adds 10, and to -10
        // brings the total to 20.
        touch(DOWN, c[0] - 30, c[1]);
        touch(MOVE, c[0] - 20, c[1]);
        assertEquals(x + 10, photo.getTranslateX(), 0.01);
        touch(MOVE, c[0] - 10, c[1]);
        touch(UP, c[0] - 10, c[1]);
        assertEquals(x + 20, photo.getTranslateX(), 0.01);
        // A second pan starts where its finger goes down, not where the first one ended.
        touch(DOWN, c[0] + 30, c[1]);
        touch(MOVE, c[0] + 35, c[1]);
        assertEquals(x + 25, photo.getTranslateX(), 0.01);
        touch(UP, c[0] + 35, c[1]);
        // Moves along x only leave the y translation unchanged.
        assertEquals(y, photo.getTranslateY(), 0.01);

        float scale = photo.getScale();
        touch(DOWN, c[0] - 20, c[1]);
        // The second finger goes down 40 px from the first, then both spread to 100 px apart. That
        // is a ratio of 2.5, checked loosely as more than 1.2.
        touch(DOWN2, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(MOVE, c[0] - 50, c[1], c[0] + 50, c[1]);
        touch(UP2, c[0] - 50, c[1], c[0] + 50, c[1]);
        touch(UP, c[0] - 50, c[1]);
        assertTrue(photo.getScale() > scale * 1.2f);
        // The pinch changes only the view; the stored photo stays the same.
        assertEquals(RED, colour(a.userSelectedImgBitmapList[0]));
    }

    @Test
    public void aFilledSlotsPopupChangesThatSlotsPhotoFittedToTheSlotOrRemovesIt() throws Exception {
        open("travel_one", 2);
        fill(0, 0);
        fill(1, 0);
        MyTouchImageView photo = slot(0);
        // The fitted matrix and the centre are recorded first, for comparison after the photo is
        // changed.
        float[] fit = shownMatrix(photo), c = centre(photo);
        tap(photo);
        // Tapping a filled slot shows the popup menu instead of the gallery.
        assertEquals(View.VISIBLE, a.main_pop_menu.getVisibility());
        a.findViewById(R.id.pop_change_photo).performClick();
        assertTrue(a.currentFragment instanceof GalleryAlbumFragment);
        pick(1);
        assertEquals(BLUE, colour(a.userSelectedImgBitmapList[0]));
        // The slot displays exactly the stored bitmap, and slot 1 keeps its red photo.
        assertSame(a.userSelectedImgBitmapList[0], shown(photo));
        assertEquals(RED, colour(a.userSelectedImgBitmapList[1]));
        // The new photo (the old one's size) is fitted afresh: a pan moves it from there.
        touch(DOWN, c[0], c[1]);
        touch(MOVE, c[0] + 5, c[1]);
        touch(UP, c[0] + 5, c[1]);
        assertEquals(fit[Matrix.MSCALE_X], shownMatrix(photo)[Matrix.MSCALE_X], 0.01);
        assertEquals(fit[Matrix.MTRANS_X] + 5, shownMatrix(photo)[Matrix.MTRANS_X], 0.01);

        tap(slot(1));
        // Remove hides the popup, clears the stored photo and puts the empty bitmap back in the
        // slot.
        a.findViewById(R.id.pop_remove_photo).performClick();
        assertEquals(View.GONE, a.main_pop_menu.getVisibility());
        assertNull(a.userSelectedImgBitmapList[1]);
        assertSame(StoryEditorActivity.bmpEmptyImg, shown(slot(1)));
    }

    @Test
    public void aLongPressedPhotoDraggedOntoAnotherSlotSwapsTheTwoPhotos() throws Exception {
        open("travel_one", 2);
        fill(0, 0);
        fill(1, 1);
        float[] from = centre(slot(0)), to = centre(slot(1));
        // Holding for 600 ms passes the long-press timeout, so the next move starts a drag.
        touch(DOWN, from[0], from[1]);
        idle(600);
        touch(MOVE, from[0], from[1] + 10);
        // While the drag lasts, the source slot is hidden.
        assertEquals(View.INVISIBLE, slot(0).getVisibility());
        touch(MOVE, to[0], to[1]);
        // Lifting over slot 1 swaps both the stored bitmaps and the displayed images, and slot 0
        // becomes visible again.
        touch(UP, to[0], to[1]);
        assertEquals(BLUE, colour(a.userSelectedImgBitmapList[0]));
        assertEquals(RED, colour(a.userSelectedImgBitmapList[1]));
        assertSame(a.userSelectedImgBitmapList[0], shown(slot(0)));
        assertSame(a.userSelectedImgBitmapList[1], shown(slot(1)));
        assertEquals(View.VISIBLE, slot(0).getVisibility());
    }

    @Test
    public void backClosesTheGalleryALevelAtATimeThenLeavesTheEditor() throws Exception {
        open("travel_one", 2);
        tap(slot(1));
        album();
        // Once the album is chosen, the photo-grid fragment is current.
        assertTrue(a.currentFragment instanceof GalleryFragment);
        a.onBackPressed();
        idle(50);
        assertTrue(a.currentFragment instanceof GalleryAlbumFragment);
        // The first back returns to the album list, which is also the fragment now in the
        // container.
        assertSame(a.currentFragment, a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
        a.onBackPressed();
        idle(50);
        assertNull(a.currentFragment);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
        // The second back closes the gallery and hides its container, but the activity keeps
        // running.
        assertEquals(View.GONE, a.findViewById(R.id.main_fragment_container).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // Only when no gallery is open does back finish the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aColourGroupsPaletteColoursTheBackgroundAndAGalleryPhotoInBackgroundModeBecomesABlurredBackground() throws Exception {
        open("travel_one", 2);
        a.findViewById(R.id.editor_btn_background).performClick();
        // The second colour group's first colour, #F44336, becomes the background's ColorDrawable.
        list(R.id.editor_color_group_list).getChildAt(1).performClick();
        list(R.id.editor_color_list).getChildAt(0).performClick();
        ImageView background = a.findViewById(R.id.editor_background);
        assertEquals(Color.parseColor("#F44336"), ((ColorDrawable) background.getBackground()).getColor());

        // In background mode, the photo picked from the gallery goes to the background and not to
        // a slot.
        a.findViewById(R.id.editor_bg_photo).performClick();
        album();
        a.onBackPressed(); // back from the photos keeps the background mode
        pick(1);
        assertNull(a.currentFragment);
        Bitmap blurred = shown(background);
        assertEquals(BLUE, colour(blurred));
        // Pixel (11,11), white in the source photo, is expected to lose its pure white after
        // blurring.
        assertNotEquals(Color.WHITE, blurred.getPixel(11, 11));
        assertNull(a.userSelectedImgBitmapList[0]);
        assertNull(a.userSelectedImgBitmapList[1]);
    }

    @Test
    public void anAddedTextTakesAColourFromTheTextPalette() throws Exception {
        open("bday_one", 1);
        a.findViewById(R.id.editor_btn_text).performClick();
        a.findViewById(R.id.editor_add_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor_text_input)).setText("Hello");
        // The positive button adds the typed text as the first child of the sticker layer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        TextView text = (TextView) a.editor_sticker_layer.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        // In text mode the colour list's third entry, #9E9E9E, colours the text and leaves the
        // background unset.
        list(R.id.editor_color_list).getChildAt(2).performClick();
        assertEquals(Color.parseColor("#9E9E9E"), text.getCurrentTextColor());
        assertNull(((ImageView) a.findViewById(R.id.editor_background)).getBackground());
    }

    @Test
    public void bundledAndOnlineStickersAreAddedThenMovedScaledRotatedSelectedAndDeselected() throws Exception {
        open("travel_one", 2);
        a.findViewById(R.id.editor_btn_sticker).performClick();
        ((GridView) a.findViewById(R.id.editor_sticker_grid)).performItemClick(null, 1, 1);
        idle(50);
        ImageView first = (ImageView) a.editor_sticker_layer.getChildAt(0);
        // Grid item 1 adds a bundled sticker that is 128 px wide.
        assertEquals(128, shown(first).getWidth());

        RecyclerView categories = a.findViewById(R.id.editor_online_category_list);
        // Idles inside the wait because the category answer is handled on the main looper. The
        // server lists two categories.
        Host.waitFor(() -> { idle(20); return categories.getChildCount() == 2; });
        categories.getChildAt(0).performClick();
        View row = list(R.id.editor_online_sticker_list).getChildAt(0);
        row.findViewById(R.id.ivDownload).performClick();
        // The download is expected at Pictures + app_folder_sticker + /hearts/h1.png.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + app.getString(R.string.app_folder_sticker) + "/hearts/h1.png");
        // The download counts as done once the file has bytes and the row's progress bar is gone.
        Host.waitFor(() -> copy.length() > 0 && row.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        row.findViewById(R.id.ivSticker).performClick();
        ImageView second = (ImageView) a.editor_sticker_layer.getChildAt(1);
        // Added at once from the local copy.
        assertEquals(BitmapFactory.decodeFile(copy.getPath()).getWidth(), shown(second).getWidth());
        // Only the newest sticker has a background, which marks it as selected.
        assertNull(first.getBackground());
        assertTrue(second.getBackground() != null);
        idle(50);

        float[] c = centre(second);
        // The moves add up: +40,+30 and then +30,+40 give 70,70.
        touch(DOWN, c[0], c[1]);
        touch(MOVE, c[0] + 40, c[1] + 30);
        touch(MOVE, c[0] + 70, c[1] + 70);
        touch(UP, c[0] + 70, c[1] + 70);
        assertEquals(70, second.getTranslationX(), 0.01);
        assertEquals(70, second.getTranslationY(), 0.01);

        c = centre(first);
        touch(DOWN, c[0] - 20, c[1]);
        // The fingers start 40 px apart horizontally and end 80 px apart vertically.
        // StickerTouchListener therefore scales by 80/40 = 2 and rotates by +90 degrees.
        touch(DOWN2, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(MOVE, c[0], c[1] - 40, c[0], c[1] + 40);
        touch(UP2, c[0], c[1] - 40, c[0], c[1] + 40);
        touch(UP, c[0], c[1] - 40);
        assertEquals(2, first.getScaleX(), 0.01);
        assertEquals(90, first.getRotation(), 0.01);
        // Touching the first sticker selects it and deselects the second.
        assertTrue(first.getBackground() != null);
        assertNull(second.getBackground());

        // A touch on the story off the stickers deselects them: on the frame, and on a photo slot.
        int[] story = new int[2];
        a.findViewById(R.id.editor_main_view).getLocationOnScreen(story);
        // A point 3 px inside the story's corner, which lies on the frame.
        touch(DOWN, story[0] + 3, story[1] + 3);
        touch(UP, story[0] + 3, story[1] + 3);
        assertNull(first.getBackground());
        c = centre(second);
        touch(DOWN, c[0], c[1]);
        touch(UP, c[0], c[1]);
        assertTrue(second.getBackground() != null);
        c = centre(slot(1));
        // A pan on a photo slot also deselects the sticker.
        touch(DOWN, c[0] - 30, c[1]);
        touch(MOVE, c[0] - 10, c[1]);
        touch(UP, c[0] - 10, c[1]);
        assertNull(second.getBackground());

        // With the connection gone, the category shows the downloaded sticker from its copy.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        categories.getChildAt(0).performClick();
        // The row of the copied sticker shows no download icon.
        assertEquals(View.GONE, list(R.id.editor_online_sticker_list).getChildAt(0).findViewById(R.id.ivDownload).getVisibility());
    }

    @Test
    public void saveWritesTheStoryAsAPngThatMyStoriesListsAndOpensTheShareScreenOnIt() throws Exception {
        open("travel_one", 2);
        fill(0, 0);
        a.findViewById(R.id.editor_btn_sticker).performClick();
        ((GridView) a.findViewById(R.id.editor_sticker_grid)).performItemClick(null, 1, 1);
        idle(50);
        View sticker = a.editor_sticker_layer.getChildAt(0);
        a.findViewById(R.id.editor_btn_save).performClick();
        // Save starts ShareActivity with isEdit true and the story as a content Uri.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isEdit", false));
        Uri uri = Uri.parse(share.getStringExtra("uriImage"));
        assertEquals("content", uri.getScheme());
        // Exactly one file is saved in the app's external files folder, and it has the Uri's last
        // path segment as its name.
        File[] saved = a.getExternalFilesDir("/").listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getName(), uri.getLastPathSegment());
        Bitmap story;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            story = BitmapFactory.decodeStream(in);
        }
        View main = a.findViewById(R.id.editor_main_view);
        float[] photo = centre(slot(0)), star = centre(sticker);
        int[] origin = new int[2];
        main.getLocationOnScreen(origin);
        // Points are made relative to editor_main_view's origin. The saved image should be red at
        // the photo's centre, #009688 at (1,1) and #1E88E5 at the sticker's centre.
        assertEquals(RED, story.getPixel((int) photo[0] - origin[0], (int) photo[1] - origin[1]));
        assertEquals(Color.parseColor("#009688"), story.getPixel(1, 1));
        assertEquals(Color.parseColor("#1E88E5"), story.getPixel((int) star[0] - origin[0], (int) star[1] - origin[1]));

        // A new home screen's My Stories lists the one saved story, and opening it passes the same
        // Uri on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_my_stories).performClick();
        idle(50);
        RecyclerView stories = home.findViewById(R.id.recycler);
        // Idles inside the wait so the list's loading work on the main looper can finish.
        Host.waitFor(() -> { idle(20); return stories.getChildCount() == 1; });
        stories.getChildAt(0).performClick();
        assertEquals(uri.toString(), shadowOf(home).getNextStartedActivity().getStringExtra("uriImage"));
    }
}
