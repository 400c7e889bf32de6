/*
 * Robolectric tests of helpers that work on their own: preferences, vector angles, the two list
 * adapters, the server JSON parser and zip extraction. Each test builds its input inline, from
 * JSON strings, a zip written to a temp folder or a throwaway Activity, and checks the results
 * directly. None of them needs the content server or the network. Robolectric's application
 * context backs the preferences and the gallery adapter.
 */
package com.example.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.example.storymaker.adapter.AdapterGalleryAlbum;
import com.example.storymaker.adapter.AllCategoryFrameAdapter;
import com.example.storymaker.model.AdbumModel;
import com.example.storymaker.model.MaskModel;
import com.example.storymaker.server.ResponseParser;
import com.example.storymaker.sticker.Vector2D;
import com.example.storymaker.support.SharedPreferencesHelper;
import com.example.storymaker.support.SupportedClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The public helpers work as written.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Robolectric gives each test a new application, so preferences start with no saved values.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesGiveTheDefaultUntilSetAndShareTheStoryClickEntry() {
        // Before anything is set, each getter returns the default it is passed: 7 for the counter
        // and true for the flag.
        assertEquals("", SharedPreferencesHelper.getString(context, "name"));
        assertTrue(SharedPreferencesHelper.getBoolean(context, "flag", true));
        assertEquals(7, SharedPreferencesHelper.getInt(context, SharedPreferencesHelper.PREF_COUNTER, 7));
        SharedPreferencesHelper.setString(context, "name", "story");
        SharedPreferencesHelper.setBoolean(context, "flag", false);
        SharedPreferencesHelper.setInt(context, SharedPreferencesHelper.PREF_STORY_CLICK, 3);
        assertEquals("story", SharedPreferencesHelper.getString(context, "name"));
        assertFalse(SharedPreferencesHelper.getBoolean(context, "flag", true));
        // The count is written under PREF_STORY_CLICK and read back under PREF_OPEN_PAGE_CLICK.
        // The test expects both keys to reach one stored entry, so changing either key's value
        // would split them.
        assertEquals(3, SharedPreferencesHelper.getInt(context, SharedPreferencesHelper.PREF_OPEN_PAGE_CLICK, 0));
    }

    @Test
    public void angleIsCounterclockwiseInDegreesAndNormalizesItsArguments() {
        // getAngle(a, b) is the counterclockwise turn from a to b, in degrees: (3,0) to (0,2) is
        // +90 and (0,1) to (1,0) is -90. It normalizes the vectors it is given in place, so
        // right.x reads 1 afterwards, which is why StickerTouchListener passes it copies.
        Vector2D right = new Vector2D(3, 0);
        assertEquals(90f, Vector2D.getAngle(right, new Vector2D(0, 2)), 0.001f);
        assertEquals(1f, right.x, 0.001f);
        assertEquals(-90f, Vector2D.getAngle(new Vector2D(0, 1), new Vector2D(1, 0)), 0.001f);
    }

    @Test
    public void categoryFrameAdapterBindsOnlyTemplatesAndLocksFeaturedOnes() throws Exception {
        // A bare Activity is enough to inflate the adapter's rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The null at position 1 gets row type 2, while a template gets type 1.
        List<MaskModel> masks = new ArrayList<>(Arrays.asList(mask(0), null, mask(1)));
        final int[] clicked = {-1};
        AllCategoryFrameAdapter adapter = new AllCategoryFrameAdapter(activity, masks, position -> clicked[0] = position);
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The same holder is bound to a featured mask and then to a plain one, so binding must set
        // the lock's visibility in both directions.
        RecyclerView.ViewHolder featured = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(featured, 2);
        assertEquals(View.VISIBLE, featured.itemView.findViewById(R.id.iv_lock).getVisibility());
        adapter.onBindViewHolder(featured, 0);
        assertEquals(View.GONE, featured.itemView.findViewById(R.id.iv_lock).getVisibility());
        // replaceMaskList changes the very list the adapter was built with, so the caller's list
        // shrinks from 3 to 1. addToMaskList then appends to it, giving 2 items.
        adapter.replaceMaskList(Arrays.asList(mask(1)));
        assertEquals(1, masks.size());
        adapter.addToMaskList(Arrays.asList(mask(0)));
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void galleryAlbumAdapterToleratesNoListAndShowsTitleAndCount() {
        // A null list is accepted: the count is 0 and getAlbumItem returns null instead of
        // throwing.
        AdapterGalleryAlbum adapter = new AdapterGalleryAlbum(context, null);
        assertEquals(0, adapter.getCount());
        assertNull(adapter.getAlbumItem(0));
        // The fourth argument is the title and the fifth the photo count, which the row shows in
        // parentheses.
        adapter.setAlbumList(Arrays.asList(new AdbumModel(0, null, 0, "Camera", 4)));
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Camera", ((android.widget.TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("(4)", ((android.widget.TextView) row.findViewById(R.id.item_count)).getText().toString());
        // Index 1 is past the single album and again gives null.
        assertNull(adapter.getAlbumItem(1));
    }

    @Test
    public void parserReadsTheServersAnswersAndNullOnMissingData() throws Exception {
        // A category answer: the envelope's status and message, plus a data array that Gson maps
        // to CategoryListModel.
        JSONObject categories = new JSONObject("{\"status\":\"1\",\"message\":\"ok\",\"data\":[{\"id\":2,\"category_name\":\"Travel\"}]}");
        assertEquals(ResponseParser.SUCCESS, ResponseParser.parseResult(ResponseParser.parseResponseModel(categories).getStatus()));
        assertEquals("Travel", ResponseParser.getCategoryList(categories).get(0).getCategory_name());
        // Status "1" maps to SUCCESS and "0" to FAILURE.
        assertEquals(ResponseParser.FAILURE, ResponseParser.parseResult("0"));
        // With no data field the category list is null, not empty.
        assertNull(ResponseParser.getCategoryList(new JSONObject("{\"status\":\"0\"}")));
        // is_feature reaches isFeature through the model's SerializedName mapping.
        JSONObject masks = new JSONObject("{\"data\":[{\"id\":5,\"thubnail\":\"thumbs/a.png\",\"zip\":\"framezip/a.zip\",\"is_feature\":1}]}");
        assertEquals(1, ResponseParser.getMaskModelList(masks).get(0).getIsFeature());
        assertEquals("framezip/a.zip", ResponseParser.getMaskModel(masks, 0).getZip());
        // An index past the end of the array gives null.
        assertNull(ResponseParser.getMaskModel(masks, 3));
        // Sticker data is a map from each folder name to the list of its image URLs.
        JSONObject stickers = new JSONObject("{\"status\":\"1\",\"data\":{\"arrayListHashMap\":{\"stars\":[\"u1\",\"u2\"]}}}");
        assertEquals(Arrays.asList("u1", "u2"), ResponseParser.getAllStickerList(stickers).getData().getArrayListHashMap().get("stars"));
    }

    @Test
    public void unzipExtractsIntoTheFolderSkipsEscapingEntriesAndKeepsTheZip() throws Exception {
        // The zip sits in dir and extraction goes into dir/out. An entry "../evil.txt" would
        // resolve to dir/evil.txt, and the test checks that it is not written there.
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry's content is its own name, so an extracted file can be checked by reading
            // it back.
            for (String name : new String[]{"t/frame.png", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File dest = new File(dir, "out");
        dest.mkdirs();
        SupportedClass.unzipAndDeleteZip(zip, dest);
        assertEquals("t/frame.png", new String(Files.readAllBytes(new File(dest, "t/frame.png").toPath())));
        assertFalse(new File(dir, "evil.txt").exists());
        // The zip file is expected to still exist after extraction.
        assertTrue(zip.exists());
    }

    /**
     * MaskModel has no setters, so the helper builds one by parsing a one-item data array. The
     * featured argument, 0 or 1, becomes is_feature.
     */
    private static MaskModel mask(int featured) throws Exception {
        return ResponseParser.getMaskModel(new JSONObject("{\"data\":[{\"id\":1,\"thubnail\":\"t.png\",\"zip\":\"framezip/t.zip\",\"is_feature\":" + featured + "}]}"), 0);
    }
}
