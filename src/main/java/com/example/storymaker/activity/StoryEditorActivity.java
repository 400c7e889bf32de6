/*
 * Builds an editable story from a template: onCreate loads frame.png and the numbered masks, and
 * once the holder has a size, layoutStory turns each mask into a photo slot over its opaque area
 * in a story scaled to fit. Slot photos live in userSelectedImgBitmapList at the slot number,
 * which is also the slot view's child index and tag. Public methods such as AnimateSelectedPic,
 * BlurImageWith, dragPhoto and endPhotoDrag are entry points for other views and fragments, which
 * reach the editor through the static newPipActivity. One palette colours either the background or
 * the selected text, as isBackgroundColor says. Texts and stickers, bundled from assets or listed
 * by the server, sit in their own layer with one selected at a time. saveStory renders
 * editor_main_view to a PNG and opens ShareActivity.
 */
package com.example.storymaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.storymaker.R;
import com.example.storymaker.adapter.NewPipStickerAdapter;
import com.example.storymaker.adapter.RvColorsAdapter;
import com.example.storymaker.adapter.RvColorsMenuAdapter;
import com.example.storymaker.adapter.StickerAdapter;
import com.example.storymaker.adapter.StickerCategoryListAdapter;
import com.example.storymaker.custom.EditorMainView;
import com.example.storymaker.custom.MyTouchImageView;
import com.example.storymaker.fragment.GalleryAlbumFragment;
import com.example.storymaker.fragment.GalleryFragment;
import com.example.storymaker.listener.CustomItemClickListenerPIP;
import com.example.storymaker.model.MaskModel;
import com.example.storymaker.model.StickerItemParentModelMan;
import com.example.storymaker.model.StickerModelMan;
import com.example.storymaker.model.StickerResponseModel;
import com.example.storymaker.server.ResponseParser;
import com.example.storymaker.server.ServerManager;
import com.example.storymaker.sticker.StickerTouchListener;
import com.example.storymaker.support.Constants;
import com.example.storymaker.support.SupportedClass;
import com.example.storymaker.utils.FileUtils;
import com.example.storymaker.utils.ScreenUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * Story editor: the template's photo slots (one per mask) under its frame, a background, texts
 * and stickers; saves the story as a PNG and opens the share screen.
 */
public class StoryEditorActivity extends BaseActivity implements View.OnClickListener {
    // The running editor, used by the slots and the gallery fragments; null when none runs.
    public static StoryEditorActivity newPipActivity;
    // Shown by an empty slot.
    public static Bitmap bmpEmptyImg;
    // Bundled stickers per category: the files of assets images/sticker/s0, s1 ...
    public static int[] arrStickerTotalCount;
    // Colour groups of the background and text palettes.
    public static final ArrayList<String[]> colorGroups = new ArrayList<>(Arrays.asList(new String[][]{
            {"#FFFFFF", "#000000", "#9E9E9E", "#607D8B", "#795548"},
            {"#F44336", "#E91E63", "#FF5722", "#FF9800", "#FFC107"},
            {"#FFEB3B", "#CDDC39", "#8BC34A", "#4CAF50", "#009688"},
            {"#00BCD4", "#03A9F4", "#2196F3", "#3F51B5", "#673AB7"},
            {"#9C27B0", "#F8BBD0", "#FFE0B2", "#C8E6C9", "#B3E5FC"}}));

    /**
     * Holds one MyTouchImageView per mask; child index, tag and index in userSelectedImgBitmapList
     * are all the same slot number.
     */
    public RelativeLayout editor_cut_image_container;
    public View main_pop_menu;
    /**
     * Photo chosen for each slot, null for an empty one; sized to the mask count in onCreate and
     * swapped in place by endPhotoDrag.
     */
    public Bitmap[] userSelectedImgBitmapList;
    /**
     * Gallery fragment now shown in main_fragment_container, or null when the gallery is closed;
     * onBackPressed decides by it.
     */
    public Fragment currentFragment;

