/*
 * Builds and launches Android intents for the app's screens: sending mail and SMS, sharing reading
 * items, opening store pages, intent: URLs, phone numbers and bookmarks (in a native app or the
 * in-app browser), and pinning bookmarks to the home screen. Most launchers first check
 * resolveActivity against the PackageManager and show a "not found" toast through ToastHelper
 * rather than start an intent nothing can handle. Shortcut creation enters through
 * addHomeScreenShortcut, which uses the pinned-shortcut API on Android O and later and the legacy
 * install broadcast before that; both paths share the same icon choice and the same id switch over
 * the create*Intent builders. The instance methods work on the wrapped FragmentActivity, where
 * openBookmark routes a bookmark by its native URL to openBookmarkNativeOrWeb or
 * openBookmarkInSearchEngine.
 */
package fenromex.msearch.util.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import app.dispatch.ActionRunnable;

import app.download.ImageFiles;

import events.OpenMainScreenEvent;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import app.favicon.FaviconLoader;

import home.DiskCache;
import home.HomeObserver;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.ChooseShareAppDialogFragment;

public final class IntentHelper {
  /**
   * Packages moved to the front of the share list by shareReadingItemToApps when hideMessengers is
   * true.
   */
  public static final String[] socialAppPackages = {"com.twitter.android", "ru.ok.android",
      "com.vkontakte.android", "com.tumblr", "com.pinterest", "com.linkedin.android", "com.whatsapp",
      "org.telegram.messenger", "com.google.android.apps.plus", "jp.naver.line.android",
      "com.snapchat.android", "com.viber.voip", "com.icq.mobile.client", "com.tomclaw.mandarin",
      "com.skype.raider"};
  /**
   * Packages moved to the front of the share list by shareReadingItemToApps when hideMessengers is
   * false; a superset that also lists mail, SMS and note-taking targets.
   */
  public static final String[] shareTargetPackages = {"com.android.mms", "com.google.android.apps.plus",
      "com.android.email", "com.google.android.gm", "com.twitter.android", "com.facebook.katana",
      "ru.ok.android", "com.vkontakte.android", "com.tumblr", "com.pinterest", "com.linkedin.android",
      "com.google.android.talk", "com.whatsapp", "org.telegram.messenger", "jp.naver.line.android",
      "com.ideashower.readitlater.pro", "com.evernote", "com.snapchat.android", "com.viber.voip",
      "com.icq.mobile.client", "com.tomclaw.mandarin", "com.skype.raider", "com.magicbit.app.sf"};
  /**
   * Set once by the constructor; the instance methods use it both as the Context for intents and
   * as the host for the share dialog's fragment manager.
   */
  public final FragmentActivity activity;

  public IntentHelper(FragmentActivity activity) {
    this.activity = activity;
  }

