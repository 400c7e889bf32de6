/*
 * Shows the image whose Uri arrives in the "uriImage" extra, with a five-icon grid that sends it
 * to a chosen app, and loads ads whose network and unit id come from remote Firebase values.
 * onCreate opens a waiting dialog and subscribes to two values, each read as "network:unitId". The
 * interstitial value picks one of three ad loaders, and each closes the dialog when it loads or
 * fails. The banner value builds a banner view inside R.id.adsmultyViews. Each share method asks
 * PackageManager for activities that accept a send intent and targets one match by name, falling
 * back to a toast or a web intent. After an edit, a rating dialog appears until the user taps its
 * rate button.
 */
package com.example.storymaker.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.example.storymaker.R;
import com.example.storymaker.adapter.ShareAdapter;
import com.example.storymaker.adsimp;
import com.example.storymaker.listener.MainItemClickListener;
import com.example.storymaker.support.Constants;
import com.example.storymaker.support.SharedPreferencesHelper;
import com.example.storymaker.support.SupportedClass;
import com.example.storymaker.utils.MyExceptionHandler;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.hsalf.smilerating.SmileRating;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class ShareActivity extends BaseActivity {

    ImageView iv_back, mIvCreate, ivHome;
    RecyclerView mRecyclerViewShare;
    /**
     * Parsed once in init and read by every share method; they check it for null and switch to a
     * text-only intent type when it is missing.
     */
    Uri mImgUri;
    /**
     * Created in adsdialog() during onCreate; the interstitial callbacks and the Firebase listener
     * call dismiss() on it, so it must exist before any of them runs.
     */
    Dialog adsdialog;
    com.google.android.gms.ads.interstitial.InterstitialAd mMobInterstitialAd;
    RelativeLayout adContainerView;
    com.google.android.gms.ads.AdView mMobBannerView;
    InterstitialAd mMetaInterstitialAd;
    AdView adView;
    private MaxInterstitialAd mMaxInterstitialAd;
    /**
     * Written from the second part of the remote value just before MobStoryAds, MaxStoryAds or
     * MetaStoryAds runs, and each of those reads it, so calling a loader directly first would pass
     * a null unit id.
     */
    String mInterstitialUnitId;
    String mBannerUnitId;
    /**
     * Held so onDestroy can detach the same listener objects that LoadStoryAds and
     * BannertyporamaAds attached.
     */
    Firebase mStoryReference, mBannerReference;
    ValueEventListener mStoryListener, mBannerListener;


    /**
     * The order must match performOptionClick: 0 shareOnFacebookApp, 1 shareOnWhatsApp, 2
     * shareOnInstagramApp, 3 shareOnTwitterApp, 4 shareOnOthersApp. Reordering one without the
     * other pairs icons with the wrong action.
     */
    int[] shareOptionIcon =
            {
                    R.drawable.ic_social_facebook,
                    R.drawable.ic_social_whatsapp,
                    R.drawable.ic_social_instagram,
                    R.drawable.ic_social_twitter,
                    R.drawable.ic_social_more};

    /**
     * The view is set first so that getLayoutParams returns the params the dialog window gave it.
     * The width is then set to the full screen width in pixels and the window is anchored to the
     * bottom. rateDialog passes false, so only the dialog's own buttons or back can close it.
     */
    public static void dialogSet(Context context, Dialog dialog, View view, boolean cancelOnTouchOutside) {
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.getWindow().setWindowAnimations(R.string.mtrl_picker_text_input_day_abbr);
        dialog.show();
    }

    /**
     * Total device RAM in decimal megabytes: bytes are divided by 1,000,000 and truncated, so
     * 3,895,400,000 bytes gives 3895. feedbackMail writes this number into the mail body.
     */
    public static int memoryC(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return (int) (memoryInfo.totalMem / 1000000);
    }

    /**
     * Hands the url to whichever browsable activity handles VIEW. NEW_TASK lets the start work
     * from any Context, not only an Activity.
     */
    public static void ratea(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both cancel options are off, so back and outside taps cannot close this dialog. Only a
     * dismiss() call from the ad code or the remote-value listener removes it.
     */
    public void adsdialog() {
        adsdialog = new Dialog(this);
        adsdialog.setContentView(R.layout.adsdialog);
        adsdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adsdialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        adsdialog.setCancelable(false);
        adsdialog.setCanceledOnTouchOutside(false);
        adsdialog.show();
    }

    /**
     * Loads a MAX interstitial for mInterstitialUnitId and shows it as soon as it loads. Load
     * success and load failure both close the waiting dialog; the other events do nothing.
     */
    public void MaxStoryAds() {
        mMaxInterstitialAd = new MaxInterstitialAd(mInterstitialUnitId, this);
        MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // The dialog closes before showAd, so it is already gone when the full-screen ad
                // ends.
                adsdialog.dismiss();
                mMaxInterstitialAd.showAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                adsdialog.dismiss();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        };
        mMaxInterstitialAd.setListener(listener);
        mMaxInterstitialAd.loadAd();
    }

    /**
     * The test-device list is set globally through MobileAds.setRequestConfiguration before the
     * load. The load uses the application context, but the loaded ad is shown on this activity, so
     * show() needs ShareActivity.this.
     */
    public void MobStoryAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        List<String> testDeviceIds = Arrays.asList("1ABB333B1D367A754D4BB17B8CBC845F");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        com.google.android.gms.ads.interstitial.InterstitialAd.load(getApplicationContext(), mInterstitialUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAds) {
                // The ad is kept in a field before showing. Its full-screen callbacks are empty,
                // so dismissal or a failure to show changes nothing on this screen.
                mMobInterstitialAd = interstitialAds;
                mMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
                // Same order as the other loaders: close the waiting dialog, then show.
                adsdialog.dismiss();
                mMobInterstitialAd.show(ShareActivity.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adsdialog.dismiss();
            }
        });
    }

    /**
     * The listener travels inside the load config rather than through a setter. Only onAdLoaded
     * shows the ad; onError and onAdLoaded both close the dialog.
     */
    public void MetaStoryAds() {
        mMetaInterstitialAd = new InterstitialAd(this, mInterstitialUnitId);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                adsdialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adsdialog.dismiss();
                mMetaInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        mMetaInterstitialAd.loadAd(mMetaInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    public void LoadStoryAds() {
        mStoryReference = new Firebase(adsimp.ShareActivityInterstitial);
        // This is a persistent listener, not a single read, so every later change to the stored
        // value runs onDataChange again and starts a new interstitial load, until onDestroy
        // removes it.
        mStoryListener = mStoryReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With a String class, the snapshot is null when nothing is stored at the path,
                // which the check below handles.
                String value = dataSnapshot.getValue(String.class);
                // No value or an empty string means no interstitial is configured, so none is
                // loaded and the waiting dialog closes.
                if (value != null && !value.isEmpty()) {
                    // stored value has the form "network:adUnitId"
                    String[] parts = value.split("\\:");
                    // Example: "mob:abc" splits into ["mob", "abc"] and loads unit "abc". "x:y:z"
                    // uses only "y". A value with no colon gives a single part and goes to the
                    // else branch.
                    if (parts.length > 1) {
                        mInterstitialUnitId = parts[1];
                        // Only "mob", "applovin" and "fb" start a load. Any other prefix falls to
                        // default, which closes the dialog opened in onCreate.
                        switch (parts[0]) {
                            default:
                                adsdialog.dismiss();
                                break;
                            case "mob":
                                MobStoryAds();
                                break;
                            case "applovin":
                                MaxStoryAds();
                                break;
                            case "fb":
                                MetaStoryAds();
                                break;
                        }
                    } else {
                        adsdialog.dismiss();
                    }

                } else {
                    adsdialog.dismiss();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // Without the setting no interstitial loads, so the waiting dialog closes.
                adsdialog.dismiss();
            }
        });
    }

    /**
     * Listens on the path in adsimp.Banner and, for each delivered value, builds a banner for the
     * network named before the colon. It adds the banner to R.id.adsmultyViews and starts its
     * load. Unknown prefixes and values without a colon add nothing, and a cancelled read is
     * ignored.
     */
    public void BannertyporamaAds() {
        mBannerReference = new Firebase(adsimp.Banner);
        mBannerListener = mBannerReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                // Unlike the interstitial path, the value is split without an empty check; no
                // value or an empty string gives one part and nothing is added.
                String[] parts = String.valueOf(value).split("\\:");
                if (parts.length > 1) {
                    mBannerUnitId = parts[1];
                    switch (parts[0]) {
                        default:
                            break;
                        case "mob":
                            // The unit id is set and the view is added before BannerLoad, which
                            // sets the adaptive size and then requests the ad.
                            adContainerView = findViewById(R.id.adsmultyViews);
                            mMobBannerView = new com.google.android.gms.ads.AdView(getApplicationContext());
                            mMobBannerView.setAdUnitId(mBannerUnitId);
                            adContainerView.addView(mMobBannerView);
                            BannerLoad();
                            mMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {

                                }
                            });
                            break;
                        case "applovin":
                            MaxAdView maxAdView = new MaxAdView(mBannerUnitId, ShareActivity.this);
                            adContainerView = findViewById(R.id.adsmultyViews);
                            // RelativeLayout params are in pixels, so this banner fills the
                            // container's width at a fixed 90 pixels high, whatever the screen
                            // density.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    90);
                            maxAdView.setLayoutParams(layoutParams);
                            adContainerView.addView(maxAdView);
                            maxAdView.setListener(new MaxAdViewAdListener() {
                                @Override
                                public void onAdExpanded(MaxAd ad) {
                                }

                                @Override
                                public void onAdCollapsed(MaxAd ad) {
                                }

                                @Override
                                public void onAdLoaded(MaxAd ad) {
                                }

                                @Override
                                public void onAdDisplayed(MaxAd ad) {
                                }

                                @Override
                                public void onAdHidden(MaxAd ad) {
                                }

                                @Override
                                public void onAdClicked(MaxAd ad) {
                                }

                                @Override
                                public void onAdLoadFailed(String adUnitId, MaxError error) {
                                }

                                @Override
                                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                }
                            });
                            maxAdView.loadAd();
                            break;
                        case "fb":
                            // This banner uses the SDK's fixed 50-high size instead of the
                            // adaptive size used in the "mob" branch.
                            adView = new AdView(ShareActivity.this, mBannerUnitId, AdSize.BANNER_HEIGHT_50);
                            RelativeLayout adContainer = findViewById(R.id.adsmultyViews);
                            adContainer.addView(adView);
                            AdListener adListener = new AdListener() {
                                @Override
                                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            };
                            // As with the interstitial, the listener is attached through the load
                            // config passed to loadAd.
                            com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
                            adView.loadAd(loadAdConfig);
                            break;
                    }

                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * The size is worked out and set on mMobBannerView before loadAd. This must run only after the
     * "mob" branch has created that view, or the field is still null.
     */
    private void BannerLoad() {
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.AdSize BannerAdSize = BannerGetSize();
        mMobBannerView.setAdSize(BannerAdSize);
        mMobBannerView.loadAd(adRequest);
    }

    /**
     * Turns the screen width from pixels into dp for the adaptive size request. Example: 1080 px
     * at density 2.75 gives 392.7, cast to 392 dp. The returned size is an anchored adaptive
     * banner for the current orientation.
     */
    private com.google.android.gms.ads.AdSize BannerGetSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place first, because init, the click handlers and the banner
        // branches look up views by id.
        setMyContentView(R.layout.activity_share);
        LoadStoryAds();
        adsdialog();
        BannertyporamaAds();

        // This is a static setting, so it replaces the default uncaught-exception handler for
        // every thread in the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        init();
        findViewById(R.id.ivHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The listener above was attached through a separate lookup; this field only keeps a
        // reference to the same view.
        iv_back = findViewById(R.id.iv_back);
        // The dialog appears only when the screen was opened with "isEdit" set to true and
        // IS_RATED is still false. ratingBtnClick sets that flag, so one tap on the rate button
        // stops the dialog on later visits.
        if (getIntent().getBooleanExtra("isEdit", false) && !SharedPreferencesHelper.getBoolean(this, Constants.IS_RATED, false)) {
            rateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that is gone loads no more ads.
        mStoryReference.removeEventListener(mStoryListener);
        mBannerReference.removeEventListener(mBannerListener);
        super.onDestroy();
    }

    /**
     * Smiley rating: 3-4 offers "Rate us", 0-2 "Send feedback".
     */
    public void rateDialog() {
        // One Dialog instance goes to each button listener, which close it, and to dialogSet,
        // which fills and shows it.
        Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        TextView btn_rate_us = view.findViewById(R.id.btn_rate_us);
        TextView btn_send_feedback = view.findViewById(R.id.btn_send_feedback);
        SmileRating smileRating = view.findViewById(R.id.smile_rating);
        smileRating.setOnSmileySelectionListener(new setRatingListening(view.findViewById(R.id.round_rect), btn_rate_us, btn_send_feedback));
        btn_rate_us.setOnClickListener(new ratingBtnClick(this, dialog));
        btn_send_feedback.setOnClickListener(new feedbackBtnCLick(this, dialog));
        view.findViewById(R.id.iv_close).setOnClickListener(new cancelDialog(dialog));
        dialogSet(this, dialog, view, false);
    }

    /**
     * Builds a send intent for the one package set below, addressed to R.string.mainEmail with
     * "Feedback " plus the app name as the subject. The body starts with blank lines for the
     * user's text, then device details. Screen size comes from this activity's display metrics,
     * while memory is read through the activity argument.
     */
    public void feedbackMail(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.setPackage("com.google.android.gm");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.mainEmail)});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n" +
                activity.getString(R.string.MSG_DELETE_INFO) +
                "\nApp Version: 1.1.3" +
                "\nBrand: " + Build.BRAND +
                "\nModel: " + Build.MODEL +
                "\nManufacture: " + Build.MANUFACTURER +
                "\nAndroid Version: " + Build.VERSION.RELEASE +
                "\nSDK: " + Build.VERSION.SDK +
                "\nCPU_ABI: " + Build.CPU_ABI +
                "\nTotal Memory: " + memoryC(activity) + "mb\nScreen Resolution: " + metrics.widthPixels + "/" + metrics.heightPixels
                + "\n"
        );
        // The chooser wraps an intent that is already bound to one package, so only that package's
        // targets can appear in it.
        activity.startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    /**
     * CLEAR_TOP finishes the activities above an existing MainActivity in the task, this one
     * included, rather than stacking another copy on top.
     */
    public void goToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * Requires the "uriImage" extra, because every share method works from the Uri parsed here.
     * Glide decodes it as a bitmap into the preview. Taps in the grid reach performOptionClick
     * with the tapped position.
     */
    public void init() {
        mIvCreate = findViewById(R.id.iv_create);
        ivHome = findViewById(R.id.ivHome);
        String uriImg = getIntent().getStringExtra("uriImage");
        mImgUri = Uri.parse(uriImg);
        Log.e("fgkjlklkhkjhk", mImgUri.toString());
        Glide.with(this).asBitmap().load(mImgUri).into(mIvCreate);
        mRecyclerViewShare = findViewById(R.id.recyclerViewShare);
        mRecyclerViewShare.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ShareAdapter adapter = new ShareAdapter(ShareActivity.this, shareOptionIcon, new MainItemClickListener() {
            @Override
            public void onItemClick(int position) {
                performOptionClick(position);
            }
        });
        mRecyclerViewShare.setLayoutManager(new GridLayoutManager(this, 5));
        mRecyclerViewShare.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewShare.setAdapter(adapter);
    }

    /**
     * Positions outside 0 to 4 match no branch and do nothing.
     */
    public void performOptionClick(int position) {
        if (position == 0) {
            shareOnFacebookApp();
        } else if (position == 1) {
            shareOnWhatsApp();
        } else if (position == 2) {
            shareOnInstagramApp();
        } else if (position == 3) {
            shareOnTwitterApp();
        } else if (position == 4) {
            shareOnOthersApp();
        }
    }

    /**
     * No resolver query is made here: startActivity throws when no activity in that package
     * accepts the intent. The catch turns that, or any other failure, into the not-installed
     * toast. The read grant lets the receiving app open the content Uri.
     */
    private void shareOnInstagramApp() {
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mImgUri);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.err_instagram_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the share text and the image Uri to SupportedClass.shareWithOther, which builds the
     * intent for the remaining apps.
     */
    private void shareOnOthersApp() {
        SupportedClass.shareWithOther(this, getString(R.string.txt_app_share_info), mImgUri);
    }

    private void shareOnWhatsApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (mImgUri != null) {
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share,
                0);

        boolean isWhatsAppInstalled = false;
        for (ResolveInfo info : resInfo) {
            // This is a substring test on the lowercased package name, so any package whose name
            // contains that text qualifies, and the first one in resolver order wins.
            if (!info.activityInfo.packageName.toLowerCase().contains("com.whatsapp")) {
                continue;
            }
            isWhatsAppInstalled = true;
            ActivityInfo activity = info.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                    activity.name);
            share.addCategory(Intent.CATEGORY_LAUNCHER);
            share.setComponent(name);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(share);
            break;
        }
        if (!isWhatsAppInstalled) {
            Toast.makeText(this, getString(R.string.err_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like shareOnWhatsApp, but it matches the activity class name instead of the package name,
     * and it replaces the flags with setFlags when a match is found.
     */
    private void shareOnGmailApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (mImgUri != null) {

            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

        boolean isGmailAppInstalled = false;
        for (ResolveInfo info : resInfo) {

            // Lowercasing first makes the test case-insensitive. Only the first matching activity
            // is started, because of the break.
            if (info.activityInfo.name.toLowerCase().contains("android.gm")) {
                isGmailAppInstalled = true;
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setComponent(name);
                startActivity(share);
                break;
            }
        }

        if (!isGmailAppInstalled) {
            Toast.makeText(this, getString(R.string.err_gmail_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Targets the first send activity whose class name contains "facebook". With no such app, it
     * opens the web sharer in a browser instead. That fallback carries only the URL-encoded share
     * text as the u parameter, so the image is not sent.
     */
    public void shareOnFacebookApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (mImgUri != null) {
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        boolean isFacebookAppFound = false;
        for (ResolveInfo app : activityList) {
            if ((app.activityInfo.name).toLowerCase().contains("facebook")) {
                isFacebookAppFound = true;
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags overwrites the whole flag set, which is why the read grant is added
                // after it; in the reverse order the grant would be lost.
                share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setComponent(name);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
                break;
            }
        }

        if (!isFacebookAppFound) {
            Intent sendIntent;
            sendIntent = new Intent();
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + urlEncode(getString(R.string.txt_app_share_info))));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        }
    }

    /**
     * The type stays text/plain even when the image is attached. The match below is an exact
     * activity class name, so no other activity of that app qualifies.
     */
    private void shareOnTwitterApp() {
        Intent li = new Intent(Intent.ACTION_SEND);
        li.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        li.setType("text/plain");
        li.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        li.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
        if (mImgUri != null) {
            li.putExtra(Intent.EXTRA_STREAM, mImgUri);
        }

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(li, 0);
        boolean isTwitterAppFound = false;
        for (ResolveInfo app : activityList) {
            if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
                isTwitterAppFound = true;
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                li.addCategory(Intent.CATEGORY_LAUNCHER);
                // This replaces the NEW_TASK and RESET_TASK_IF_NEEDED flags set at the top, and
                // the read grant is added afterwards so it survives.
                li.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                li.setComponent(name);
                li.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(li);
                break;
            }
        }

        if (!isTwitterAppFound) {
            Intent twitterIntent;
            twitterIntent = new Intent();
            twitterIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
            twitterIntent.setAction(Intent.ACTION_VIEW);
            // The fallback puts only the encoded share text into the query string; the image
            // cannot go through this web intent.
            twitterIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(getString(R.string.txt_app_share_info))));
            twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(twitterIntent);
        }
    }

    /**
     * Form-encodes with UTF-8, where spaces become '+' and reserved characters become percent
     * escapes. For example, "Hi there & more" gives "Hi+there+%26+more". The exception path
     * returns an empty string, which leaves the web share parameter empty.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("TAG", "UTF-8 should always be supported", e);
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through the same back handling, which finishes the activity. super
        // still runs, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the screen came from an edit, MainActivity is started before finish, so the user
        // lands on it rather than on whatever lies below in the stack.
        if (getIntent().getBooleanExtra("isEdit", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Holds only the dialog, so it can be static. Closing this way leaves IS_RATED unset, so the
     * rating dialog returns on the next visit after an edit.
     */
    static class cancelDialog implements View.OnClickListener {
        final Dialog dialog;

        cancelDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }

    /**
     * Each selection, including reselecting the same face, first shows the round_rect panel and
     * then shows exactly one of the two buttons. Values outside 0 to 4 leave both buttons as they
     * were.
     */
    static class setRatingListening implements SmileRating.OnSmileySelectionListener {
        final RoundRectView roundRectView;
        final TextView btn_rate_us;
        final TextView btn_send_feedback;

        setRatingListening(RoundRectView roundRectView, TextView btn_rate_us, TextView btn_send_feedback) {
            this.roundRectView = roundRectView;
            this.btn_rate_us = btn_rate_us;
            this.btn_send_feedback = btn_send_feedback;
        }

        @Override
        public void onSmileySelected(int smiley, boolean reselected) {
            this.roundRectView.setVisibility(View.VISIBLE);
            if (smiley == 0) {
                this.btn_rate_us.setVisibility(View.GONE);
                this.btn_send_feedback.setVisibility(View.VISIBLE);
            } else if (smiley == 1) {
                this.btn_rate_us.setVisibility(View.GONE);
                this.btn_send_feedback.setVisibility(View.VISIBLE);
            } else if (smiley == 2) {
                this.btn_rate_us.setVisibility(View.GONE);
                this.btn_send_feedback.setVisibility(View.VISIBLE);
            } else if (smiley == 3) {
                this.btn_rate_us.setVisibility(View.VISIBLE);
                this.btn_send_feedback.setVisibility(View.GONE);
            } else if (smiley == 4) {
                this.btn_rate_us.setVisibility(View.VISIBLE);
                this.btn_send_feedback.setVisibility(View.GONE);
            }

        }
    }

    /**
     * An inner class, because onClick calls the instance method feedbackMail. It starts the mail
     * chooser and then closes the dialog without touching IS_RATED.
     */
    public class feedbackBtnCLick implements View.OnClickListener {
        final Activity activity;
        final Dialog dialog;

        feedbackBtnCLick(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            feedbackMail(this.activity);
            this.dialog.dismiss();
        }
    }

    /**
     * Opens the store listing built from this app's package name through ratea. It then stores
     * IS_RATED as true, which stops rateDialog from being offered again, and closes the dialog.
     */
    public class ratingBtnClick implements View.OnClickListener {
        final Activity activity;
        final Dialog dialog;

        ratingBtnClick(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            ratea(this.activity, "https://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
            SharedPreferencesHelper.setBoolean(this.activity, Constants.IS_RATED, true);
            this.dialog.dismiss();
        }
    }

}