    EditorMainView editor_main_view;
    FrameLayout editor_story_holder;
    FrameLayout editor_sticker_layer;
    FrameLayout main_fragment_container;
    ImageView editor_background;
    RecyclerView editor_color_list;
    RecyclerView editor_online_sticker_list;
    GridView editor_sticker_grid;

    Bitmap frameBitmap;
    ArrayList<Bitmap> maskBitmaps = new ArrayList<>();
    /**
     * Null until the sticker panel is first opened; showStickerPanel uses that to load bundled and
     * online stickers only once.
     */
    ArrayList<StickerItemParentModelMan> onlineStickerList;
    int screenWidth;
    // True when the palette colours the background, false when it colours the selected text.
    boolean isBackgroundColor = true;
    /**
     * Slot the popup or gallery acts on; -1 until a slot has been chosen.
     */
    int selectedSlot = -1;
    /**
     * Bundled category shown in the grid, read by the grid's click handler to build the asset
     * path.
     */
    int stickerCategory = 0;
    View selectedSticker;
    /**
     * Drag state: the floating copy (null when no drag runs), the slot it came from, and the last
     * finger point in slot-container coordinates, which endPhotoDrag tests.
     */
    ImageView dragView;
    int dragSlot = -1;
    Point dragPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_story_editor);
        // Static so slot views and fragments can reach the editor; onDestroy clears it only if it
        // still points here.
        newPipActivity = this;
        bmpEmptyImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_place_holder);
        // Counted before the category bar below, which adds one button per counted folder.
        arrStickerTotalCount = countBundledStickers();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        editor_main_view = findViewById(R.id.editor_main_view);
        editor_story_holder = findViewById(R.id.editor_story_holder);
        editor_cut_image_container = findViewById(R.id.editor_cut_image_container);
        editor_sticker_layer = findViewById(R.id.editor_sticker_layer);
        main_fragment_container = findViewById(R.id.main_fragment_container);
        main_pop_menu = findViewById(R.id.main_pop_menu);
        editor_background = findViewById(R.id.editor_background);
        editor_color_list = findViewById(R.id.editor_color_list);
        editor_online_sticker_list = findViewById(R.id.editor_online_sticker_list);
        editor_sticker_grid = findViewById(R.id.editor_sticker_grid);

        // This activity handles every one of these clicks in onClick by view id.
        for (int id : new int[]{R.id.editor_btn_background, R.id.editor_btn_text, R.id.editor_btn_sticker,
                R.id.editor_btn_save, R.id.editor_bg_photo, R.id.editor_add_text, R.id.pop_change_photo,
                R.id.pop_remove_photo}) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.editor_color_group_list, R.id.editor_color_list, R.id.editor_online_category_list}) {
            ((RecyclerView) findViewById(id)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        ((RecyclerView) findViewById(R.id.editor_color_group_list)).setAdapter(new RvColorsMenuAdapter(this, colorGroups, true, screenWidth));
        // Online stickers show in five columns; bundled ones use editor_sticker_grid instead.
        editor_online_sticker_list.setLayoutManager(new GridLayoutManager(this, 5));
        for (int c = 0; c < arrStickerTotalCount.length; c++) {
            final int category = c;
            TextView button = new TextView(this);
            // Buttons are labelled from 1 while categories count from 0, so the first button opens
            // folder s0.
            button.setText(String.valueOf(c + 1));
            button.setPadding(30, 30, 30, 30);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBundledStickers(category);
                }
            });
            ((LinearLayout) findViewById(R.id.editor_sticker_category_bar)).addView(button);
        }
        editor_sticker_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assets are numbered from 1 per category: category 2, position 0 opens
                // images/sticker/s2/s2_1.png. An asset that fails to open adds nothing.
                try (InputStream in = getAssets().open("images/sticker/s" + stickerCategory + "/s" + stickerCategory + "_" + (position + 1) + ".png")) {
                    addSticker(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                }
            }
        });

        // Template folder: Documents/StoryMask/<zip without framezip/ and .zip>, holding frame.png
        // and mask_1.png ... mask_N.png.
        MaskModel maskModel = (MaskModel) getIntent().getSerializableExtra("selectedMaskModel");
        if (maskModel != null && maskModel.getZip() != null) {
            // A zip of framezip/summer.zip, for example, gives the folder summer.
            String folder = maskModel.getZip().replace(".zip", "").replace("framezip/", "");
            frameBitmap = SupportedClass.getCollageFileBitmap(this, folder, "frame.png");
            // Masks are read from mask_1.png upward until the first number that yields no bitmap,
            // so a gap ends the list: mask_1 and mask_3 alone give one slot.
            for (int i = 1; ; i++) {
                Bitmap mask = SupportedClass.getCollageFileBitmap(this, folder, "mask_" + i + ".png");
                if (mask == null) {
                    break;
                }
                maskBitmaps.add(mask);
            }
        }
        // Created before the frame check so it exists, with length 0 when no masks loaded.
        userSelectedImgBitmapList = new Bitmap[maskBitmaps.size()];
        // Without a frame nothing can be sized, so the editor closes before layoutStory is ever
        // posted.
        if (frameBitmap == null) {
            Toast.makeText(this, getString(R.string.txt_sorry_something_went_wrong), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.editor_frame)).setImageBitmap(frameBitmap);
        // The story size depends on the space the layout leaves, so the slots are placed after it.
        editor_story_holder.post(new Runnable() {
            @Override
            public void run() {
                layoutStory();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer editor may already have replaced the static reference; clearing it only when it
        // is this one keeps that newer reference.
        if (newPipActivity == this) {
            newPipActivity = null;
        }
        super.onDestroy();
    }

    // Fits the story, with frame.png's proportions, into the holder, and puts one slot over the
    // opaque part of each mask.
    void layoutStory() {
        // Uniform fit: a holder of 1080x1500 and a frame of 1080x1920 give scale min(1.0, 0.78125)
        // = 0.78125, so the story is 844x1500, centred.
        float scale = Math.min((float) editor_story_holder.getWidth() / frameBitmap.getWidth(), (float) editor_story_holder.getHeight() / frameBitmap.getHeight());
        int storyWidth = Math.round(frameBitmap.getWidth() * scale);
        int storyHeight = Math.round(frameBitmap.getHeight() * scale);
        editor_main_view.setLayoutParams(new FrameLayout.LayoutParams(storyWidth, storyHeight, Gravity.CENTER));
        // Cleared first so a repeat call does not stack a second set of slots.
        editor_cut_image_container.removeAllViews();
        for (int i = 0; i < maskBitmaps.size(); i++) {
            Bitmap mask = maskBitmaps.get(i);
            Rect box = opaqueBounds(mask);
            // Each mask is stretched over the whole story, so its own size sets the scale,
            // independent of the frame's.
            float scaleX = (float) storyWidth / mask.getWidth();
            float scaleY = (float) storyHeight / mask.getHeight();
            // Width and height come from rounding both edges and subtracting, so slots sharing an
            // edge meet exactly: with scaleX 0.7815, a box from x 100 to 500 gives leftMargin 78
            // and width 391 - 78 = 313.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    Math.round(box.right * scaleX) - Math.round(box.left * scaleX),
                    Math.round(box.bottom * scaleY) - Math.round(box.top * scaleY));
            params.leftMargin = Math.round(box.left * scaleX);
            params.topMargin = Math.round(box.top * scaleY);
            MyTouchImageView slot = new MyTouchImageView(this);
            slot.setTag(i);
            // The slot gets only the mask's cropped box, matching its own size after scaling.
            slot.setMaskBitmap(Bitmap.createBitmap(mask, box.left, box.top, box.width(), box.height()));
            // Slots start empty; a picture arrives later through AnimateSelectedPic.
            slot.setImageBitmap(null);
            editor_cut_image_container.addView(slot, params);
        }
    }

    // Bounding box of the pixels at least half opaque; the whole bitmap when there are none.
    static Rect opaqueBounds(Bitmap mask) {
        int width = mask.getWidth();
        // All pixels are read at once; a 1080x1920 mask needs an array of 2,073,600 ints.
        int[] pixels = new int[width * mask.getHeight()];
        mask.getPixels(pixels, 0, width, 0, 0, width, mask.getHeight());
        // Starts inverted (left at width, right at 0), which Rect treats as empty, so the first
        // union sets it to that pixel.
        Rect box = new Rect(width, mask.getHeight(), 0, 0);
        for (int i = 0; i < pixels.length; i++) {
            // The top 8 bits of an ARGB int are alpha, 0 to 255; 128 and above count. Index i maps
            // to x = i % width, y = i / width, so i = 2165 in a 1080-wide mask is pixel (5, 2).
            if ((pixels[i] >>> 24) >= 128) {
                box.union(i % width, i / width, i % width + 1, i / width + 1);
            }
        }
        // A fully transparent mask still gets a slot covering the whole mask.
        return box.isEmpty() ? new Rect(0, 0, width, mask.getHeight()) : box;
    }

    // Bundled stickers per category, for the folders s0, s1 ... up to the first missing or empty one.
    int[] countBundledStickers() {
        ArrayList<Integer> counts = new ArrayList<>();
        try {
            // Stops at the first folder that lists no files; an exception keeps the folders
            // counted so far.
            for (int c = 0; getAssets().list("images/sticker/s" + c).length > 0; c++) {
                counts.add(getAssets().list("images/sticker/s" + c).length);
            }
        } catch (Exception e) {
        }
        int[] result = new int[counts.size()];
        for (int c = 0; c < result.length; c++) {
            result[c] = counts.get(c);
        }
        return result;
    }

    // Decodes a picture, subsampled when its longer side is over 1600 pixels.
    Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; it consumes the stream, so the uri is opened
            // again for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            // Integer division keeps the factor at 1 until the longer side reaches 3200: a
            // 3000-pixel side decodes full size, while 4000x3000 gets 2 and decodes at 2000x1500.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, such as an unreadable uri, yields null, which each caller here checks.
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the toolbar, panel and slot popup buttons registered in onCreate.
        switch (v.getId()) {
            case R.id.editor_btn_background:
                showColorPanel(true);
                break;
            case R.id.editor_btn_text:
                showColorPanel(false);
                break;
            case R.id.editor_btn_sticker:
                showStickerPanel();
                break;
            case R.id.editor_btn_save:
                saveStory();
                break;
            case R.id.editor_bg_photo:
                openGallery(true);
                break;
            case R.id.editor_add_text:
                showAddTextDialog();
                break;
            case R.id.pop_change_photo:
                // Keeps the slot chosen by displayEditImgPopup and opens the photo gallery for it.
                selectPicFromGallery(selectedSlot);
                break;
            case R.id.pop_remove_photo:
                // Clears both the slot view and its array entry so saving and dragging treat the
                // slot as empty.
                main_pop_menu.setVisibility(View.GONE);
                ((MyTouchImageView) editor_cut_image_container.getChildAt(selectedSlot)).setImageBitmap(null);
                userSelectedImgBitmapList[selectedSlot] = null;
                break;
        }
    }

    public void selectPicFromGallery(int slot) {
        // Stored before the gallery opens, since AnimateSelectedPic later fills the slot named
        // here.
        selectedSlot = slot;
        openGallery(false);
    }

    void openGallery(boolean isFromBG) {
        main_pop_menu.setVisibility(View.GONE);
        // The background and slot pickers both start at the album list, told apart only by
        // isFromBG.
        showGalleryFragment(GalleryAlbumFragment.newInstance(isFromBG));
    }

    void showGalleryFragment(Fragment fragment) {
        // Remembered so onBackPressed and gallerySelectionDone know which fragment is open.
        currentFragment = fragment;
        main_fragment_container.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
    }

    // Closes the gallery.
    public void gallerySelectionDone() {
        if (currentFragment != null) {
            // commitAllowingStateLoss lets the gallery close even after the activity's state has
            // been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
        }
        main_fragment_container.setVisibility(View.GONE);
    }

    // With the gallery open, goes back one level: an album's photos back to the album list, the
    // album list closed. Otherwise leaves the editor.
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof GalleryFragment) {
            // Rebuilds the album list with the same isFromBG the photo grid had, so the picker
            // mode survives going back.
            showGalleryFragment(GalleryAlbumFragment.newInstance(((GalleryFragment) currentFragment).isFromBG()));
        } else if (currentFragment != null) {
            gallerySelectionDone();
        } else {
            super.onBackPressed();
        }
    }

    // Sets the picture in the selected slot, flies a copy of it from its gallery cell ({width,
    // height, x, y} on screen) to the slot, and closes the gallery.
    public void AnimateSelectedPic(Uri uri, int[] cell) {
        Bitmap bitmap = decodeUri(uri);
        // The picture is kept only for a valid selected slot; in every case the gallery closes
        // below.
        if (bitmap != null && selectedSlot >= 0 && selectedSlot < userSelectedImgBitmapList.length) {
            View slot = editor_cut_image_container.getChildAt(selectedSlot);
            userSelectedImgBitmapList[selectedSlot] = bitmap;
            ((MyTouchImageView) slot).setImageBitmap(bitmap);
            final RelativeLayout root = findViewById(R.id.editor_root);
            int[] rootLocation = new int[2];
            int[] slotLocation = new int[2];
            root.getLocationOnScreen(rootLocation);
            slot.getLocationOnScreen(slotLocation);
            final ImageView flying = new ImageView(this);
            flying.setImageBitmap(bitmap);
            flying.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Pivot at the top-left so scaling grows from the same corner that the x and y
            // animation moves.
            flying.setPivotX(0);
            flying.setPivotY(0);
            // The gallery cell's screen position made relative to editor_root, where the copy is
            // added.
            flying.setX(cell[2] - rootLocation[0]);
            flying.setY(cell[3] - rootLocation[1]);
            // Math.max(1, ...) keeps a zero-sized cell from dividing by zero in the scale below.
            root.addView(flying, new RelativeLayout.LayoutParams(Math.max(1, cell[0]), Math.max(1, cell[1])));
            // Moves to the slot's corner and scales to its size: a 300-wide cell flying to a
            // 600-wide slot ends at scaleX 2. The copy is removed when the 400 ms animation ends,
            // leaving the real slot picture in view.
            flying.animate().x(slotLocation[0] - rootLocation[0]).y(slotLocation[1] - rootLocation[1])
                    .scaleX((float) slot.getWidth() / Math.max(1, cell[0]))
                    .scaleY((float) slot.getHeight() / Math.max(1, cell[1]))
                    .setDuration(400).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            root.removeView(flying);
                        }
                    });
        }
        gallerySelectionDone();
    }

    // Sets a blurred copy of the picture (the uri's when bitmap is null) as the story background
    // and closes the gallery.
    public void BlurImageWith(Uri uri, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = decodeUri(uri);
        }
        if (bitmap != null) {
            // Blurs by resampling: shrunk to a sixteenth with filtering, then stretched back, so a
            // 1080x1920 picture passes through 67x120. Math.max(1, ...) keeps a picture under 16
            // pixels from reaching size 0.
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16), Math.max(1, bitmap.getHeight() / 16), true);
            // The bitmap is passed directly, so changeBackground does not decode the uri again.
            changeBackground(null, Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true), null);
        }
        gallerySelectionDone();
    }

    // Shows the popup of a filled slot at the touched point (in the slot's coordinates).
    public void displayEditImgPopup(View view, int slot, Point point) {
        selectedSlot = slot;
        main_pop_menu.setVisibility(View.VISIBLE);
        // Measured so its size is known for the clamping below even before it has been laid out.
        main_pop_menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Keeps the popup inside the story: with a story 844 wide and a popup 300 wide, a touch
        // landing at x 700 places it at 544.
        main_pop_menu.setX(Math.max(0, Math.min(view.getLeft() + point.x, editor_main_view.getWidth() - main_pop_menu.getMeasuredWidth())));
        main_pop_menu.setY(Math.max(0, Math.min(view.getTop() + point.y, editor_main_view.getHeight() - main_pop_menu.getMeasuredHeight())));
    }

    int slotIndexAt(Point point) {
        // Checks in child order, so where slots overlap the lowest index wins; -1 when no slot is
        // under the point.
        for (int i = 0; i < editor_cut_image_container.getChildCount(); i++) {
            if (ScreenUtils.isPointerUnderView(editor_cut_image_container.getChildAt(i), point)) {
                return i;
            }
        }
        return -1;
    }

    // Drag of a long-pressed photo: the first call lifts the photo of the slot under the finger
    // into a floating copy; every call moves the copy by dx, dy.
    public void dragPhoto(int dx, int dy, MotionEvent event) {
        int[] location = new int[2];
        editor_cut_image_container.getLocationOnScreen(location);
        // The raw screen position turned into slot-container coordinates, the space the slot
        // bounds use.
        dragPoint = new Point((int) event.getRawX() - location[0], (int) event.getRawY() - location[1]);
        if (dragView == null) {
            dragSlot = slotIndexAt(dragPoint);
            // No slot or an empty one: nothing is lifted and dragView stays null, so the next move
            // tries again.
            if (dragSlot < 0 || userSelectedImgBitmapList[dragSlot] == null) {
                return;
            }
            View slot = editor_cut_image_container.getChildAt(dragSlot);
            dragView = new ImageView(this);
            dragView.setImageBitmap(userSelectedImgBitmapList[dragSlot]);
            dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dragView.setAlpha(0.7f);
            // The copy starts exactly over the slot, then follows the finger through translation.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slot.getWidth(), slot.getHeight());
            params.leftMargin = slot.getLeft();
            params.topMargin = slot.getTop();
            editor_main_view.addView(dragView, params);
            // Invisible rather than gone, so the slot keeps its place in the layout while its copy
            // moves.
            slot.setVisibility(View.INVISIBLE);
        }
        // dx and dy are added to the running translation, so they are taken as the change since
        // the previous call.
        dragView.setTranslationX(dragView.getTranslationX() + dx);
        dragView.setTranslationY(dragView.getTranslationY() + dy);
    }

    // End of a touch: with a drag under way, swaps the two slots' photos when the finger is over
    // another slot, and puts the dragged slot back; otherwise does nothing.
    public void endPhotoDrag() {
        if (dragView == null) {
            return;
        }
        // Uses the point stored by the last dragPhoto call.
        int target = slotIndexAt(dragPoint);
        if (target >= 0 && target != dragSlot) {
            // Swaps even when the target is empty: the dragged slot then ends up empty.
            Bitmap bitmap = userSelectedImgBitmapList[target];
            userSelectedImgBitmapList[target] = userSelectedImgBitmapList[dragSlot];
            userSelectedImgBitmapList[dragSlot] = bitmap;
            ((MyTouchImageView) editor_cut_image_container.getChildAt(target)).setImageBitmap(userSelectedImgBitmapList[target]);
            ((MyTouchImageView) editor_cut_image_container.getChildAt(dragSlot)).setImageBitmap(bitmap);
        }
        // Restores visibility and resets all drag state so the next dragPhoto starts a fresh lift.
        editor_cut_image_container.getChildAt(dragSlot).setVisibility(View.VISIBLE);
        editor_main_view.removeView(dragView);
        dragView = null;
        dragSlot = -1;
    }

    void showColorPanel(boolean isBackground) {
        // Stored before the palette is built, since RvColorsAdapter is given this flag.
        isBackgroundColor = isBackground;
        findViewById(R.id.editor_sticker_panel).setVisibility(View.GONE);
        findViewById(R.id.editor_color_panel).setVisibility(View.VISIBLE);
        // Background mode offers a photo background; text mode offers adding text instead.
        findViewById(R.id.editor_bg_photo).setVisibility(isBackground ? View.VISIBLE : View.GONE);
        findViewById(R.id.editor_add_text).setVisibility(isBackground ? View.GONE : View.VISIBLE);
        // Always reopens on the first colour group.
        showColorDetailMenu(0);
    }

    // Shows the palette of one colour group, for the background or the text as the open tool says.
    public void showColorDetailMenu(int group) {
        // A new adapter per group; colorGroups holds five groups, so valid groups are 0 to 4.
        editor_color_list.setAdapter(new RvColorsAdapter(this, colorGroups.get(group), isBackgroundColor, screenWidth));
    }

    // Sets the picture as the background when a bitmap or uri is given, else the colour.
    public void changeBackground(String color, Bitmap bitmap, Uri uri) {
        // Precedence: bitmap, then the uri's decoded picture, then the colour. All three null, or
        // an undecodable uri with no colour, leaves the background as it was.
        if (bitmap == null && uri != null) {
            bitmap = decodeUri(uri);
        }
        if (bitmap != null) {
            editor_background.setImageBitmap(bitmap);
        } else if (color != null) {
            // The image is cleared so the colour set behind it shows.
            editor_background.setImageBitmap(null);
            editor_background.setBackgroundColor(Color.parseColor(color));
        }
    }

    public void changeTextEntityColor(String color) {
        // Only texts are TextViews; with a sticker or nothing selected the colour is ignored.
        if (selectedSticker instanceof TextView) {
            ((TextView) selectedSticker).setTextColor(Color.parseColor(color));
        }
    }

    void showAddTextDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_editor_text, null);
        final EditText editText = view.findViewById(R.id.editor_text_input);
        new AlertDialog.Builder(this)
                .setTitle(R.string.txt_add_text)
                .setView(view)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so input of only spaces adds nothing.
                        String text = editText.getText().toString().trim();
                        if (text.length() > 0) {
                            addText(text);
                        }
                    }
                })
                .setNegativeButton(R.string.txt_cancel, null)
                .show();
    }

    void addText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        // 28 sp follows the user's font size setting; the padding is in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setPadding(8, 8, 8, 8);
        // Centred in the sticker layer and sized to its text.
        addToStickerLayer(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    ImageView addSticker(Bitmap bitmap) {
        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(bitmap);
        // Square, a third of the story width: 844 gives 281 pixels. Returned so a caller can load
        // the picture into it later.
        int size = editor_main_view.getWidth() / 3;
        addToStickerLayer(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return sticker;
    }

    void addToStickerLayer(View view, FrameLayout.LayoutParams params) {
        // Each text and sticker is handled by its own StickerTouchListener.
        view.setOnTouchListener(new StickerTouchListener());
        editor_sticker_layer.addView(view, params);
        // A new item is selected at once, so palette colours apply to newly added text.
        selectSticker(view);
    }

    // Marks the sticker or text as the selected one (StickerTouchListener calls it on a touch).
    public void selectSticker(View view) {
        // Clears every highlight first so only one item shows as selected.
        disableStickerView();
        selectedSticker = view;
        view.setBackgroundResource(R.drawable.bg_sticker_selected);
    }

    // Deselects every sticker and text.
    public void disableStickerView() {
        for (int i = 0; i < editor_sticker_layer.getChildCount(); i++) {
            editor_sticker_layer.getChildAt(i).setBackground(null);
        }
        selectedSticker = null;
    }

    void showStickerPanel() {
        findViewById(R.id.editor_color_panel).setVisibility(View.GONE);
        findViewById(R.id.editor_sticker_panel).setVisibility(View.VISIBLE);
        // Runs once: later openings keep whatever grid or list was last shown.
        if (onlineStickerList == null) {
            // Bundled category 0 shows first when any exists; the online categories fill in when
            // the server answers.
            if (arrStickerTotalCount.length > 0) {
                showBundledStickers(0);
            }
            loadOnlineStickers();
        }
    }

    void showBundledStickers(int category) {
        stickerCategory = category;
        editor_online_sticker_list.setVisibility(View.GONE);
        editor_sticker_grid.setVisibility(View.VISIBLE);
        editor_sticker_grid.setAdapter(new NewPipStickerAdapter(this, category));
    }

    // Asks the server for the online sticker categories, listed by name after the bundled ones.
    void loadOnlineStickers() {
        // Created before the request so the adapter and the callback share one list.
        onlineStickerList = new ArrayList<>();
        final StickerCategoryListAdapter adapter = new StickerCategoryListAdapter(this, onlineStickerList, new CustomItemClickListenerPIP() {
            @Override
            public void onItemClick(View v, int position) {
                showOnlineStickers(onlineStickerList.get(position));
            }
        });
        ((RecyclerView) findViewById(R.id.editor_online_category_list)).setAdapter(adapter);
        ServerManager.getSticker(R.string.internet_connection_error_text, this, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                StickerResponseModel model = ResponseParser.getAllStickerList(response);
                // An unusable answer adds nothing; the list stays empty but non-null, so the panel
                // does not ask again.
                if (model == null || model.getData() == null || model.getData().getArrayListHashMap() == null) {
                    return;
                }
                // TreeMap orders the categories by name; each URL becomes one sticker item.
                for (Map.Entry<String, List<String>> entry : new TreeMap<>(model.getData().getArrayListHashMap()).entrySet()) {
                    List<StickerModelMan> childList = new ArrayList<>();
                    for (String url : entry.getValue()) {
                        StickerModelMan sticker = new StickerModelMan();
                        sticker.setStickerImage(url);
                        childList.add(sticker);
                    }
                    onlineStickerList.add(new StickerItemParentModelMan(entry.getKey(), childList));
                }
                adapter.notifyProgress(onlineStickerList);
            }
        });
    }

    void showOnlineStickers(StickerItemParentModelMan category) {
        editor_sticker_grid.setVisibility(View.GONE);
        editor_online_sticker_list.setVisibility(View.VISIBLE);
        final StickerAdapter adapter = new StickerAdapter(this, category.getChildList(), category.getParentText());
        adapter.setClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's own list is read so the position matches what it shows.
                addOnlineSticker(adapter.stickerList.get(position).getStickerImage());
            }
        });
        editor_online_sticker_list.setAdapter(adapter);
    }

    // Adds an online sticker from its downloaded copy (the path StickerAdapter writes), else from
    // its URL.
    void addOnlineSticker(String url) {
        // Local path: the Pictures folder, then app_folder_sticker, then the URL with the stbase
        // prefix removed.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                + getString(R.string.app_folder_sticker) + "/" + url.replace(getString(R.string.stbase), ""));
        if (file.exists()) {
            addSticker(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            // Adds an empty sticker at once; Glide fills it when the download finishes.
            Glide.with(this).load(url).into(addSticker(null));
        }
    }

    // Draws the story into a PNG in the folder My Stories reads, and opens the share screen.
    void saveStory() {
        // Deselecting and hiding the popup first keeps the selection frame and popup out of the
        // picture.
        disableStickerView();
        main_pop_menu.setVisibility(View.GONE);
        // Math.max(1, ...) avoids a zero-sized bitmap, which createBitmap rejects, when the view
        // has no size yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, editor_main_view.getWidth()), Math.max(1, editor_main_view.getHeight()), Bitmap.Config.ARGB_8888);
        editor_main_view.draw(new Canvas(bitmap));
        // Above Android 11 (R) the app's own external files folder is used; otherwise a folder
        // under DCIM.
        String folder = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? getExternalFilesDir("/").toString()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + getString(R.string.app_folder_new_pip);
        new File(folder).mkdirs();
        // Millisecond timestamp names give each save its own file.
        String path = folder + "/Story_" + System.currentTimeMillis() + ".png";
        // The share screen opens only after a successful write; otherwise a toast shows and the
        // editor stays open.
        if (Constants.saveBitmapObject(this, bitmap, path)) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("uriImage", FileUtils.getFileUri(this, path).toString());
            intent.putExtra("isEdit", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.txt_sorry_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