  public static void sendEmail(Activity activity, String email, String subject, String body) {
    String emailTmp = email;
    // A bare "@" is treated as no address, so the recipient array then holds one empty string
    // instead of the "@".
    if (email.equals("@")) {
      emailTmp = "";
    }

    // Intent.EXTRA_EMAIL : string[]
    // Intent.EXTRA_SUBJECT : string
    // Intent.EXTRA_TEXT : string
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // EXTRA_EMAIL takes an array even for one recipient; a plain String would not be read as the
    // address list.
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTmp});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, body);

    // The selector makes resolution use this mailto: SENDTO intent, so only mail apps are matched,
    // while the subject, body and recipient still travel on the SEND intent.
    Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
    emailSelectorIntent.setData(Uri.parse("mailto:"));

    emailIntent.setSelector(emailSelectorIntent);

    // Checking first avoids an ActivityNotFoundException when no mail app is installed; the user
    // gets a toast instead.
    if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(emailIntent);
    } else {
      ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp),
          Toast.LENGTH_SHORT);
    }
  }

  public static void sendSms(FragmentActivity activity, String body) {
    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
    // The sms: URI carries no number, so the messaging app opens with the body filled in and the
    // recipient left for the user.
    smsIntent.setData(Uri.parse("sms:"));
    smsIntent.putExtra("sms_body", body);

    if (smsIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(smsIntent);
    } else {
      ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp),
          Toast.LENGTH_SHORT);
    }
  }

  public static void shareReadingItem(Activity activity, ReadingItem item) {
    String subject = item.getTitle();
    String body = item.getUrl();

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    // The chooser is always shown, titled with the SDFOpenUsing string, even if the user has a
    // default for text/plain sends.
    intent.setType("text/plain");

    if (intent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(Intent.createChooser(intent,
          activity.getResources().getString(R.string.SDFOpenUsing)));
    } else {
      ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp),
          Toast.LENGTH_SHORT);
    }
  }

  public static void startActivityForResultIfResolvable(int requestCode, Activity activity,
      Intent intent) {
    // The result reaches the activity's onActivityResult with requestCode only when an activity
    // was started; otherwise a toast is shown and no result follows.
    if (intent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivityForResult(intent, requestCode);
    } else {
      ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp),
          Toast.LENGTH_SHORT);
    }
  }

  public static void openMarketOrChooser(Activity activity, String url, String install_package) {

    // First try: the store's details page for install_package through the market: scheme; if
    // nothing handles market: links, a chooser for url is built instead.
    String installUrl = "market://details?id=" + install_package;

    Intent intent2 = new Intent(Intent.ACTION_VIEW);

    intent2.setData(Uri.parse(installUrl));

    if (intent2.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(intent2);
    } else {

      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(url);
      intent.setData(uri);


      PackageManager pm = activity.getPackageManager();
      // The package comes from url's id query parameter, e.g. a query of "id=a.b" gives "a.b" and
      // a market details intent for it; without an id the query falls back to the store's main
      // activity.
      String packageName = uri.getQueryParameter("id");

      String PACKAGE_NAME;
      Intent market_intent = null;
      if (packageName != null) {
        PACKAGE_NAME = packageName;
        market_intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + PACKAGE_NAME));
      } else {
        PACKAGE_NAME = "com.android.vending";
        market_intent = new Intent();
        market_intent.setAction(Intent.ACTION_MAIN);
        market_intent.setPackage(PACKAGE_NAME);
      }


      Intent chooser = Intent.createChooser(intent, activity.getString(R.string.SDFOpenUsing));
      // Each activity that handles market_intent becomes an extra, labelled chooser entry below.
      List<ResolveInfo> infos = pm.queryIntentActivities(market_intent, 0);

      ArrayList<LabeledIntent> intents = new ArrayList<>();
      for (int i = 0; i < infos.size(); i++) {

        ResolveInfo info = infos.get(i);
        String localPackageName = info.activityInfo.packageName;
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(uri);
        // localIntent carries no package or component; only the label and icon tie the entry to
        // that app, and it views the same url as the chooser's base intent.
        intents.add(new LabeledIntent(localIntent, localPackageName, info.loadLabel(pm), info
            .icon));
      }
      Parcelable[] r = intents.toArray(new LabeledIntent[intents.size()]);

      // Initial intents are listed ahead of the targets the chooser resolves for the base intent.
      chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, r);
      activity.startActivity(chooser);


    }
  }

  static public boolean isVoiceSearchAvailable(Context context) {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

    // These extras do not take part in intent matching, so the check only asks whether any
    // activity handles ACTION_RECOGNIZE_SPEECH.
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.CommonSpeak));

    ComponentName comp = intent.resolveActivity(context.getPackageManager());
    return comp != null;
  }
  @SuppressLint("WrongConstant")
  @TargetApi(Build.VERSION_CODES.O)
  public static void createShortcut(Context activity, String eventBy, Bookmark item, boolean showError) {
    final String shortLabel = StringUtils.formatShortName(item.getShortName());
    // The shortcut id is the bookmark's name, so two bookmarks with the same name share one
    // shortcut id.
    final ShortcutInfo.Builder pinShortcutInfo =
        new ShortcutInfo.Builder(activity, item.getName());
    pinShortcutInfo.setShortLabel(shortLabel);
    pinShortcutInfo.setLongLabel(shortLabel);
    String icon_file_name = item.getIconFileName();

    // Default favicon unless replaced: built-in bookmarks take the drawable named by their icon
    // file name, user bookmarks a downloaded favicon when one is set.
    Icon myIcon = Icon.createWithResource(activity,
        R.drawable.default_favicon);
    if (!item.isUserBookmark()) {
      myIcon = Icon.createWithResource(activity, activity.getResources()
          .getIdentifier(icon_file_name, "drawable", activity.getPackageName()));
    } else {
      if (!item.getIcon().equals("default_favicon.png")) {
        FaviconLoader faviconLoader = FaviconLoader.getInstance(activity);
        String icon = item.getIcon();
        Bitmap map = faviconLoader.downloadBitmap(icon);
        // A null or one-pixel-high download keeps the default icon; icons whose name contains
        // "favicon." are rounded, falling back to the raw bitmap if rounding throws.
        if ((map != null) && (map.getHeight() >= 2)) {
          if (icon.contains("favicon.")) {
            try {
              myIcon = Icon.createWithBitmap(faviconLoader.makeRoundIcon(map));
            } catch (Exception e) {
              myIcon = Icon.createWithBitmap(map);
            }
          } else {
            myIcon = Icon.createWithBitmap(map);
          }
        }
      }
    }
    pinShortcutInfo.setIcon(myIcon);
    Intent pinnedShortcutCallbackIntent;

    // Three reserved ids open fixed main-screen pages; every other id opens the bookmark's URL,
    // with the formatted label passed as the title.
    switch (item.getId()) {
      case -543:
        pinnedShortcutCallbackIntent = createVoiceSearchIconIntent(activity, eventBy);
        break;
      case -654:
        pinnedShortcutCallbackIntent = createMainFormPage106Intent(activity);
        break;
      case -412:
        pinnedShortcutCallbackIntent = createMainFormPage113Intent(activity);
        break;
      default:
        pinnedShortcutCallbackIntent = createBookmarkIntent(activity, item, shortLabel);
    }

    // Replaces the action each builder set, the main-form builders' "action_open_main_form"
    // included, so the launched activity sees ACTION_CREATE_SHORTCUT;
    // ShortcutInfo.Builder.setIntent also rejects an intent with no action, and
    // createBookmarkIntent sets none.
    pinnedShortcutCallbackIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
    pinShortcutInfo.setIntent(pinnedShortcutCallbackIntent);
    ShortcutInfo pinShortcutInfoObj = pinShortcutInfo.build();
    ShortcutManager shortcutManager =
        (ShortcutManager) activity.getSystemService(ShortcutManager.class);
    // With a null callback the app gets no notice once the user confirms; false comes back when
    // the launcher does not support pinning, and only then, with showError, is a toast shown.
    boolean successfullyAdded =
        shortcutManager.requestPinShortcut(pinShortcutInfoObj, null);
    if (successfullyAdded) {
      // всё OK
    } else {
      if (showError) {
        ToastHelper.show(activity, activity.getString(R.string.SBEVAddDeviceScreenFail),
            Toast.LENGTH_SHORT);
      }
    }

  }

  static public void installLegacyShortcut(Context activity, Bookmark item, String eventBy) {
    // Launcher broadcast used before Android O; "duplicate" false asks the launcher not to add a
    // second copy of an identical shortcut.
    Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    shortcutIntent.putExtra("duplicate", false);

    final String shortLabel = item.getShortName();
    // Only the label shown on the shortcut is formatted; createBookmarkIntent below receives the
    // raw short name.
    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, StringUtils.formatShortName(shortLabel));

    Intent.ShortcutIconResource iconResource =
        Intent.ShortcutIconResource.fromContext(activity, R.drawable.default_favicon);
    // имя ресурса drawable без расширения файла
    String name1 = item.getIcon().substring(0, item.getIcon().length() - 4);
    // Icon choice follows createShortcut, except that a missing or too-small download falls back
    // to the default favicon resource explicitly, since a broadcast has no preset icon.
    if (!item.isUserBookmark()) {

      shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
          .fromContext(activity,
              activity.getResources().getIdentifier(name1, "drawable", activity.getPackageName())));
    } else {
      if (!item.getIcon().equals("default_favicon.png")) {
        FaviconLoader faviconLoader = FaviconLoader.getInstance(activity);
        String icon = item.getIcon();
        Bitmap map = faviconLoader.downloadBitmap(icon);
        if ((map != null) && (map.getHeight() >= 2)) {
          if (icon.contains("favicon.")) {
            try {
              shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, faviconLoader.makeRoundIcon(map));
            } catch (Exception e) {
              shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, map);
            }
          } else {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, map);
          }
        } else {
          shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        }
      } else {
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
      }
    }

    // Same reserved-id switch as createShortcut; here the target intent keeps the action its
    // builder set.
    switch (item.getId()) {
      case -543:
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createVoiceSearchIconIntent(activity, eventBy));
        break;
      case -654:
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createMainFormPage106Intent(activity));
        break;
      case -412:
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createMainFormPage113Intent(activity));
        break;
      default:
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createBookmarkIntent(activity, item,
            shortLabel));
    }
    // A broadcast returns nothing, so success on this path is never known to the caller.
    activity.sendBroadcast(shortcutIntent);
  }

  public static boolean addHomeScreenShortcut(Context context, String eventBy, Bookmark item,
      boolean showError) {
    // added becomes true only on the Android O path, so a legacy broadcast with showError set
    // posts ActionRunnable with 9 on the main looper after 100 ms.
    boolean added = false;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        IntentHelper.createShortcut(context, eventBy, item, showError);
        added = true;
      } else {
        IntentHelper.installLegacyShortcut(context, item, eventBy);
      }
      if (showError && !added) {
        new Handler(Looper.getMainLooper())
            .postDelayed(new ActionRunnable(context, 9), 100);
      }
      // true means the request was issued without throwing, not that the launcher accepted it; a
      // refused pin request still returns true.
      return true;
    } catch (Throwable e) {
      if (showError) {
        ToastHelper.show(context, context.getString(R.string.SBEVAddDeviceScreenFail),
            Toast.LENGTH_SHORT);
      }
      return false;
    }
  }

  @TargetApi(Build.VERSION_CODES.O)
  public static Intent createVoiceSearchIconIntent(Context context, String eventBy) {
    // Side effects on every call: an AppMetrica "VoiceSearchIcon" event carrying eventBy, and the
    // "may_add_voice_search_icon" preference written as false with a synchronous commit.
    HashMap<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("set", eventBy);
    AppMetrica.reportEvent("VoiceSearchIcon", attributes);

    int shortCutMainFormPageId = 105;
    Intent intent = new Intent(context, ActivityReceiveBrowserLink.class);
    intent.setAction("action_open_main_form");
    intent.putExtra("extra_open_page", shortCutMainFormPageId);
    // CLEAR_TASK only takes effect together with NEW_TASK; launching it replaces the app's
    // existing task with a fresh one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    PreferenceManager.getDefaultSharedPreferences(context).edit().
        putBoolean("may_add_voice_search_icon", false).commit();
    return intent;
  }

  /**
   * Same launch intent as the voice-search builder but for page 106, with no analytics and no
   * preference write.
   */
  public static Intent createMainFormPage106Intent(Context context) {
    int shortCutMainFormPageId = 106;
    Intent intent = new Intent(context, ActivityReceiveBrowserLink.class);
    intent.setAction("action_open_main_form");
    intent.putExtra("extra_open_page", shortCutMainFormPageId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Same as the page-106 builder for page 113.
   */
  public static Intent createMainFormPage113Intent(Context context) {
    Intent intent = new Intent(context, ActivityReceiveBrowserLink.class);
    intent.setAction("action_open_main_form");
    intent.putExtra("extra_open_page", 113);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static Intent createBookmarkIntent(Context context, Bookmark item, String eventBy) {
    HashMap<String, Object> attributes = new HashMap<String, Object>();
    // eventBy here is the shortcut label, both reported as "title" and passed in the extra;
    // callers in this class hand in the short name.
    attributes.put("title", eventBy);
    AppMetrica.reportEvent("HomeScreenIconCreate", attributes);

    Intent shortcutIntent = new Intent(context, ActivityReceiveBrowserLink.class);
    // The bookmark URL becomes the intent data; the native URL goes along as an extra for the
    // receiving activity.
    shortcutIntent.setData(Uri.parse(item.getUrl()));


    shortcutIntent.putExtra("from_desktop_bookmark_icon", true);
    shortcutIntent.putExtra("from_desktop_bookmark_title", eventBy);
    shortcutIntent.putExtra("from_desktop_bookmark_native", item.getNativeUrl());
    return shortcutIntent;
  }

  public static ResolveInfo resolveDefaultBrowser(Context context) {
    Intent browserIntent =
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://verySmartSearch.smart"));
    PackageManager pm = context.getPackageManager();
    ResolveInfo resolveInfo = pm.resolveActivity(browserIntent, 0);
    return resolveInfo;
  }

  public static int getShortcutPendingIntentFlags() {
    // FLAG_IMMUTABLE is added from API 24 upward; API 23 and below get UPDATE_CURRENT alone.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    } else {
      return PendingIntent.FLAG_UPDATE_CURRENT;
    }
  }

  public static Intent createVideoIntent(String url) {
    String typeVideo;
    // Suffix match is case-sensitive and on the whole string, so "clip.MP4" or "clip.mp4?x=1" fall
    // into the last branch.
    if (url.endsWith(".mp4")) {
      typeVideo = "video/mp4";
    } else if (url.endsWith(".3gp")) {
      typeVideo = "video/3gpp";
    } else if (url.endsWith(".3g2")) {
      typeVideo = "video/3gpp2";
    } else if (url.endsWith(".avi")) {
      typeVideo = "video/x-msvideo";
    } else if (url.endsWith(".flv")) {
      typeVideo = "video/x-flv";
    } else {
      typeVideo = "";
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(url), typeVideo);
    // setFlags replaces any flags on the intent rather than adding to them.
    intent.setFlags(268435456);
    return intent;
  }


  static public String getNativeAppPackage(String nativeUrl) {
    if (nativeUrl.equals("facebook://")) {
      return "com.facebook.katana";
    } else if (nativeUrl.equals("yandexmaps://")) {
      return "ru.yandex.yandexmaps";
    } else if (nativeUrl.equals("googlemaps://")) {
      return "com.google.android.apps.maps";
    } else if (nativeUrl.equals("googlegmail://")) {
      return "com.google.android.gm";
    } else if (nativeUrl.equals("instagram://")) {
      return "com.instagram.android";
    } else if (nativeUrl.equals("market://")) {
      return "com.android.vending";
    } else if (nativeUrl.equals("nhl://")) {
      return "com.nhl.gc1112.free";
    } else if (nativeUrl.equals("tinder://")) {
      return "com.tinder";
    } else if (nativeUrl.equals("snapchat://")) {
      return "com.snapchat.android";
    } else if (nativeUrl.equals("musically://")) {
      return "com.zhiliaoapp.musically";
    } else if (nativeUrl.equals("yandexmusic://")) {
      return "ru.yandex.music";
    } else if (nativeUrl.equals("tinkoffbank://")) {
      return  "com.idamob.tinkoff.android";
    } else if(nativeUrl.equals("alice://")) {
      return "com.yandex.aliceapp";
    } else if(nativeUrl.equals("twitter://")) {
      return "com.twitter.android";
    }


    return null;
  }

  /**
   * Returns false when the call handled the bookmark itself and true when the caller should fall
   * back to the web page.
   */
  public static boolean openNativeAppForBookmark(Activity activity, Bookmark item) {
    String nativeUrl = item.getNativeUrl();
    String appPackage = getNativeAppPackage(nativeUrl);
    if (appPackage != null) {
        if (activity != null) {
            // An openNativeApp value of 2 skips the app, as in openBookmarkNativeOrWeb, and the
            // method returns true.
            if(item.getOpenNativeApp() != 2) {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
                if (launchIntent != null) {
                    try {
                        activity.startActivity(launchIntent);
                        // The toast follows a successful start; a SecurityException gives the
                        // not-found toast, and both still return false.
                        ToastHelper.show(activity, activity.getString(R.string.AppLoading), Toast.LENGTH_SHORT);
                    }  catch (SecurityException e) {
                        ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp), Toast.LENGTH_SHORT);
                    }
                    return false;
                }
            }
        }
        return true;
    } else if( (nativeUrl.equals("image_search://")) && (activity instanceof ActivityWithSuggest)){
      ((ActivityWithSuggest) activity).requestCameraPermission(true);
      return false;
    } else {
      return true;
    }
  }

  public static boolean isDefaultBrowser(Context m) {
    // From Android Q the browser role is checked; before that the app's own package is compared
    // with the package resolved for a plain https view.
    if (isAndroidQOrLater()) {
      RoleManager roleManager = (RoleManager) m.getSystemService(Context.ROLE_SERVICE);
      return (roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER) && roleManager.isRoleHeld(RoleManager.ROLE_BROWSER));
    } else {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://verySmartSearch.smart"));
      ResolveInfo resolveInfo = m.getPackageManager().resolveActivity(browserIntent, 0);
      // With no default set, resolution returns the system resolver, whose package differs, so the
      // result is false.
      if ((resolveInfo != null) && (resolveInfo.activityInfo.packageName.equals(m
          .getPackageName()))) {
        return true;
      }
    }
    return false;
  }

  public static boolean isAndroidQOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  /**
   * Lets an intent parsed from a page's intent: URL start only a browsable activity: no
   * component, selector or URI permission grants of its own.
   */
  public static void makeBrowsableOnly(Intent intent) {
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
    // Only the four URI grant flags are cleared; all other flags parsed from the URL are kept.
    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
  }

  /**
   * Opens an intent: URL in the app it names. Without such an app, the store page of the intent's
   * package is opened, with a toast if withNotFoundMessage is set and no store takes it. A URL
   * that does not parse opens nothing. Returns whether an activity was started.
   */
  public static boolean openIntentUrl(ActivitySearchEngine activity, String url, boolean withNotFoundMessage) {
    try {
      // URI_INTENT_SCHEME reads the "intent:" syntax, so action, package, extras and flags all
      // come from the page-supplied string.
      Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      // Sanitising happens before resolution, so the check and the start see the same restricted
      // intent.
      makeBrowsableOnly(intent);
      if (startIntentIfResolvable(activity, intent)) {
        return true;
      }
      // The package survives makeBrowsableOnly, which clears only component and selector, so it
      // can name the store page to show.
      if (!StringUtils.isEmpty(intent.getPackage())) {
        return openUri(activity, Uri.parse("market://details?id=" + intent.getPackage()), withNotFoundMessage);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public static boolean startIntentIfResolvable(ActivitySearchEngine activity, Intent intent) {
    // Unlike most launchers here, no toast is shown when nothing resolves; openIntentUrl decides
    // what follows.
    if (intent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(intent);
      return true;
    } else {
      return false;
    }
  }
  public static boolean openUri(FragmentActivity activity, Uri uri, boolean withNotFoundMessage){
    // A null activity returns false without a toast, whatever withNotFoundMessage says.
    if(activity != null) {
      Intent intent = new Intent();
      intent.setData(uri);
      intent.setAction(Intent.ACTION_VIEW);
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivity(intent);
        return true;
      } else {
        if (withNotFoundMessage) {
          ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp), Toast.LENGTH_SHORT);
        }
      }
    }
    return false;
  }

  static public void openSearchEngine(NewMainActivity activity, String url) {
    Intent call = new Intent(activity, ActivitySearchEngine.class);
    // "search_engine_url" is the same extra key used by openBookmarkInSearchEngine and
    // openPlayStoreDetails.
    call.putExtra("search_engine_url", url);
    activity.startActivity(call);
  }

  /**
   * A phone number long-pressed in a page: the hit test gives it without its tel: scheme, which
   * dialNumber needs.
   */
  static public void processPhone(FragmentActivity activity, String phone) {
    dialNumber(activity, "tel:" + phone);
  }

  static public void dialNumber(FragmentActivity activity, String phone) {
    // ACTION_DIAL only fills in the dialer and places no call, so it needs no call permission;
    // phone must already carry its tel: scheme.
    Intent call = new Intent(Intent.ACTION_DIAL);
    call.setData(Uri.parse(phone));
    if (call.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(call);
    } else {
      ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp), Toast.LENGTH_SHORT);
    }
  }

  static public void openMainActivityPage(Activity context, int pageId) {
    try {
      // Up navigation to the parent declared for the calling activity.
      Intent upIntent = NavUtils.getParentActivityIntent(context);
      // True when the activity runs in another app's task, e.g. after opening a shared link; the
      // app's own stack is then rebuilt as a new task.
      if (context.shouldUpRecreateTask(upIntent)) {
        // Only pages 2 and 8 are passed on through the extra; other ids open the parent at its
        // default page.
        if((pageId == 2) || (pageId == 8)) {
          upIntent.putExtra("extra_move_to_page", pageId);
        }
        // пересобираем стек задач: родительские активити, затем upIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        ComponentName component = upIntent.getComponent();
        if (component == null) {
          component = upIntent.resolveActivity(context.getPackageManager());
        }
        if (component != null) {
          stackBuilder.addParentStack(component);
        }
        stackBuilder.addNextIntent(upIntent);
        stackBuilder.startActivities();
      } else {
        // Otherwise the registered HomeObservers are told to show pageId; each observer is cast to
        // NewMainActivity, and a different type would throw into the catch below.
        DiskCache observator = DiskCache.getInstance();
        if (observator.observers.size() > 0) {
          NavUtils.navigateUpFromSameTask(context);
          for (HomeObserver o: observator.observers) {
            NewMainActivity activity = (NewMainActivity) o;
            activity.returnHome(pageId, true);
          }
        } else {
          // With no observer registered there is no main screen to return to, so one is started
          // and OpenMainScreenEvent is posted over EventBus.
          context.startActivity(new Intent(context, NewMainActivity.class));
          EventBus.getDefault().post(new OpenMainScreenEvent());
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public static void openPlayStoreDetails(Activity context, String pakage) {
    // pakage is appended right after "details?", so callers pass the whole query, e.g. "id=a.b",
    // not a bare package name.
    Uri uri = Uri.parse("market://details?" + pakage);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(intent);
    } else {
        // Without a store app the same query opens the web store page in the in-app browser.
        String url = "https://play.google.com/store/apps/details?" + pakage;
        Intent call = new Intent(context, ActivitySearchEngine.class);
        call.putExtra("search_engine_url", url);
        context.startActivity(call);
    }
  }

  public static void openMarketWithWebFallback( Activity activity, String url, boolean dialog) {
      if(activity != null) {
          Uri marketUri = Uri.parse(url);
          // With an id in url, url itself is viewed inside the store app; without one the store's
          // main screen is opened.
          String install_package = marketUri.getQueryParameter("id");
          Intent intent = null;
          if (install_package != null) {
              intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(marketUri);
              intent.setPackage("com.android.vending");
          } else {
              intent = new Intent();
              intent.setAction(Intent.ACTION_MAIN);
              intent.setPackage("com.android.vending");
          }

          if (intent.resolveActivity(activity.getPackageManager()) != null) {
              try {
                  activity.startActivity(intent);
              } catch (Exception e) {
                  // A failed start and a missing store both fall back to openMarketOrChooser, and
                  // only when dialog is true; otherwise nothing opens and no message is shown.
                  if(dialog) {
                      IntentHelper.openMarketOrChooser(activity, url, install_package);
                  }
              }
          } else {
              if(dialog) {
                  IntentHelper.openMarketOrChooser(activity, url, install_package);
              }
          }
      }
  }

  public static Boolean openTelegramLink(FragmentActivity activity, String link) {
    boolean handled = false;
    // Plain substring test, so the scheme and anything before "://" are not checked.
    boolean isTelegram = link.contains("://telegram.me/") || link.contains("://t.me/");
    if (isTelegram) {
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
      // The first listed client is tried, then the second; if neither is installed nothing starts
      // and false is returned.
      intent.setPackage("org.telegram.messenger");
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        handled = true;
        activity.startActivity(intent);
      } else {
        intent.setPackage("org.thunderdog.challegram");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
          handled = true;
          activity.startActivity(intent);
        }
      }
    }
    return handled;
  }
  public static void openVisualHistory(int fromForm, Activity activity, VisualHistoryItem current) {
    Intent intent = new Intent(activity, VisualHistoryActivity.class);
    if(activity instanceof ActivitySearchEngine) {
      // The extra is set only for callers that are ActivitySearchEngine; other callers leave it
      // out.
      intent.putExtra("extra_is_from_browser", true);
    }
    intent.putExtra("extra_from_form", fromForm);
    intent.putExtra("current_visual_item", current);
    // Request code 56 routes the result back to the caller's onActivityResult.
    activity.startActivityForResult(intent, 56);
  }

  public final void shareReadingItemToApps(ReadingItem item, boolean hideMessengers) {
    FragmentActivity c = activity;

    PackageManager pm = c.getPackageManager();
    Intent i = new Intent().setType("text/plain").setAction(Intent.ACTION_SEND);
    // All activities that accept a text/plain send, queried without the item's data; the item
    // reaches the dialog through its arguments.
    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(i, 0);
    List<ResolveInfo> socialItems = new ArrayList<>();
    List<ResolveInfo> otherItems = new ArrayList<>();
    List<String> has = new ArrayList<>();

    // hideMessengers picks the shorter table; the table only decides which entries come first,
    // nothing is removed from the list.
    List<String> resolveTable =
        hideMessengers ? Arrays.asList(socialAppPackages) : Arrays.asList(shareTargetPackages);

    for (ResolveInfo info : resolveInfos) {
      if (info.activityInfo != null) {
        has.add(info.activityInfo.packageName);
        if (resolveTable.contains(info.activityInfo.packageName)) {
          socialItems.add(info);
        } else {
          otherItems.add(info);
        }
      }
    }

    // Table matches go in front while each group keeps the query's order.
    otherItems.addAll(0, socialItems);
    if (otherItems.size() > 0) {
      ChooseShareAppDialogFragment dialog = new ChooseShareAppDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putParcelable("arg_reading_item", item);
      // The cast holds because otherItems is created as an ArrayList; ResolveInfo is Parcelable,
      // so the list can travel in the Bundle.
      bundle.putParcelableArrayList("arg_resolve_info_list",
          (ArrayList<? extends Parcelable>) otherItems);
      dialog.setArguments(bundle);
      try {
        dialog.show(c.getSupportFragmentManager(), "DialogFragmentChooseShareApp");
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    } else {
      ToastHelper.show(c, c.getString(R.string.notFoundSuitableApp), Toast.LENGTH_SHORT);
    }
  }

  public final void openBookmarkInSearchEngine(Bookmark item) {
    @SuppressLint("RestrictedApi")
    Context activity = this.activity;
    Context appContext = activity.getApplicationContext();
    TrendCache trendLoader = TrendCache.getInstance(appContext);
    Intent call = new Intent(activity, ActivitySearchEngine.class);
    call.putExtra("from_bookmark", true);
    String newUrl = item.getUrl();

    Trend currentTrend = trendLoader.getTrend(appContext);
    // Only built-in bookmarks get the current trend's query replacement; user bookmark URLs are
    // opened unchanged.
    if ((currentTrend != null) && !item.isUserBookmark()) {
      newUrl = ActivityWithSuggest.applyQueryReplace(currentTrend, newUrl,
          trendLoader.getTrend(appContext).getQuaryReplace(), true);
    }
    call.putExtra("search_engine_url", newUrl);
    // Restricting to the app's own package keeps the intent explicit to ActivitySearchEngine.
    call.setPackage(activity.getPackageName());
    activity.startActivity(call);
  }

  public final void openBookmark(Bookmark item) {
    String nativeUrl = item.getNativeUrl();

    // Dispatch order: a known native scheme, then the special app schemes, then web URLs; anything
    // else is treated as a package name.
    String appPackage = getNativeAppPackage(nativeUrl);

    FragmentActivity activity = this.activity;
    if (appPackage != null) {
      openBookmarkNativeOrWeb(activity, item, appPackage);
    } else {
      if (nativeUrl.equals("qrcodes://")) {
        // The QR-code tap is reported even when the host is not NewMainActivity and nothing opens.
        ActivityAnalitics.reportQrCodeButtonTap("bookmark");
        if (activity instanceof NewMainActivity) {
          NewMainActivity activityNewMainActivity = (NewMainActivity) activity;
          activityNewMainActivity.openQrCode();
        }
      } else if (nativeUrl.equals("voices://")) {
        if (activity instanceof NewMainActivity) {
          ActivityAnalitics.reportVoiceSearch("bookmark");
          NewMainActivity activityNewMainActivity = (NewMainActivity) activity;
          activityNewMainActivity.startVoiceSearch();
        }
      } else if (nativeUrl.equals("image_search://")) {
        if (activity instanceof NewMainActivity) {
          NewMainActivity activityNewMainActivity = (NewMainActivity) activity;
          activityNewMainActivity.requestCameraPermission( true);
        }
      } else if (nativeUrl.equals("smartsearch://downloads")) {
        // The downloads list opens from any activity; pendingAction is set only on
        // NewMainActivity.
        ImageFiles.openDownloadsList(activity);
        if (activity instanceof NewMainActivity) {
          NewMainActivity activityNewMainActivity = (NewMainActivity) activity;
          activityNewMainActivity.pendingAction = 1;
        }
      } else if(StringUtils.isWebUrl(nativeUrl)) {
        openBookmarkInSearchEngine(item);
      } else {
        // Here the native URL itself is the package name, e.g. "a.b" looks up the launch intent of
        // package "a.b".
        openBookmarkNativeOrWeb(activity, item, nativeUrl);
      }
    }
  }

  public final void openBookmarkNativeOrWeb(FragmentActivity activity, Bookmark item,
      String appPackage) {
    if (activity != null) {
      // An openNativeApp value of 2 means the web version is always used; otherwise the app opens
      // when installed, with the web page as fallback.
      if(item.getOpenNativeApp() != 2) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (launchIntent != null) {
          try {
            activity.startActivity(launchIntent);
            ToastHelper.show(activity, activity.getString(R.string.AppLoading), Toast.LENGTH_SHORT);
          } catch (SecurityException e) {
            // A SecurityException from starting the app ends in a toast with no web fallback.
            ToastHelper.show(activity, activity.getString(R.string.notFoundSuitableApp),
                Toast.LENGTH_SHORT);
          }
        } else {
          openBookmarkInSearchEngine(item);
        }
      } else {
        // с нативным приложением не открываем
        openBookmarkInSearchEngine(item);
      }
    } else {
      // без активити нативное приложение не проверяем, открываем веб-версию
      openBookmarkInSearchEngine(item);
    }
  }

}
