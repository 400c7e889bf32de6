/*
 * Drives the share screen under Robolectric with a real PNG saved to the app's external files
 * root, then checks what the screen does through the intents it starts and the dialogs and views
 * it leaves behind. Each test builds the screen with open, which passes the story's URI string and
 * the isEdit flag. openWithAds first points the firebase.data system property at a temporary JSON
 * file, so the screen reads those ad settings. saveStory must run before every test because it
 * derives story. restoreHandler undoes the two pieces of JVM-wide state a test can change: the
 * default uncaught-exception handler and that property.
 */
package com.example.storymaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.storymaker.Host;
import com.example.storymaker.R;
import com.example.storymaker.support.Constants;
import com.example.storymaker.support.SharedPreferencesHelper;
import com.example.storymaker.utils.FileUtils;
import com.example.storymaker.utils.MyExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The share screen (targets, preview, home, back), its ads, the rate dialog and the crash handler
 * it installs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Robolectric's application, used as the context for files, package-manager shadows,
     * preferences and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the default handler that existed before the test, so restoreHandler can put it back
     * after the activity installs its own.
     */
    private Thread.UncaughtExceptionHandler savedHandler;
    /**
     * Content URI of the PNG written in saveStory; assertShared expects every share intent to
     * carry exactly this value as EXTRA_STREAM.
     */
    private Uri story;

    @Before
    public void saveStory() throws Exception {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared so that a MyExceptionHandler found later can only have come from the activity
        // opened in this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The "/" argument resolves to the root of the app's external files directory, which is
        // also where HomeTest saves the stories it lists.
        File file = new File(app.getExternalFilesDir("/"), "story.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real encoded 8x8 PNG rather than an empty file, so the preview ImageView has an
            // image it can decode into a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.freshStorage();
        // The screen receives this value only as the string extra uriImage, and assertShared
        // compares the URIs it sends back with equals, so both must start from the same URI.
        story = FileUtils.getFileUri(app, file.getPath());
    }

    @After
    public void restoreHandler() {
        // onCreate replaces the JVM-wide handler; keep it from outliving the test.
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        // openWithAds sets this property; clearing it keeps later tests from reading this test's
        // ad settings.
        System.clearProperty("firebase.data");
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity has laid out its
     * views and shown any dialog its startup opens.
     */
    private ShareActivity open(boolean isEdit) {
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("uriImage", story.toString()).putExtra("isEdit", isEdit);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** The share screen with these Firebase ad settings, once they have answered. */
    private ShareActivity openWithAds(String ads) throws Exception {
        // The ads argument is spliced in as raw JSON text: "\"share_banner\":\"mob:unit\"" becomes
        // {"ads":{"share_banner":"mob:unit"}}, and an empty argument becomes {"ads":{}}.
        File json = File.createTempFile("firebase", ".json");
        json.deleteOnExit();
        Files.write(json.toPath(), ("{\"ads\":{" + ads + "}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.data", json.getPath());
        ShareActivity a = open(false);
        // Lets the asynchronous settings fetch and the ad callbacks run before the caller inspects
        // the waiting dialog and the banner container.
        Host.idleFor(100);
        return a;
    }

    /**
     * Returns null when the click started nothing; findViewHolderForAdapterPosition yields null
     * for rows that aren't laid out, so this needs all five targets bound after setup().
     */
    private static Intent tap(ShareActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerViewShare);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private void install(String pkg, String cls, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName c = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, and a filter without it doesn't
        // match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    private void assertShared(Intent sent, String pkg, String cls) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // A null cls means the intent is expected to be scoped to a package, not aimed at one
        // component.
        if (cls == null) {
            assertEquals(pkg, sent.getPackage());
        } else {
            assertEquals(new ComponentName(pkg, cls), sent.getComponent());
        }
        assertEquals(story, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read-grant flag is what lets another app open a content URI owned by this app.
        assertTrue(pkg, (sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static boolean isMain(Intent i) {
        // Null-safe so it can take the result of getNextStartedActivity directly, but it still
        // needs an explicit component, because getComponent is null for an implicit intent.
        return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
    }

    @Test
    public void previewAndEveryShareTargetWithItsAppPresentOrAbsent() throws Exception {
        ShareActivity a = open(false);
        ImageView preview = a.findViewById(R.id.iv_create);
        // The preview loads asynchronously, so the rows are tapped only after the image has a
        // drawable.
        Host.waitFor(() -> preview.getDrawable() != null);

        // No app installed: web fallbacks and toasts, as on a device.
        Intent fb = tap(a, 0);
        // With no apps installed, row 0 falls back to ACTION_VIEW of a web share address whose
        // text begins "Made", and row 3 does the same.
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertTrue(fb.getDataString(), fb.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=Made"));
        // Row 1 has no web fallback: the tap starts nothing and only shows a toast.
        assertNull(tap(a, 1));
        assertEquals(a.getString(R.string.err_whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        Intent tw = tap(a, 3);
        assertEquals(Intent.ACTION_VIEW, tw.getAction());
        assertTrue(tw.getDataString(), tw.getDataString().startsWith("https://twitter.com/intent/tweet?text=Made"));
        // As on a device, an intent no app answers throws (Instagram's is implicit, in a package).
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; the screen must catch it and show a toast, and nothing is
        // recorded as started.
        assertNull(tap(a, 2));
        assertEquals(a.getString(R.string.err_instagram_not_installed), ShadowToast.getTextOfLatestToast());
        install("com.instagram.android", "com.instagram.share.ShareHandlerActivity", "image/*");
        assertShared(tap(a, 2), "com.instagram.android", null);
        // Restores the default, so later taps are recorded whether or not they resolve.
        shadowOf(app).checkActivities(false);

        // Installing the apps switches rows 0, 1 and 3 from their fallbacks to explicit
        // ACTION_SEND intents aimed at these components.
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler", "*/*");
        install("com.whatsapp", "com.whatsapp.ContactPicker", "*/*");
        install("com.twitter.android", "com.twitter.android.PostActivity", "text/plain");
        assertShared(tap(a, 0), "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        assertShared(tap(a, 1), "com.whatsapp", "com.whatsapp.ContactPicker");
        assertShared(tap(a, 3), "com.twitter.android", "com.twitter.android.PostActivity");

        // Row 4 wraps a generic ACTION_SEND in the system chooser, so the stream is read from the
        // inner EXTRA_INTENT.
        Intent chooser = tap(a, 4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(story, inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeClearsToMainAndBackGoesToMainOnlyFromTheEditor() {
        ShareActivity a = open(false);
        a.findViewById(R.id.ivHome).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(isMain(home));
        // The flags are compared after masking, so other flags set on the intent don't fail the
        // check.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, home.getFlags() & flags);
        // When the screen was not opened from the editor, back only finishes it and starts
        // nothing.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // When it was opened from the editor, back also starts MainActivity before finishing.
        ShareActivity e = open(true);
        e.findViewById(R.id.iv_back).performClick();
        assertTrue(isMain(shadowOf(e).getNextStartedActivity()));
        assertTrue(e.isFinishing());
    }

    @Test
    public void eachAdNetworkClosesTheWaitingDialogAndAddsOneBanner() throws Exception {
        // Index n pairs a network prefix with the banner class expected for it, so nets and
        // banners must keep the same length and order.
        String[] nets = {"mob", "applovin", "fb"};
        Class<?>[] banners = {com.google.android.gms.ads.AdView.class,
                com.applovin.mediation.ads.MaxAdView.class, com.facebook.ads.AdView.class};
        for (int n = 0; n < nets.length; n++) {
            // One network serves both the interstitial and the banner, with values of the form
            // network:unit, for example "applovin:unit".
            ShareActivity a = openWithAds("\"share_interstitial\":\"" + nets[n] + ":unit\",\"share_banner\":\"" + nets[n] + ":unit\"");
            // adsdialog is the waiting dialog shown while ads load; it must be dismissed once the
            // network has answered.
            assertFalse(nets[n], a.adsdialog.isShowing());
            ViewGroup container = a.findViewById(R.id.adsmultyViews);
            // Exactly one child shows the banner was added once, not once for each callback.
            assertEquals(nets[n], 1, container.getChildCount());
            assertSame(nets[n], banners[n], container.getChildAt(0).getClass());
        }
    }

    @Test
    public void settingsThatLoadNoAdCloseTheWaitingDialogAndAScreenLeftFirstLoadsNone() throws Exception {
        // Empty, no value, no network, an unknown one, and no setting at all.
        String[] settings = {"\"share_interstitial\":\"\",\"share_banner\":null", "\"share_interstitial\":null",
                "\"share_interstitial\":\"mob\"", "\"share_interstitial\":\"other:unit\"", ""};
        // Each setting must close the waiting dialog and leave the container empty: an empty or
        // null value, "mob" with no unit after a colon, an unknown prefix, and an empty ads
        // object.
        for (String ads : settings) {
            ShareActivity a = openWithAds(ads);
            assertFalse(ads, a.adsdialog.isShowing());
            assertEquals(ads, 0, ((ViewGroup) a.findViewById(R.id.adsmultyViews)).getChildCount());
        }

        System.clearProperty("firebase.data");
        // With no property set, this controller is only created, never resumed, and then destroyed
        // before the idle period; the container must stay empty even though work started in
        // onCreate may finish after destroy.
        ActivityController<ShareActivity> left = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("uriImage", story.toString())).create();
        ViewGroup container = left.get().findViewById(R.id.adsmultyViews);
        left.destroy();
        Host.idleFor(100);
        assertEquals(0, container.getChildCount());
    }

    /**
     * The smile_rating view tells the rate dialog apart from adsdialog, which is the latest dialog
     * whenever no rate dialog is shown.
     */
    private static Dialog rateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.smile_rating));
        return d;
    }

    /**
     * Children of the rating view are the faces in order, indexed 0 to 4 by the loop below.
     */
    private static void face(Dialog d, int smiley) {
        ((ViewGroup) d.findViewById(R.id.smile_rating)).getChildAt(smiley).performClick();
    }

    @Test
    public void rateDialogFromTheEditorRatesOrMailsFeedbackOrCloses() {
        ShareActivity a = open(true);
        Dialog d = rateDialog();
        View rate = d.findViewById(R.id.btn_rate_us);
        View mail = d.findViewById(R.id.btn_send_feedback);
        // Faces 3 and 4 show the rate button and faces 0 to 2 show the feedback button: face 3
        // gives rate visible and mail hidden. Counting down also checks that each face hides the
        // other button again.
        for (int f = 4; f >= 0; f--) {
            face(d, f);
            assertEquals(View.VISIBLE, d.findViewById(R.id.round_rect).getVisibility());
            assertEquals("face " + f, f >= 3, rate.getVisibility() == View.VISIBLE);
            assertEquals("face " + f, f < 3, mail.getVisibility() == View.VISIBLE);
        }
        // Feedback closes the dialog and opens a chooser around an email to the mainEmail string,
        // with device details such as brand and SDK in the body.
        mail.performClick();
        assertFalse(d.isShowing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{a.getString(R.string.mainEmail)}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = feedback.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Brand:") && text.contains("SDK:"));

        // The dialog shows again because mailing feedback didn't set IS_RATED.
        open(true);
        d = rateDialog();
        d.findViewById(R.id.iv_close).performClick();
        assertFalse(d.isShowing());

        // Rating opens this package's store page and records IS_RATED, so the next screen opened
        // from the editor skips the dialog.
        ShareActivity r = open(true);
        d = rateDialog();
        face(d, 3);
        d.findViewById(R.id.btn_rate_us).performClick();
        assertFalse(d.isShowing());
        Intent store = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(SharedPreferencesHelper.getBoolean(app, Constants.IS_RATED, false));

        // Rated already, or not from the editor: only the ads dialog is shown.
        ShareActivity again = open(true);
        assertSame(again.adsdialog, ShadowDialog.getLatestDialog());
        // Reset so the last case shows the dialog is skipped because isEdit is false, not because
        // of an earlier rating.
        SharedPreferencesHelper.setBoolean(app, Constants.IS_RATED, false);
        ShareActivity viewed = open(false);
        assertSame(viewed.adsdialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void crashHandlerRestartsAtMainAndKillsTheProcess() {
        // onCreate installs the handler; saveStory cleared the previous one, so finding
        // MyExceptionHandler here ties it to this activity.
        ShareActivity a = open(false);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(String.valueOf(handler), handler instanceof MyExceptionHandler);
        // Calling the handler directly simulates a crash without throwing through the test.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertTrue(isMain(restart));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
