/*
 * Runs the app's home screen: a search field over a header pager of search engines, and a main
 * pager holding a history page, an optional news feed page, bookmark grid pages and a widgets page
 * at the end. onCreate wires the views, sizes the pager through loadBookmarkList, builds
 * BookmarksPagerAdapter, picks the background and then steps through launch counters and dialogs,
 * where dialogShown holds back the later ones. Feed placement lives in zenMode and zenPageState;
 * refreshZenState and rebuildPagerAdapter keep the pager, the home index and the buttons in step.
 * EventBus handlers react to background, feed URL, feed state, bookmark, voice and orientation
 * changes.
 */
package fenromex.msearch.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import androidx.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.favicon.FaviconLoader;

import androidx.palette.graphics.Palette;

import b3.MenuClickListener;

import org.greenrobot.eventbus.EventBus;

import app.location.LocationChangedEvent;

import app.ui.MultiAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import app.dispatch.TaskRunnable;

import e8.BackgroundImageTask;

import sync.SyncListener;
import sync.SyncManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.core.app.ActivityCompat;

import home.DiskCache;
import home.HomeObserver;

import androidx.core.content.ContextCompat;


import app.tasks.DelayedViewAction;

import events.BackgroundChangedEvent;
import events.BookmarksChangedEvent;
import gb.BackgroundRequestEvent;
import events.IconStyleChangedEvent;
import gb.IncognitoChangedEvent;
import gb.MainResetEvent;
import gb.OrientationEvent;
import app.events.VoiceSearchEvent;
import events.ParamsUpdatedEvent;
import events.FeedUrlChangedEvent;
import gb.ZenRefreshEvent;
import gb.ZenStateEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import androidx.lifecycle.ViewModelProvider;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.touch.CallbackAdapter;

import android.view.Menu;
import androidx.appcompat.widget.PopupMenu;

import app.search.SearchEngineLoader;

import app.history.ModelBuilder;
import app.history.HistoryTrimTask;
import app.history.SearchRepository;

import app.download.ImageFiles;

import app.extensions.ExtensionsViewModel;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.fragments.ActivateNotificationDialog;
import fenromex.msearch.ui.fragments.BaseNewsFeedFragment;
import fenromex.msearch.ui.fragments.BaseWebFragment;
import fenromex.msearch.ui.fragments.ClearAppDataDialogFragment;
import fenromex.msearch.ui.fragments.DefaultBrowserDialogFragment2;
import fenromex.msearch.ui.fragments.LocationPermissionDialogFragment;
import fenromex.msearch.ui.fragments.MainFeedFragment;
import fenromex.msearch.ui.fragments.RateAppDialogFragment;
import fenromex.msearch.ui.fragments.Refreshable;
import fenromex.msearch.ui.fragments.ShareAppFragment;
import fenromex.msearch.ui.fragments.TutorialDialogFragment;
import fenromex.msearch.ui.fragments.WidgetCallbackTask;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.ui.view.AnimationViewPager;
import fenromex.msearch.ui.view.ViewPagerWithBlock;
import fenromex.msearch.util.helpers.AppHelper;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.SearchNotificationHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.TrendCache;
import fenromex.msearch.util.helpers.UpdateDialogCancelListener;
import fenromex.msearch.util.helpers.UpdateDialogClickListener;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;

import app.handlers.AddressBarTouchListener;
import app.handlers.DialogActionClickListener;
import app.handlers.FocusChangeListener;
import app.handlers.ImageLoadListener;
import app.handlers.MainActionRunnable;
import app.handlers.MainActivityRunnable;
import app.handlers.MainViewLongClickListener;
import app.handlers.PanelPaletteListener;
import app.handlers.SearchTextWatcher;
import app.handlers.SuggestRunnable;
import app.handlers.TabSelectionListener;
import app.handlers.ViewAnimationListener;

import app.suggest.BookmarksPagerAdapter;
import app.suggest.SearchEnginePagerAdapter;

import app.search.SuggestHost;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMainActivity extends ActivityWithSearch implements View.OnClickListener, SyncListener, HomeObserver, SuggestHost, Refreshable {
  public static boolean sFirstRunChecked;
  /**
   * Header pager position recorded right after onCreate sets it to searchEngines.size() * 10;
   * onRestart moves the header back to it unless skipRestartPaging is set.
   */
  public static int savedPageIndex;
  public AppParamsManager appInfoStore;
  public WebProfileManager webProfile;
  /**
   * Feed fragment shown on the feed page; onNewsFeedDestroyed nulls it, so every use is
   * null-checked.
   */
  public MainFeedFragment zenFragment;
  /**
   * Its backupInfo is read as SharedPreferences for the theme code, the forced-background flag and
   * the notification dialog flag.
   */
  public AppSettings backgroundHelper;
  public AnimationViewPager mainPager;
  public ActivityResultLauncher<String> permissionLauncher;
  public ImageView widgetsButton;
  public PopupMenu settingsMenu;
  public View pasteLayout;
  public SharedPreferences prefs;
  /**
   * DiskCache singleton whose observers list holds this activity from onCreate until onDestroy
   * removes it.
   */
  public DiskCache busHolder;
  public ImageView bookmarkButton;
  public ImageView visHistoryButton;
  public ImageView settingsButton;
  public ImageView voiceButton2;
  public ImageView zenButton;
  public ImageView historyButton;
  public ViewGroup mainFormContainer;
  /**
   * Main pager adapter; rebuildPagerAdapter replaces it whole, so never keep a reference across a
   * rebuild. The engine header's adapter is the separate super.pagerAdapter.
   */
  public BookmarksPagerAdapter pagerAdapter;
  public ImageView voicePanelButton;
  public View cameraPanelButton;
  public ImageButton clearSearchButton;
  public ViewGroup mainPagerFrame;
  public CirclePageIndicator pageIndicator;
  public MultiAdapter clipboardHelper;
  public Context appContext;
  public View panelLayout;
  /**
   * List returned by loadBookmarkList in onCreate: visible bookmarks plus the trailing add tile
   * with id -300.
   */
  public ArrayList bookmarks;
  public View fakeCursorLayout;
  public ImageView backgroundImage;
  /**
   * Saved in the instance state so an extra_open_page request is acted on once and not again when
   * the activity is recreated.
   */
  public boolean openedFromIntent;
  public Animation notificationAnimation;
  public boolean voiceSearchShown = false;
  /**
   * Number of main pager pages, set by loadBookmarkList; index pageCount - 1 is the widgets page.
   */
  public int pageCount = 3;
  /**
   * Main pager index of the home page: set from getHomePageIndex in onCreate, shifted by
   * refreshZenState and used by rebuildPagerAdapter as the page to show.
   */
  public int zenPageState = 1;
  public boolean isOnHomePage = false;
  public int tizerState = 0;
  public boolean tizerWasShown = false;
  /**
   * Header position at the last search; returnHome restores it when the engine list is open, and 0
   * means nothing to restore.
   */
  public int pendingSearchPage = 0;
  public boolean firstStart = false;
  /**
   * One-shot set by returnHome so the next onRestart leaves the header pager where returnHome put
   * it.
   */
  public boolean skipRestartPaging = false;
  /**
   * Set when the activity was started for voice search from a panel or widget; onCreate then skips
   * launch counters and startup dialogs.
   */
  public boolean openedFromPanel = false;
  public boolean isTablet = false;
  /**
   * Bookmarks per grid page, copied from SearchApp.startCount in onCreate.
   */
  public int bookmarksPerPage = 20;
  /**
   * 0 means the feed is off, 1 the feed has its own page before home (isZenPrimary), 2 the full
   * feed mode (isZenFullMode).
   */
  public int zenMode = 0;
  /**
   * One-shot read and cleared by dismissKeyboardAndClearFocus, which passes it to hideTrendLayout.
   */
  public boolean restoreSearchFocus = false;
  public long lastSearchTime = 0L;
  public boolean voiceSearchOn = false;
  public int newsFeedName = 0;
  /**
   * Raised when no location dialog shows and by markStartupPending; cleared again when the
   * tutorial shows.
   */
  public boolean pendingBackgroundUpdate = false;
  public boolean pendingMainChange = false;
  public String newsFeedUrl = "";
  /**
   * While set in full mode, loadBookmarkList uses the plain page count and the adapter gets full
   * mode off; the feed button, a feed URL change or a due refresh clears it and rebuilds.
   */
  public boolean zenRefreshPending = false;
  /**
   * One-shot handed to the next BookmarksPagerAdapter and cleared in rebuildPagerAdapter.
   */
  public boolean forceZenReload = false;
  /**
   * True only while refreshZenState rebuilds, so that adapter gets true where other rebuilds pass
   * false.
   */
  public boolean zenUpdating = false;
  /**
   * Bookmarks in the first row in full feed mode; loadBookmarkList recomputes it from screen width
   * and orientation.
   */
  public int bookmarksPerRow = 20;
  /**
   * Time of the last performSearch; onResume moves the header back to the default engine once the
   * reset delay has passed.
   */
  public long speedDialLastTime = 0L;
  public long shortcutTime = 0L;
  /**
   * Set once a startup dialog shows in onCreate; each later dialog checks it, so one launch stacks
   * fewer dialogs.
   */
  public boolean dialogShown = false;
  /**
   * Set to 1 by IntentHelper when a speed-dial bookmark opened the downloads list; nothing on
   * this screen reads it.
   */
  public int pendingAction = 0;

  /**
   * Only acts when the style's backCode differs from mode. Setting main_back_changed_force is what
   * keeps onCreate from applying automatic day/night mode later.
   */
  public static void restoreMainBackColor(AppSettings inst, StyleManager style, int mode) {
    if (style.backCode != mode) {
      style.setBackCode(mode, false);
      ((SharedPreferences) inst.backupInfo).edit().putBoolean("main_back_changed_force", true).apply();
    }
  }

  /**
   * User bookmarks load through FaviconLoader; built-in ones resolve a drawable by name, where
   * "booking.png" minus its last four characters gives "booking". The default icon name and a null
   * bookmark each get a fixed drawable.
   */
  public static void setBookmarkIcon(Context context, Bookmark bookmark, ImageView imgIcon) {
    if (bookmark != null) {
      if (bookmark.isUserBookmark()) {
        FaviconLoader.getInstance(context).load(bookmark.getIcon(), imgIcon, true, bookmark);
      } else if (!bookmark.getIcon().equals("default_favicon.png")) {
        // Имя ресурса - имя файла иконки без расширения
        imgIcon.setImageResource(context.getResources()
                .getIdentifier(bookmark.getIcon().substring(0, bookmark.getIcon().length() - 4), "drawable",
                        context.getPackageName()));
      } else {
        imgIcon.setImageResource(R.drawable.default_favicon);
      }
    } else {
      imgIcon.setImageResource(R.drawable.mailru);
    }
  }

  /**
   * Writes and posts only on a change, so choosing the current style again posts no
   * IconStyleChangedEvent.
   */
  public static void setBookmarkIconStyle(SharedPreferences preferences, int style) {
    if (preferences.getInt("icon_bookmark_style", 0) != style) {
      preferences.edit().putInt("icon_bookmark_style", style).apply();
      EventBus.getDefault().post(new IconStyleChangedEvent());
    }
  }

  /**
   * Handles request 15 from onActivityResult. A cancelled pick does nothing; a result without a
   * URI shows the failure toast; otherwise BackgroundImageTask runs with mode 2, the image
   * background code.
   */
  public static void onBackgroundImagePicked(Activity activity, StyleManager theme, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (data != null && data.getData() != null) {
        new BackgroundImageTask(activity, data, theme, 2).run();
      } else {
        ToastHelper.showText(activity, activity.getString(R.string.AMImgDesktopBackgroundFail), 0);
      }
    }
  }

  /**
   * Does nothing and returns false unless pref_clear_while_exit is on. Failures in the form-data
   * and image steps do not stop the rest, and only Exceptions from the image step are reported.
   * History trimming runs on its own thread, while pref_history is removed with a synchronous
   * commit. onBackPressed uses a false result to clear visual history under the other preference.
   */
  public static boolean clearApplicationData(Context context, boolean clearVisualHistory) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (preferences.getBoolean("pref_clear_while_exit", false)) {
      if (clearVisualHistory) {
        VisualHistory.getInstance(context).clear();
      }
      try {
        WebViewDatabase.getInstance(context).clearFormData();
      } catch (Throwable ignored) {
      }
      try {
        ImageFiles.clearVisHistoryImages(context, true);
      } catch (Throwable throwable) {
        if (throwable instanceof Exception) {
          Exception exception = (Exception) throwable;
          try {
            AppMetrica.reportError("clearApplicationData", exception);
          } catch (Exception reportException) {
            reportException.printStackTrace();
          }
        }
      }
      ClearAppDataDialogFragment.clearWebViewCache(context);
      SearchHistory.getInstance(context).clearQueries();
      SearchRepository repository = SearchRepository.getInstance(context);
      new Thread(new HistoryTrimTask(repository, 0)).start();
      preferences.edit().remove("pref_history").commit();
      return true;
    }
    return false;
  }

  /**
   * Only a NewMainActivity is marked; the MainResetEvent is posted for it and for no other
   * activity.
   */
  public static void markStartupPending(Activity activity) {
    if (activity instanceof NewMainActivity) {
      ((NewMainActivity) activity).pendingBackgroundUpdate = true;
      EventBus.getDefault().post(new MainResetEvent());
    }
  }

  /**
   * A panel color sent by the server wins over the image and is one-shot: it is applied, zeroed,
   * and color extraction from images is switched off. With no server color, extraction runs only
   * while pref_get_color_from_image is on.
   */
  public static void updatePanelColorFromImage(Context context, Bitmap bitmap) {
    StyleManager style = StyleManager.getInstance(context);
    int panelColorFromServer = style.prefs.getInt("pref_panel_color_from_server", 0);
    SharedPreferences stylePrefs = style.prefs;
    if (panelColorFromServer == 0) {
      if (stylePrefs.getBoolean("pref_get_color_from_image", true)) {
        Palette.Builder paletteBuilder = new Palette.Builder(bitmap);
        // The palette is taken from the image's top strip, the image width by the paletteHeight
        // dimension, where the panels lie.
        paletteBuilder.setRegion(0, 0, bitmap.getWidth(), Math.min(bitmap.getHeight(), context.getResources()
                .getDimensionPixelOffset(R.dimen.paletteHeight)));
        // The palette is generated asynchronously, and PanelPaletteListener applies the result to
        // the style.
        paletteBuilder.generate(new PanelPaletteListener(context, style));
      }
    } else {
      // The second panel color is the server color darkened by AppUtils.darkenColor.
      style.setPanelColors(panelColorFromServer, AppUtils.darkenColor(panelColorFromServer), 77);
      stylePrefs.edit().putInt("pref_panel_color_from_server", 0).apply();
      stylePrefs.edit().putBoolean("pref_get_color_from_image", false).apply();
    }
  }

  /**
   * Nothing happens unless updateData. After the data change, a page index past the new end falls
   * back to home: on page 5 when pageCount drops to 5 (indices 0 to 4), the pager goes to
   * getHomePageIndex().
   */
  public final void restoreCurrentPage(boolean updateData) {
    int nowPage = mainPager.getCurrentItem();
    if (updateData) {
      pagerAdapter.notifyDataSetChanged();
      mainPager.setCurrentItem(nowPage >= pagerAdapter.pageCount ? getHomePageIndex() : nowPage);
    }
  }

  /**
   * The Glide signature is the file length and modification time, so a new image written to the
   * same path is not served from Glide's cache. A missing file falls back to the default
   * background, with a toast when showFail.
   */
  public final void setBackgroundFromFile(boolean showFail, boolean updateColor, boolean fromEvent) {
    File image = new File(appContext.getFilesDir().getAbsolutePath() + "/msearch_back.jpg");
    if (image.exists()) {
      Glide.with(appContext).load(image).asBitmap()
              .override(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this))
              .signature(new StringSignature(image.length() + "@" + image.lastModified()))
              .listener(new ImageLoadListener(this, showFail, fromEvent, updateColor))
              .animate(android.R.anim.fade_in)
              .into(backgroundImage);
    } else {
      applyDefaultBackground(showFail, fromEvent);
    }
  }

  @Override
  public final void showSuggestList(List results) {
    // Both a result and typed text are needed; clearing the field while results arrive puts the
    // main pager back.
    if (results.size() > 0 && searchInput.getText().length() > 0) {
      mainPagerFrame.setVisibility(View.GONE);
      suggestList.setVisibility(View.VISIBLE);
      suggestAdapter.setItems(results);
    } else {
      mainPagerFrame.setVisibility(View.VISIBLE);
      pageIndicator.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The stored image file is deleted first, so a later setBackgroundFromFile finds nothing and
   * falls back to the default. A color sets the view's background and leaves its image as is,
   * which is why the color event clears the image first.
   */
  public final void setBackgroundColorOrRes(int resourceOrColor, boolean isColor, boolean updateData) {
    File imageFile = new File(appContext.getFilesDir().getAbsolutePath() + "/msearch_back.jpg");
    if (imageFile.exists()) {
      imageFile.delete();
    }
    if (isColor) {
      try {
        backgroundImage.setBackgroundColor(resourceOrColor);
      } catch (Exception e) {
      }
    } else {
      backgroundImage.setImageResource(resourceOrColor);
    }
    restoreCurrentPage(updateData);
  }

  /**
   * Runs only when voice search is available and enabled on the main screen. The trend's
   * voice_color is hex without '#', so "ff0000" becomes "#ff0000"; a string Color.parseColor
   * rejects falls back to the fixed default color.
   */
  public final void updateVoiceButtonColor() {
    boolean voiceSearchEnabled = IntentHelper.isVoiceSearchAvailable(appContext) && PreferenceManager.getDefaultSharedPreferences(appContext)
            .getBoolean("voice_search_on_main", true);

    if (voiceSearchEnabled) {
      Trend trendPromo = trendCache.getTrend(getApplicationContext());
      if (trendPromo != null && !StringUtils.isEmpty(trendPromo.getVoice_color())) {
        try {
          int color = Color.parseColor("#" + trendPromo.getVoice_color());
          Drawable d = ContextCompat.getDrawable(appContext, R.drawable.selector_gray_circle);
          d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
          voiceButton2.setBackground(d);
        } catch (Exception e) {
          int color = Color.parseColor("#1a73ef");
          Drawable d = ContextCompat.getDrawable(appContext, R.drawable.selector_gray_circle);
          d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
          voiceButton2.setBackground(d);
        }
      } else {
        int color = Color.parseColor("#1a73ef");
        Drawable d = ContextCompat.getDrawable(appContext, R.drawable.selector_gray_circle);
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        voiceButton2.setBackground(d);
      }
    }
  }

  @Override
  public final void onSuggestSubmitted(String s) {
    // Suggestions submitted by the keyboard are normalized and saved to history with a delay;
    // openSuggest skips normalization.
    performSearch(s, HistoryAddMode.WithDelay, true, null);
  }

  /**
   * Colors the submenu header with font_main. onCreate wraps the calls in a try, since a missing
   * item or submenu ends in a null dereference.
   */
  public final void setSubMenuHeader(int subMenuID, Menu menu) {
    SubMenu subMenu = menu.findItem(subMenuID).getSubMenu();
    SpannableString spannable = new SpannableString(menu.findItem(subMenuID).getTitle());
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.font_main));
    spannable.setSpan(colorSpan, 0, spannable.length(), 0);
    subMenu.setHeaderTitle(spannable);
  }

  /**
   * Does nothing on the widgets page. The panel fades in only from the home index onward and only
   * if it was GONE, so repeat calls do not restart the animation.
   */
  public final void showPanelLayout() {
    ViewPager pager = mainPager;
    if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1) {
      pageIndicator.setVisibility(View.VISIBLE);
      if (mainPager.getCurrentItem() >= getHomePageIndex() && panelLayout.getVisibility() == View.GONE) {
        panelLayout.setVisibility(View.VISIBLE);
        panelLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_enter));
      }
    }
  }

  public final void resetHomeButton() {
    voicePanelButton.setImageResource(R.drawable.ic_home_button);
    ((LinearLayout.LayoutParams) voicePanelButton.getLayoutParams()).bottomMargin = getResources()
            .getDimensionPixelSize(R.dimen.common_2dp);
  }

  /**
   * Acts only while the panel is GONE; the delayed path posts MainActionRunnable action 7 after
   * 500 ms on the main looper.
   */
  public final void restorePanelLayout(boolean delayed) {
    if (panelLayout.getVisibility() == View.GONE) {
      if (delayed) {
        new Handler(Looper.getMainLooper()).postDelayed(new MainActionRunnable(this, 7), 500L);
      } else {
        showPanelLayout();
      }
    }
  }

  /**
   * Also clears show_animation_notification, so onCreate stops loading the notification animation
   * on later launches.
   */
  public final void resetShortcutButton() {
    widgetsButton.setImageResource(R.drawable.ic_header_shortcut_regular);
    Animation animation = notificationAnimation;
    if (animation != null) {
      animation.cancel();
    }
    if (prefs.getBoolean("show_animation_notification", true)) {
      prefs.edit().putBoolean("show_animation_notification", false).apply();
    }
    widgetsButton.setPadding(0, 0, AppUtils.dpToPx(-3, this), 0);
  }

  /**
   * Needs the widgets fragment to exist. Scrolls smoothly to the last page, then posts
   * MainActionRunnable action 3 after 1500 ms when delayed, else at once.
   */
  public final void scrollToWidgetsPage(boolean delayed) {
    BookmarksPagerAdapter adapter = pagerAdapter;
    if (adapter != null && adapter.lastPageFragment != null) {
      mainPager.setCurrentItem(adapter.pageCount - 1, true);
      mainPager.postDelayed(new MainActionRunnable(this, 3), delayed ? 1500L : 0L);
    }
  }

  public final void openQrCode() {
    Intent intent = new Intent(this, ActivityQRCode.class);
    List engines = searchEngines;
    // The header pager starts at searchEngines.size() * 10, so the engine is its position modulo
    // the engine count: with 4 engines, position 42 gives engine 2.
    intent.putExtra("search_engine", (Parcelable) engines.get(searchPager.getCurrentItem() % engines.size()));
    intent.putExtra("search_current_page", searchPager.getCurrentItem());
    intent.putExtra("animation", 5);
    intent.putExtra("from_bookmark", true);
    returnAnimation = 5;
    startActivity(intent);
  }

  public final void performSearch(String query, HistoryAddMode addMode, boolean normalize, String historyTitle) {
    speedDialLastTime = System.currentTimeMillis();
    String searchTerm;
    if (normalize) {
      searchTerm = StringUtils.normalizeQuery(query);
    } else {
      searchTerm = query;
    }
    String url;
    if (Uri.parse(searchTerm).getScheme() == null) {
      url = "http://" + searchTerm;
    } else {
      url = searchTerm;
    }
    if (StringUtils.isUrl(url)) {
      openUrl(url);
    } else {
      boolean showVoiceSearch = voiceSearchShown;
      Intent intent = new Intent(this, ActivitySearchResult.class);
      SearchEngine engine = currentEngine();
      intent.putExtra("search_string", StringUtils.buildSearchUrl(getApplicationContext(), engine, searchTerm, showVoiceSearch));
      intent.putExtra("search_term", searchTerm);
      intent.putExtra("search_string_template", engine.getSearchUrl());
      intent.putExtra("search_current_page", searchPager.getCurrentItem());
      intent.putExtra("show_voice_search", showVoiceSearch);
      startActivity(intent);
      View view = searchInput;
      if (view != null) {
        view.postDelayed(new MainActivityRunnable(this, 3), 1000L);
      }
    }
    if (shouldAddToHistory(addMode)) {
      SearchHistory.getInstance(appContext).addQueryWithDelay(!StringUtils.isEmpty(historyTitle) ? historyTitle : query, addMode.withDelay());
    }
    // Reset after every search, and the header position is kept so returnHome can bring the engine
    // list back to it.
    suggestAdapter.adsShown = false;
    pendingSearchPage = searchPager.getCurrentItem();
  }

  /**
   * Only in portrait or on tablets. The line-scroll hint runs once, as MainActivityRunnable
   * actions 4 and 5 at 400 and 1400 ms. Trends and the speed dial show only on bookmark pages, not
   * the history page 0 and not the widgets page: with pageCount 5 that is pages 1 to 3.
   */
  public final void maybeShowLineScrollHint() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || isTablet) {
      if (prefs.getBoolean("show_line_scroll_bookmark", true)) {
        prefs.edit().putBoolean("show_line_scroll_bookmark", false).apply();
        bookmarksList.postDelayed(new MainActivityRunnable(this, 4), 400L);
        bookmarksList.postDelayed(new MainActivityRunnable(this, 5), 1400L);
      }

      int currentPage = mainPager.getCurrentItem();
      if (currentPage > 0 && currentPage < pagerAdapter.pageCount - 1) {
        showTrendLayout();
        ActivityAnalitics.reportSearchFocus("main");
        pageIndicator.setVisibility(View.GONE);
        if (bookmarkManager.changed || bookmarkManager.changed) {
          onPromoUpdated();
        }
        bookmarkAdapter.notifyDataSetChanged();
        bookmarksList.scrollToPosition(0);
        trendsAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Action codes: 1 and 9 go home, and 1 also resets the header to the default engine; 2 posts a
   * runnable after a second; 4 and 5 load the "extensions-android" or "faq" web app on the widgets
   * page; 8 scrolls to the widgets page. Any Exception is reported to AppMetrica instead of
   * reaching the caller.
   */
  public final void returnHome(int action, boolean animate) {
    try {
      searchInput.setText("");
      if (engineList.getVisibility() == View.VISIBLE) {
        setEngineVisible(false);
        if (pendingSearchPage != 0) {
          searchPager.setCurrentItem(pendingSearchPage);
          pendingSearchPage = 0;
        }
      }
      if (action == 1 || action == 9) {
        boolean resetEngine = action == 1;
        if (zenFragment != null && zenFragment.isTouchAllowed()) {
          zenFragment.scrollToTop();
        }
        skipRestartPaging = true;
        if (animate) {
          // With animation the page and engine switch run in DelayedViewAction after 475 ms;
          // without it they happen here, the engine reset to searchEngines.size() * 10, the
          // default header position.
          searchPager.postDelayed(new DelayedViewAction(this, resetEngine, 2), 475L);
        } else {
          if (resetEngine) {
            searchPager.setCurrentItem(searchEngines.size() * 10, true);
          }
          mainPager.setCurrentItem(getHomePageIndex());
        }
        // Remembers focus so dismissKeyboardAndClearFocus hands it to hideTrendLayout before
        // clearing it.
        if (searchInput.hasFocus()) {
          restoreSearchFocus = true;
        }
        dismissKeyboardAndClearFocus();
        AppMetrica.reportEvent("SpeedDialShow");
      } else if (action == 2) {
        mainPager.postDelayed(new MainActivityRunnable(this, 0), 1000L);
      } else if (action == 4 || action == 5) {
        WidgetFragment widgetPage = pagerAdapter.lastPageFragment;
        if (widgetPage != null) {
          if (action == 4) {
            // Each web app switch only runs while the widget page has a web view; lastTag is
            // emptied and the state set to active before the callback is posted to that view.
            View webView = widgetPage.webView;
            if (webView != null) {
              widgetPage.lastTag = "";
              widgetPage.widgetState = "active";
              widgetPage.widgetWebApp = "extensions-android";
              webView.post(new WidgetCallbackTask(2, widgetPage, "extensions-android"));
            }
          } else {
            View webView = widgetPage.webView;
            if (webView != null) {
              widgetPage.lastTag = "";
              widgetPage.widgetState = "active";
              widgetPage.widgetWebApp = "faq";
              webView.post(new WidgetCallbackTask(2, widgetPage, "faq"));
            }
          }
          // The follow-up runnable waits longer when animating, 750 ms against 200 ms.
          mainPager.postDelayed(new MainActivityRunnable(this, 1), animate ? 750L : 200L);
        }
      } else if (action == 8) {
        scrollToWidgetsPage(false);
      }
    } catch (Exception e) {
      try {
        AppMetrica.reportError("MainActivity_ReturnHome", e);
      } catch (Exception reportException) {
        reportException.printStackTrace();
      }
    }
  }

  /**
   * Sets the feed button icon from the stored feed name and reports the feed. "custom" uses the
   * saved own-feed bookmark through setBookmarkIcon and reports its URL or "Undefined"; an unknown
   * name gets the home feed drawable.
   */
  public final void updateZenIcon() {
    String feedName = appInfoStore.getNewsFeedName();
    switch (feedName) {
      case "custom": {
        Bookmark bookmark = ActivitySettingsNewsFeed.loadOwnFeed(prefs);
        setBookmarkIcon(appContext, bookmark, zenButton);
        String paramValue = bookmark != null ? bookmark.getUrl() : "";
        ActivityAnalitics.reportNewsFeed(StringUtils.isEmpty(paramValue) ? "Undefined" : paramValue);
        break;
      }
      case "foxnews":
        zenButton.setImageResource(R.drawable.foxnews);
        ActivityAnalitics.reportNewsFeed("foxnews");
        break;
      case "zen":
        zenButton.setImageResource(R.drawable.zen_main);
        ActivityAnalitics.reportNewsFeed("zen");
        break;
      case "mail":
        zenButton.setImageResource(R.drawable.mailru);
        ActivityAnalitics.reportNewsFeed("mail");
        break;
      case "gnews":
        zenButton.setImageResource(R.drawable.google_news_main);
        ActivityAnalitics.reportNewsFeed("gnews");
        break;
      case "yahoo":
        zenButton.setImageResource(R.drawable.yahoo);
        ActivityAnalitics.reportNewsFeed("yahoo");
        break;
      default:
        zenButton.setImageResource(R.drawable.homefeed);
        ActivityAnalitics.reportNewsFeed("homefeed");
        break;
    }
    // The adapter's feed fragment takes precedence; zenFragment is updated only when it is absent,
    // and its errors are ignored.
    BaseNewsFeedFragment feedFragment = pagerAdapter.feedFragment;
    if (feedFragment != null) {
      feedFragment.updateFeedIcon();
    } else {
      BaseNewsFeedFragment zen = zenFragment;
      if (zen != null) {
        try {
          zen.updateFeedIcon();
        } catch (Exception e) {
        }
      }
    }
  }

  @Override
  public final void setSuggestVisible(boolean visible) {
  }

  /**
   * Turning private mode on also clears visual history; IncognitoChangedEvent is posted in both
   * directions.
   */
  public final void togglePrivateMode() {
    WebProfileManager profile = webProfile;
    if (profile.privateMode) {
      profile.setPrivateMode(false);
      ActivityAnalitics.reportPrivateMode("MainForm", false);
      ToastHelper.showText(appContext, getString(R.string.PrivateModeOff), 0);
    } else {
      profile.setPrivateMode(true);
      VisualHistory.getInstance(getApplicationContext()).clear();
      ToastHelper.showText(appContext, getString(R.string.PrivateModeOn), 0);
      ActivityAnalitics.reportPrivateMode("MainForm", true);
    }
    EventBus.getDefault().post(new IncognitoChangedEvent());
  }

  public final void updateVoiceButtonIcon() {
    // Voice mode shows a microphone with uneven padding (8 dp sides, 9 top, 6 bottom); otherwise
    // the search icon gets 13 dp all round.
    if (voiceSearchOn) {
      voiceButton2.setImageResource(R.drawable.ic_microphone_white_36dp);
      int padding = getResources().getDimensionPixelSize(R.dimen.common_8dp);
      int topPadding = getResources().getDimensionPixelSize(R.dimen.common_9dp);
      int bottomPadding = getResources().getDimensionPixelSize(R.dimen.common_6dp);
      voiceButton2.setPadding(padding, topPadding, padding, bottomPadding);
    } else {
      int padding = getResources().getDimensionPixelSize(R.dimen.common_13dp);
      voiceButton2.setImageResource(R.drawable.center_search_btn);
      voiceButton2.setPadding(padding, padding, padding, padding);
    }
  }

  /**
   * Every call adds one to all_zen and today_zen in a single edit after resetDailyStats, and adds
   * one to the NewsfeedCount profile counter.
   */
  public final void countZenOpen() {
    StatsCounter counter = StatsCounter.getInstance(appContext);
    counter.resetDailyStats();
    SharedPreferences counterPrefs = counter.prefs;
    counterPrefs.edit().putInt("all_zen", counterPrefs.getInt("all_zen", 0) + 1)
            .putInt("today_zen", counterPrefs.getInt("today_zen", 0) + 1).apply();
    // coin_feed is incremented only when isTimeElapsed accepts lastZenTime with 5000 ms.
    // lastZenTime is then set to now. The all_zen and today_zen counters count every open.
    if (AppUtils.isTimeElapsed(counter.lastZenTime, 5000L)) {
      counter.lastZenTime = System.currentTimeMillis();
      counterPrefs.edit().putInt("coin_feed", counterPrefs.getInt("coin_feed", 0) + 1).apply();
    }
    AppMetrica.reportEvent("ZenOpen");
    AppMetrica.reportUserProfile(UserProfile.newBuilder()
            .apply(Attribute.customCounter("NewsfeedCount").withDelta(1.0)).build());
  }

  public final void updateZenVisibility() {
    // The feed button replaces the history button when the feed is on in either mode.
    boolean isZenOn = isZenPrimary() || isZenFullMode();
    if (isZenOn) {
      historyButton.setVisibility(View.GONE);
      zenButton.setVisibility(View.VISIBLE);
    } else {
      historyButton.setVisibility(View.VISIBLE);
      zenButton.setVisibility(View.GONE);
    }
  }

  /**
   * zenMode is recomputed as in onCreate: preference off gives 0, else 2 when
   * reportFeedWidgetState is true, else 1.
   */
  public final void refreshZenState() {
    zenUpdating = true;
    zenRefreshPending = false;
    int oldState = zenMode;
    if (prefs.getBoolean("pref_show_zen", true)) {
      zenMode = ActivitySettingsNewsFeed.reportFeedWidgetState(this, appInfoStore) ? 2 : 1;
    } else {
      zenMode = 0;
    }

    // Домашняя страница сдвигается, когда лента появляется или пропадает перед ней
    if (zenPageState > 0) {
      // Feed page appearing: zenPageState 1 with old mode 0 or 2 and new mode 1 becomes 2. Feed
      // page going away: old mode 1 and new mode 0 or 2 takes 2 back to 1. No change when the mode
      // stays 1.
      if (isZenPrimary()) {
        if (oldState != 1) {
          zenPageState++;
        }
      } else if (oldState == 1) {
        zenPageState--;
      }
    }

    // Rebuilding reruns loadBookmarkList, whose page count depends on the new zenMode, and returns
    // the pager to zenPageState.
    rebuildPagerAdapter();
    updateZenVisibility();
    zenUpdating = false;
  }

  @Override
  public final void openBookmark(Bookmark bookmark, boolean saveToVisHistory) {
    // Opens through IntentHelper, then posts MainActionRunnable action 10 after 500 ms.
    new IntentHelper(this).openBookmark(bookmark);
    trendLayout.postDelayed(new MainActionRunnable(this, 10), 500L);
  }

  @Override
  public final void openSuggest(String query, String historyTitle) {
    performSearch(query, HistoryAddMode.WithDelay, false, historyTitle);
  }

  @Override
  public final void onPromoUpdated() {
    // Reloads bookmarks and the promo of the current trend, null when there is no trend, then
    // clears the changed flag.
    bookmarkAdapter.setBookmarks(bookmarkManager.getBookmarks(appContext));
    bookmarkAdapter.setPromo(trendCache.getTrend(appContext) == null ? null : trendCache.getTrend(appContext).getPromo());
    bookmarkManager.changed = false;
  }

  @Override
  public final void onResumeSearch() {
    // The adapter is created in setupViews, so this may run before it exists.
    if (bookmarkAdapter != null) {
      bookmarkAdapter.notifyDataSetChanged();
    }
    updateVoiceButtonColor();
  }

  @Override
  public final void hideSuggest() {
    dismissKeyboardAndClearFocus();
    View view = searchInput;
    if (view != null) {
      view.clearFocus();
    }
  }

  /**
   * Long press on the keyboard button while voice search is off on the main screen: voice search
   * still starts when the device can recognise speech; otherwise the voice mistake dialog says it
   * cannot.
   */
  public final void checkFailedMessageForVoiceSearch() {
    if (IntentHelper.isVoiceSearchAvailable(appContext)) {
      startVoiceSearch();
    } else {
      handler.post(new SuggestRunnable(this, 0));
    }
  }

  /**
   * On the home page with voice available the panel button becomes the microphone with no bottom
   * margin; otherwise it becomes the home button again.
   */
  public final void updateMicWidget() {
    if (isVoicePanelActive()) {
      voicePanelButton.setImageResource(R.drawable.color_mic_widget);
      ((LinearLayout.LayoutParams) voicePanelButton.getLayoutParams()).bottomMargin = 0;
    } else {
      resetHomeButton();
    }
  }

  @Override
  public final void refresh() {
    // Only on API 33 and later; earlier versions grant notifications without asking, so nothing
    // happens there. The result goes to the CallbackAdapter registered in onCreate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      ((SharedPreferences) backgroundHelper.backupInfo).edit().putBoolean("notification_dialog_show", false).apply();
      permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
  }

  /**
   * A destroyed feed page is forgotten, so nothing later reaches its freed web view.
   */
  public final void onNewsFeedDestroyed(BaseNewsFeedFragment fragment) {
    if (zenFragment == fragment) {
      zenFragment = null;
    }
    if (pagerAdapter != null && pagerAdapter.feedFragment == fragment) {
      pagerAdapter.feedFragment = null;
    }
    if (pagerAdapter != null && pagerAdapter.secondPageFragment == fragment) {
      pagerAdapter.secondPageFragment = null;
    }
  }

  public final int getHomePageIndex() {
    // With the feed on its own page, page 0 is history and 1 the feed, so home is 2; otherwise
    // home is 1.
    return isZenPrimary() ? 2 : 1;
  }

  @Override
  public final void setFeedActive(boolean active) {
    // Both feed holders can exist at once, so each is told separately.
    BaseNewsFeedFragment zen = zenFragment;
    if (zen != null) {
      zen.setFeedActive(active);
    }
    BookmarksPagerAdapter adapter = pagerAdapter;
    if (adapter != null) {
      BaseNewsFeedFragment feedFragment = adapter.feedFragment;
      if (feedFragment != null) {
        feedFragment.setFeedActive(active);
      }
    }
  }

  /**
   * Returns the visible bookmarks plus a trailing add tile, and as side effects sets pageCount and
   * bookmarksPerRow; callers read those fields after the call. On an app update it merges new
   * built-in bookmarks into the saved ones and records the new version code.
   */
  public final ArrayList loadBookmarkList() {
    int versionCode = -1;
    try {
      versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    ArrayList newBookmarks;
    // Only when the installed version code is above the stored one, so this merge runs once per
    // update; a failed version lookup (-1) skips it.
    if (versionCode != -1 && versionCode > prefs.getInt("pref_last_version_code", 0)) {
      BookmarkManager manager = bookmarkManager;
      Context context = appContext;
      if (new File(manager.filesDir, "bookmark_list.json").exists()) {
        // После обновления приложения встроенные закладки берут данные из новой поставки
        ArrayList defaultBookmarks = SearchEngineLoader.loadBookmarks(context);
        newBookmarks = manager.readBookmarksFile();
        Iterator iterator = newBookmarks.iterator();
        while (iterator.hasNext()) {
          Bookmark bookmark = (Bookmark) iterator.next();
          // User bookmarks stay as they are. A built-in bookmark whose id matches a new default
          // takes its icon, name, URLs and tags, and that default is removed from the list; a
          // built-in bookmark with no matching id is dropped.
          if (!bookmark.isUserBookmark()) {
            boolean found = false;
            Iterator defaultIterator = defaultBookmarks.iterator();
            while (defaultIterator.hasNext()) {
              Bookmark defaultBookmark = (Bookmark) defaultIterator.next();
              if (bookmark.getId() != defaultBookmark.getId()) {
                continue;
              }
              bookmark.setIcon(defaultBookmark.getIcon());
              bookmark.setName(defaultBookmark.getName());
              bookmark.setUrl(defaultBookmark.getUrl());
              bookmark.setNativeUrl(defaultBookmark.getNativeUrl());
              bookmark.setTags(defaultBookmark.getTags());
              defaultIterator.remove();
              // A default that is now hidden hides a visible local copy only for the listed icon
              // names; others keep the user's visibility.
              if (defaultBookmark.isHidden() && !bookmark.isHidden()) {
                String icon = bookmark.getIcon();
                if ("ticketmaster.png".equals(icon) || "yandexafisha.png".equals(icon)
                        || "rediff.png".equals(icon) || "yelp.png".equals(icon)
                        || "booking.png".equals(icon)) {
                  bookmark.setHidden(true);
                }
              }
              found = true;
              break;
            }
            if (!found) {
              iterator.remove();
            }
          }
        }
        // Only defaults with no saved match are left, so they are appended as new built-in
        // bookmarks and the merged list is saved.
        newBookmarks.addAll(defaultBookmarks);
        BookmarkManager.save(context, newBookmarks, false);
      } else {
        newBookmarks = SearchEngineLoader.loadBookmarks(context);
      }
      manager.bookmarks = newBookmarks;
      EventBus.getDefault().post(new BookmarksChangedEvent());

      // Committed after the merge, so a crash before this point makes the next start merge again.
      prefs.edit().putInt("pref_last_version_code", versionCode).commit();
      prefs.edit().putString("pref_last_locale", AppUtils.getLocale(getApplicationContext())).commit();
    } else {
      newBookmarks = bookmarkManager.getBookmarks(appContext);
    }

    ArrayList arrayList = new ArrayList<>();
    for (Bookmark b : (ArrayList<Bookmark>) newBookmarks) {
      if (!b.isHidden()) {
        arrayList.add(b);
      }
    }

    // Id -300 marks the add tile; callers that open bookmarks skip it.
    arrayList.add(new Bookmark(-300, "add_new_bookmark_icon.png", "", "", "", false));

    bookmarksPerRow = 20;
    // Outside full mode the count is history, widgets, one page for each started group of
    // bookmarksPerPage and the feed page if separate. With 20 per page and 25 items: 3 + 1 + 1 =
    // 5, no minus since 25 % 20 = 5. With 20 items: 3 + 1 + 1 - 1 = 4, one grid page.
    if (!isZenFullMode() || zenRefreshPending) {
      pageCount = 3 + (isZenPrimary() ? 1 : 0);
      pageCount += arrayList.size() / bookmarksPerPage;
      if (arrayList.size() % bookmarksPerPage == 0) {
        pageCount--;
      }
    } else {
      // In full mode the first bookmarksPerRow items add no page; only the rest fill extra pages.
      // With 20 per row, 45 items, 20 per page: 3 + 1 = 4, plus 25 / 20 = 1 gives 5, kept since 25
      // % 20 is not 0. With 20 items or fewer it stays 3.
      pageCount = 3 + (isZenPrimary() ? 1 : 0);
      // 12 per row when display or screen width is at least 750 dp; otherwise 8 in landscape and
      // 20 in portrait, which is why onConfigurationChanged rebuilds in full mode.
      float width = AppUtils.pxToDp(AppUtils.getDisplayWidth(this), this);
      if (width >= 750.0F) {
        bookmarksPerRow = 12;
      } else {
        width = AppUtils.pxToDp(AppUtils.getScreenWidth(this), this);
        if (width >= 750.0F) {
          bookmarksPerRow = 12;
        } else {
          bookmarksPerRow = AppUtils.isLandscape(this) ? 8 : 20;
        }
      }
      if (arrayList.size() > bookmarksPerRow) {
        pageCount++;
        pageCount += (arrayList.size() - bookmarksPerRow) / bookmarksPerPage;
        if ((arrayList.size() - bookmarksPerRow) % bookmarksPerPage == 0) {
          pageCount--;
        }
      }
    }
    return arrayList;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Requests 123 and 137 return from default-browser prompts. Success reports the setting; a 137
    // result that is OK but not default opens the settings screen, unless it came within 300 ms of
    // shortcutTime.
    if (requestCode == 123 || requestCode == 137) {
      if (IntentHelper.isDefaultBrowser(this)) {
        ToastHelper.showRes(R.string.DefaultBrowserSuccess, 1, appContext);
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("DefaultBrowser", "on");
        AppMetrica.reportEvent("Settings", eventParams);
      } else if (resultCode == Activity.RESULT_OK && requestCode == 137 && (System.currentTimeMillis() - shortcutTime > 300L)) {
        DefaultBrowserDialogFragment2.openDefaultBrowserSettings(this, false);
      }
    } else if (requestCode == 125) {
      // A null resolve or one resolved to the "android" package means there is no default, only
      // the chooser, so the settings screen opens.
      ResolveInfo info = IntentHelper.resolveDefaultBrowser(this);
      if (info == null || info.activityInfo.packageName.equals("android")) {
        ActivitySettings.openDefaultBrowserSettings(this);
      }
    } else if (requestCode == 15) {
      onBackgroundImagePicked(this, theme, resultCode, data);
    }
  }

  /**
   * Back closes layers in order: the suggest list, the speed dial, the feed's scroll or web
   * history, and the history or widgets page back to home. Only on a grid or home page does it run
   * the exit cleanup and leave.
   */
  @Override
  public final void onBackPressed() {
    if (suggestList.getVisibility() == View.VISIBLE) {
      suggestList.setVisibility(View.GONE);
      mainPagerFrame.setVisibility(View.VISIBLE);
      if (trendLayout.getVisibility() == View.VISIBLE) {
        hideSpeedDial();
      } else {
        pageIndicator.setVisibility(View.VISIBLE);
      }
    } else if (trendLayout.getVisibility() == View.VISIBLE) {
      hideSpeedDial();
    } else {
      // On page 1 with a touchable feed scrolled down, the first back press only scrolls up.
      if (mainPager.getCurrentItem() == 1) {
        if (zenFragment != null && zenFragment.isTouchAllowed() && !zenFragment.isAtTop()) {
          zenFragment.scrollToTop();
          return;
        }
      }
      // On page 1 with a feed fragment, back walks its web history and then goes home through the
      // fragment's activity reference, never leaving the app from the feed.
      int currentPage = mainPager.getCurrentItem();
      if (currentPage == 1) {
        BaseNewsFeedFragment feedPage = pagerAdapter.feedFragment;
        if (feedPage != null) {
          WebView webView = feedPage.webView;
          if (webView != null && webView.canGoBack()) {
            feedPage.webView.goBack();
            return;
          }
          NewMainActivity activity = feedPage.mainActivity;
          if (activity != null) {
            activity.mainPager.setCurrentItem(activity.getHomePageIndex());
          }
          return;
        }
      }
      if (currentPage == 0) {
        mainPager.setCurrentItem(getHomePageIndex());
      } else if (currentPage == pagerAdapter.pageCount - 1) {
        WidgetFragment lastPage = pagerAdapter.lastPageFragment;
        if (lastPage != null) {
          WebView webView = lastPage.webView;
          if (webView != null && webView.canGoBack()) {
            lastPage.webView.goBack();
            return;
          }
        }
        mainPager.setCurrentItem(getHomePageIndex());
      } else {
        Context context = appContext;
        // A false result means exit cleanup is off, so visual history is cleared only under
        // pref_clear_history_after_exit.
        if (!clearApplicationData(context, true)
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_clear_history_after_exit", false)) {
          VisualHistory.getInstance(context).clear();
        }
        // Private mode does not outlast leaving this screen with back.
        if (webProfile.privateMode) {
          webProfile.setPrivateMode(false);
        }
        super.onBackPressed();
      }
    }
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnSearch:
        ActivityAnalitics.reportMainScreenClick("search");
        String searchText;
        // A pendingSearch value takes precedence and is consumed; otherwise the typed text is
        // used. Empty or blank text clears the field and hides the keyboard instead of searching.
        if (pendingSearch.equals("")) {
          searchText = searchInput.getText().toString();
        } else {
          searchText = pendingSearch;
          pendingSearch = "";
        }
        if (searchText.length() != 0 && !StringUtils.isBlank(searchText)) {
          // Button searches are added to history at once (HistoryAddMode.Add), unlike suggestions,
          // which use WithDelay.
          performSearch(searchText, HistoryAddMode.Add, true, null);
        } else {
          searchInput.setText("");
          inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
          searchInput.postDelayed(new MainActionRunnable(this, 2), 300L);
        }
        voiceSearchShown = false;
        break;
      case R.id.btnClearSearch:
        searchInput.setText("");
        if (!searchInput.hasFocus()) {
          fakeCursorLayout.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.imgBookmark:
        ActivityAnalitics.reportMainScreenClick("bookmarks");
        Intent intentBookmark = new Intent(this, ActivityBookmarks.class);
        intentBookmark.putExtra("choose_bookmark_fragment", 2);
        intentBookmark.putExtra("from_form", "main");
        startActivityForResult(intentBookmark, 1);
        if (searchInput != null) {
          searchInput.clearFocus();
        }
        break;
      case R.id.ivWidgets:
        // Toggles between the widgets page and home.
        if (mainPager.getCurrentItem() == pagerAdapter.pageCount - 1) {
          mainPager.setCurrentItem(getHomePageIndex());
        } else {
          showSearchPanel();
        }
        break;
      case R.id.btnPaste:
        if (clipboardHelper.hasClipboardText()) {
          searchInput.setText(clipboardHelper.getClipboardText(true));
          searchInput.setSelection(searchInput.getText().length());
        }
        pasteLayout.setVisibility(View.GONE);
        break;
      case R.id.etSearch:
        // Tapping the empty field offers pasting when the clipboard has text.
        if (clipboardHelper.hasClipboardText() && searchInput.getText().length() == 0) {
          pasteLayout.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.ivKeyBoard:
        // With voice search on, the centre button starts voice search; otherwise it focuses the
        // field and opens the keyboard.
        if (voiceSearchOn) {
          startVoiceSearch();
          ActivityAnalitics.reportVoiceSearch("keyboard");
          ActivityAnalitics.reportMainScreenClick("voice_center");
        } else {
          AppMetrica.reportEvent("KeyboardButtonTap");
          searchInput.requestFocus();
          inputMethodManager.showSoftInput(searchInput, 0);
        }
        break;
      case R.id.ivSettings:
        AppMetrica.reportEvent("MainMenuOpen");
        ActivityAnalitics.reportMainScreenClick("settings");
        settingsMenu.show();
        break;
      case R.id.ivVisHistory:
        ActivityAnalitics.reportMainScreenClick("tabs");
        IntentHelper.openVisualHistory(1, this, null);
        break;
      case R.id.trendLayout:
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // The first tap outside only clears focus; a tap with no focus closes the speed dial.
        if (searchInput.hasFocus()) {
          searchInput.clearFocus();
        } else {
          hideSpeedDial();
        }
        break;
      case R.id.ivVoiceSearchPanel:
        // Acts as the microphone when isVoicePanelActive; otherwise it works as a home button,
        // page 2 when the feed has its own page, else page 1 with the feed scrolled to the top.
        if (isVoicePanelActive()) {
          ActivityAnalitics.reportVoiceSearch("main");
          ActivityAnalitics.reportMainScreenClick("voice");
          startVoiceSearch();
        } else if (isZenPrimary()) {
          mainPager.setCurrentItem(2);
        } else {
          mainPager.setCurrentItem(1);
          if (zenFragment != null && zenFragment.isTouchAllowed()) {
            zenFragment.scrollToTop();
          }
        }
        break;
      case R.id.ivZen:
        if (isZenPrimary()) {
          mainPager.setCurrentItem(1, true);
        } else {
          // Full or no-feed mode: the feed is on page 1. A missing fragment, or full mode with a
          // refresh pending, rebuilds the adapter with a forced reload instead of touching the
          // fragment.
          if (zenPageState != 1) {
            mainPager.setCurrentItem(1, true);
          }
          if (zenFragment != null && (!zenRefreshPending || !isZenFullMode())) {
            if (zenFragment != null) {
              if (zenFragment.isTouchAllowed()) {
                zenFragment.scrollToTop();
              } else {
                zenFragment.showFeedContent();
              }
            }
          } else {
            zenRefreshPending = false;
            forceZenReload = true;
            rebuildPagerAdapter();
          }
        }
        ActivityAnalitics.reportMainScreenClick("zen");
        break;
      case R.id.ivHistory:
        mainPager.setCurrentItem(0, true);
        ActivityAnalitics.reportMainScreenClick("history");
        break;
      case R.id.ivCameraSearchPanel:
        requestCameraPermission(false);
        break;
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    AppMetrica.reportEvent("MainScreenRotated");
    // Item widths depend on screen width, so they are recomputed on every rotation.
    bookmarkAdapter.updateItemWidth(this);
    bookmarkAdapter.notifyDataSetChanged();
    // On phones landscape closes the speed dial, and returning to portrait with an empty focused
    // field shows it again.
    if (!isTablet) {
      int orientation = configuration.orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        if (trendLayout.getVisibility() == View.VISIBLE) {
          hideTrendLayout(false);
        }
      } else if (orientation == Configuration.ORIENTATION_PORTRAIT
              && searchInput.getText().toString().length() == 0 && searchInput.hasFocus()) {
        maybeShowLineScrollHint();
      }
    }
    // In full feed mode portrait rebuilds the pages, since bookmarksPerRow depends on orientation;
    // landscape only scrolls the feed back to the top.
    if (ActivitySettingsNewsFeed.reportFeedWidgetState(this, appInfoStore)) {
      int orientation = configuration.orientation;
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        rebuildPagerAdapter();
      } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        if (zenFragment != null && !zenFragment.isAtTop()) {
          zenFragment.scrollTo(0);
        }
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Work up to setContentView needs only preferences and singletons; ActivityWithSearch.onCreate
    // runs later, after the views, engine pager and main adapter exist.
    preCreate();

    appContext = getApplicationContext();

    // The permission launcher must be registered before the activity starts, so it is created here
    // and not in refresh.
    permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CallbackAdapter(this, 11));

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    voiceSearchOn = IntentHelper.isVoiceSearchAvailable(appContext)
            && PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("voice_search_on_main", true);
    webProfile = WebProfileManager.getInstance(appContext);
    appInfoStore = AppParamsManager.getInstance(appContext);
    zenMode = prefs.getBoolean("pref_show_zen", true) ?
            (ActivitySettingsNewsFeed.reportFeedWidgetState(this, appInfoStore) ? 2 : 1) : 0;
    // A restored instance takes back its intent and feed state; a fresh start in private mode
    // clears visual history.
    if (savedInstanceState != null) {
      openedFromIntent = savedInstanceState.getBoolean("opened_intent");
      tizerState = savedInstanceState.getInt("tizer_state", 0);
      tizerWasShown = savedInstanceState.getBoolean("tizer_was_showed", false);
      newsFeedName = savedInstanceState.getInt("news_feed_name", 0);
      newsFeedUrl = savedInstanceState.getString("news_feed_url", "");
    } else {
      if (webProfile.privateMode)
        VisualHistory.getInstance(appContext).clear();
    }

    SearchApp app = (SearchApp) getApplicationContext();

    // A zero startCount means not yet loaded; it comes from the bookmark_max_count resource, falls
    // back to 20, and stays on the application for later launches.
    if (app.startCount == 0) {
      app.startCount = app.getResources().getInteger(R.integer.bookmark_max_count);
      if (app.startCount == 0)
        app.startCount = 20;
    }

    bookmarksPerPage = app.startCount;
    isTablet = appContext.getResources().getBoolean(R.bool.isTablet);

    trendCache = TrendCache.getInstance(appContext);
    trendCache.loadInBackground(appContext, false);

    busHolder = DiskCache.getInstance();
    ((ArrayList) busHolder.observers).add(this);

    setContentView(R.layout.activity_main);

    loadEngines();

    // Мигающий курсор в поле поиска
    View cursorView = findViewById(R.id.ivCursor);
    fakeCursorLayout = findViewById(R.id.layoutWithFakeCursor);
    // ObjectAnimator drives the cursor view's visibility between GONE and VISIBLE, repeating
    // forever every 1000 ms.
    ObjectAnimator anim = ObjectAnimator.ofInt(cursorView, "visibility", View.GONE, View.VISIBLE);
    anim.setRepeatCount(ValueAnimator.INFINITE);
    anim.setDuration(1000L);
    anim.start();

    int versionCode = -1;
    try {
      versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }

    // Runs before loadBookmarkList writes the new version code, so both see the same update;
    // zeroing the last update time makes app params due for a refresh.
    if (versionCode != -1 && versionCode > PreferenceManager.getDefaultSharedPreferences(appContext).getInt("pref_last_version_code", 0)) {
      prefs.edit().putLong("last_update_app_params_time", 0L).commit();
    }
    // Once the app stops being the default browser, a reminder is scheduled 24 hours (86400000 ms)
    // later; the default-browser dialog logic below reads it.
    if (IntentHelper.isDefaultBrowser(appContext)) {
      AppMetrica.reportEvent("DefaultSearchSet");
      prefs.edit().putBoolean("reset_default_browser_may_show", true).apply();
    } else if (prefs.getBoolean("reset_default_browser_may_show", false)) {
      prefs.edit().putBoolean("reset_default_browser_may_show", false).apply();
      prefs.edit().putLong("reset_default_browser_next_time_show", System.currentTimeMillis() + 86400000L).apply();
    }

    AppUtils.getGoogleAdsId(appContext);

    Intent intent = getIntent();

    // Same preference and rule as the OrientationEvent handler.
    if (prefs.getBoolean("pref_rotate_main_screen", false)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    ((ArrayList) SyncManager.getInstance(appContext).listeners).add(this);
    clipboardHelper = new MultiAdapter(getApplicationContext());

    searchInput = (EditText) findViewById(R.id.etSearch);
    panelLayout = findViewById(R.id.panelLayout);
    trendLayout = findViewById(R.id.trendLayout);

    findViewById(R.id.trendLayout).setOnClickListener(this);

    backgroundImage = (ImageView) findViewById(R.id.ivMainScreenBack);

    settingsButton = (ImageView) findViewById(R.id.ivSettings);
    settingsButton.setOnClickListener(this);
    voiceButton2 = (ImageView) findViewById(R.id.ivKeyBoard);
    voiceButton2.setOnClickListener(this);
    voiceButton2.setOnLongClickListener(new MainViewLongClickListener(this, 0));
    updateVoiceButtonIcon();

    zenButton = (ImageView) findViewById(R.id.ivZen);
    zenButton.setOnClickListener(this);
    zenButton.setOnLongClickListener(new MainViewLongClickListener(this, 1));

    historyButton = (ImageView) findViewById(R.id.ivHistory);
    historyButton.setOnClickListener(this);
    updateZenVisibility();
    visHistoryButton = (ImageView) findViewById(R.id.ivVisHistory);
    visHistoryButton.setOnClickListener(this);

    pasteLayout = findViewById(R.id.layoutCopy);

    searchInput.setOnClickListener(this);
    searchInput.addTextChangedListener(new SearchTextWatcher(this, 0));
    searchInput.setOnTouchListener(new AddressBarTouchListener());
    clearSearchButton = (ImageButton) findViewById(R.id.btnClearSearch);
    searchButton = (Button) findViewById(R.id.btnSearch);
    clearSearchButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    bookmarkButton = (ImageView) findViewById(R.id.imgBookmark);
    voicePanelButton = (ImageView) findViewById(R.id.ivVoiceSearchPanel);
    voicePanelButton.setOnClickListener(this);
    cameraPanelButton = findViewById(R.id.ivCameraSearchPanel);
    cameraPanelButton.setOnClickListener(this);
    bookmarkButton.setOnClickListener(this);

    engineList = (ListView) findViewById(R.id.lvEngines);
    mainSearchLayout = (ViewGroup) findViewById(R.id.linLayoutMainSearch);
    mainFormContainer = (ViewGroup) findViewById(R.id.mainFormContainer);
    titleLayout = (ViewGroup) findViewById(R.id.relLayoutTitle);

    widgetsButton = (ImageView) findViewById(R.id.ivWidgets);
    widgetsButton.setOnClickListener(this);
    // The shortcut notification animation is loaded only for installs from version code 114 on;
    // older installs have the flag cleared for good.
    if (prefs.getBoolean("show_animation_notification", true)) {
      if (AppUtils.getInstallVersionCode(appContext) >= 114)
        notificationAnimation = AnimationUtils.loadAnimation(appContext, R.anim.scale_notif);
      else
        prefs.edit().putBoolean("show_animation_notification", false).apply();
    }

    suggestList = (RecyclerView) findViewById(R.id.lvSuggest);

    setupSuggestList();
    setupViews();

    upDivider = findViewById(R.id.upDivider);
    findViewById(R.id.panelDivider);
    mainPagerFrame = (ViewGroup) findViewById(R.id.frameLayoutWithMainPager);
    findViewById(R.id.btnPaste).setOnClickListener(this);

    // Must run before the adapter is built, because it sets pageCount and bookmarksPerRow.
    bookmarks = loadBookmarkList();

    mainPager = (AnimationViewPager) findViewById(R.id.viewpagerMain);
    mainPager.requestDisallowInterceptTouchEvent(true);
    // The adapter is attached only later in this method, after updateZenIcon.
    pagerAdapter = new BookmarksPagerAdapter(getSupportFragmentManager(), bookmarks, pageCount, bookmarksPerPage, isZenPrimary(),
            isZenFullMode() && !zenRefreshPending, bookmarksPerRow, true, forceZenReload);

    pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    // Opening with the keyboard shows the speed dial and focuses the field, in portrait or on
    // tablets; otherwise the keyboard stays hidden and the panel, indicator and fake cursor show.
    if (prefs.getBoolean("pref_show_keyboard", false) || intent.getBooleanExtra("extra_open_keyboard", false)) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || isTablet) {
        onPromoUpdated();
        showTrendLayout();
        ActivityAnalitics.reportSearchFocus("main");
        searchInput.requestFocus();
      }
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      panelLayout.setVisibility(View.VISIBLE);
      pageIndicator.setVisibility(View.VISIBLE);
      hideTrendLayout(false);
      fakeCursorLayout.setVisibility(View.VISIBLE);
    }

    searchPager = (ViewPagerWithBlock) findViewById(R.id.viewpagerHeader);
    pageCallback = new TabSelectionListener(this, 0);
    searchPager.addOnPageChangeListener(pageCallback);


    // Each extra_open_page code is handled once per activity: 10 settings, 11 a notification
    // bookmark, 101 and 103 analytics only, 102 the first bookmark, 104, 105, 108 and 112 voice
    // search, 106 and 109 the QR screen, 110 and 111 delayed pager actions, 113 camera search.
    int pageOpen = intent.getIntExtra("extra_open_page", -1);
    if (pageOpen != -1 && !openedFromIntent) {
      openedFromIntent = true;
      switch (pageOpen) {
        case 10:
          openSettings();
          break;
        case 11: {
          Bookmark bookmark = (Bookmark) getIntent().getParcelableExtra("extra_notification_bookmark_num");
          if (bookmark != null) {
            // URLs starting with either listed prefix are replaced by one fixed URL before the
            // bookmark opens.
            if (bookmark.getUrl() != null
                    && (bookmark.getUrl().startsWith("https://yandex.ru/?clid=") || bookmark.getUrl().startsWith("https://www.yandex.ru/?clid="))) {
              bookmark.setUrl("https://yandex.ru/?clid=CLID_PLACEHOLDER");
            }
            String bookmarkTitle = bookmark.getName();
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("title", bookmarkTitle);
            AppMetrica.reportEvent("NotificationPanelClick", eventParams);
            // The add tile (id -300) is never opened as a bookmark.
            if (bookmark.getId() != -300) {
              new IntentHelper(this).openBookmark(bookmark);
            }
          }
          break;
        }
        case 101:
          AppMetrica.reportEvent("OpenAppFromWidget", Collections.singletonMap("source", (Object) ("WidgetSearch")));
          break;
        case 102:
          if (bookmarks.size() > 0) {
            Bookmark b = (Bookmark) bookmarks.get(0);
            if (b.getId() != -300) {
              new IntentHelper(this).openBookmark(b);
            }
          }
          AppMetrica.reportEvent("OpenAppFromWidget", Collections.singletonMap("source", (Object) ("WidgetHomeBtn")));
          break;
        case 103:
          AppMetrica.reportEvent("OpenAppFromWidget", Collections.singletonMap("source", (Object) ("WidgetIcon")));
          break;
        case 104: {
          ActivityAnalitics.reportVoiceSearch("panel");
          HashMap<String, Object> eventParams = new HashMap<>();
          eventParams.put("item", "voice");
          AppMetrica.reportEvent("SearchPanelClick", eventParams);
          openedFromPanel = true;
          startVoiceSearch();
          break;
        }
        case 105:
          ActivityAnalitics.reportVoiceSearch("homescreen");
          openedFromPanel = true;
          startVoiceSearch();
          break;
        case 106: {
          ActivityAnalitics.reportQrCodeButtonTap("panel");
          HashMap<String, Object> eventParams = new HashMap<>();
          eventParams.put("item", "qr");
          AppMetrica.reportEvent("SearchPanelClick", eventParams);
          openQrCode();
          break;
        }
        case 107:
          AppMetrica.reportEvent("SearchPanelClick", Collections.singletonMap("item", (Object) ("field")));
          break;
        case 108:
          ActivityAnalitics.reportVoiceSearch("widget");
          openedFromPanel = true;
          startVoiceSearch();
          break;
        case 109:
          ActivityAnalitics.reportQrCodeButtonTap("widget");
          openQrCode();
          break;
        case 110:
          mainPager.postDelayed(new MainActionRunnable(this, 0), 450L);
          break;
        case 111: {
          String widgetName = getIntent().getStringExtra("widgetName");
          mainPager.postDelayed(new TaskRunnable(13, this, widgetName), 450L);
          break;
        }
        case 112:
          openedFromPanel = true;
          startVoiceSearch();
          break;
        case 113:
          requestCameraPermission(true);
          break;
        default:
          break;
      }
    }

    SearchEnginePagerAdapter enginePager = new SearchEnginePagerAdapter(getSupportFragmentManager(), searchEngines);
    super.pagerAdapter = enginePager;
    searchPager.setAdapter(enginePager);
    // Starting at ten times the engine count leaves room to page both ways; with 5 engines
    // position 50 shows engine 50 % 5 = 0.
    searchPager.setCurrentItem(searchEngines.size() * 10);
    savedPageIndex = searchPager.getCurrentItem();
    searchInput.addTextChangedListener(new SearchTextWatcher(this, 1));

    super.onCreate(savedInstanceState);

    backgroundHelper = AppSettings.getInstance(appContext);
    boolean autoMode = !getResources().getBoolean(R.bool.lightModeEnabled);
    // Night mode counts as theme code 2. Automatic day/night is applied only for code -1 and while
    // the user has not forced a background through restoreMainBackColor.
    int themeCode = StyleManager.getInstance(this).nightMode ? 2
            : ((SharedPreferences) backgroundHelper.backupInfo).getInt("app_theme_code", 1);
    if (themeCode == -1
            && !((SharedPreferences) backgroundHelper.backupInfo).getBoolean("main_back_changed_force", false)) {
      AppSettings.applyDayNightMode(this, autoMode);
    }

    StyleManager style = theme;
    style.eventsEnabled = true;
    // Background codes: 0 white, 1 black, 2 the stored image, 3 the saved color, skipped when it
    // is 0. updateData is false because the pager adapter is not attached yet.
    switch (style.backCode) {
      case 0:
        setBackgroundColorOrRes(android.R.color.white, false, false);
        break;
      case 1:
        setBackgroundColorOrRes(R.color.StyleColorBlackPrimary, false, false);
        break;
      case 2:
        setBackgroundFromFile(false, false, false);
        break;
      case 3:
        int color = prefs.getInt("pref_main_back_color", 0);
        if (color != 0) {
          setBackgroundColorOrRes(color, true, false);
        }
        break;
    }

    // A launcher start that lands on a non-root instance finishes it, so the task's existing
    // screen stays in front instead of a second copy.
    if (!isTaskRoot()) {
      Intent intentCheckRoot = getIntent();
      if (intentCheckRoot != null && intentCheckRoot.hasCategory("android.intent.category.LAUNCHER")
              && "android.intent.action.MAIN".equals(intentCheckRoot.getAction())) {
        finish();
      }
    }

    searchInput.setOnFocusChangeListener(new FocusChangeListener(this, 0));

    String appVersionName = AppUtils.getVersionName(appContext);

    // A new version name resets the open counter used by the rate dialog and clears the WebView
    // cache.
    if (!appVersionName.equals(prefs.getString("pref_app_version", ""))) {
      prefs.edit().putInt("pref_app_open_count", 0)
              .putString("pref_app_version", appVersionName).apply();
      ClearAppDataDialogFragment.clearWebViewCache(appContext);
    }

    long launchCount = prefs.getLong("count_start_app_general", 0L);
    if (launchCount == 0L) {
      firstStart = true;
    }

    // When the location dialog shows, the keyboard stays hidden and the launch counts as shown, so
    // the later dialogs wait.
    if (LocationPermissionDialogFragment.showIfNeeded(this)) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      firstStart = true;
      dialogShown = true;
    } else {
      pendingBackgroundUpdate = true;
    }

    if (prefs.getBoolean("with_tutorial_main", true)) {
      TutorialDialogFragment tutorialDialogFragment = new TutorialDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("arg_tutorial_type", 0);
      tutorialDialogFragment.setArguments(bundle);
      // The tutorial flag is committed only after show succeeds; an IllegalStateException leaves
      // it set, and onRestart tries again.
      try {
        tutorialDialogFragment.show(getSupportFragmentManager(), "tutorial_dialog_fragment");
        prefs.edit().putBoolean("with_tutorial_main", false).commit();
      } catch (IllegalStateException e) {
      }
      pendingBackgroundUpdate = false;
      dialogShown = true;
    }

    if (!openedFromPanel) {

      int count = prefs.getInt("pref_app_open_count", 0);

      // The first launch schedules the default-browser dialog for seven days (604800000 ms) later.
      if (prefs.getLong("next_time_show_dialog_def_browser", 0L) == 0L) {
        long nextTimeShow = System.currentTimeMillis() + 604800000L;
        prefs.edit().putLong("next_time_show_dialog_def_browser", nextTimeShow).apply();
      }

      // The first counted launch starts from the open counter, at least 1; later launches add one.
      if (launchCount == 0L) {
        prefs.edit().putLong("count_start_app_general", count > 0 ? count : 1L).apply();
      } else {
        prefs.edit().putLong("count_start_app_general", launchCount + 1L).apply();
      }
      // -100 switches the rate dialog off. It shows at 7 or more opens when no crash was recorded
      // and resets the counter to 0: a stored 6 becomes 7, and the next launch shows it.
      if (count != -100) {
        if (count >= 7 && !appContext.getSharedPreferences("AnalyticsPreference", 0)
                .getBoolean("pref_app_was_crash", false)) {
          try {
            RateAppDialogFragment rateDialog = new RateAppDialogFragment();
            Bundle rateBundle = new Bundle();
            rateBundle.putBoolean("arg_with_neutral_btn", true);
            rateDialog.setArguments(rateBundle);
            rateDialog.show(getSupportFragmentManager(), "rateAppDialogFragment");
            prefs.edit().putInt("pref_app_open_count", 0).commit();
            dialogShown = true;
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        } else {
          prefs.edit().putInt("pref_app_open_count", count + 1).commit();
        }
      }
      // -100 switches the share dialog off. After 9 opens it shows once and is switched off; if
      // another dialog already showed, the counter stays at 9 and the next launch tries again.
      int countShare = prefs.getInt("pref_app_open_count_share", 0);
      if (countShare != -100) {
        if (countShare < 9) {
          prefs.edit().putInt("pref_app_open_count_share", countShare + 1).commit();
        } else if (!dialogShown) {
          try {
            new ShareAppFragment().show(getSupportFragmentManager(), "DialogFragmentChooseShareApp");
          } catch (IllegalStateException e) {
          }
          try {
            prefs.edit().putInt("pref_app_open_count_share", -100).commit();
            dialogShown = true;
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
      }

      // The update dialog needs version, notes and a numeric code above 210. A code newer than the
      // last seen one zeroes the show count and time. It then shows at most twice per code, at
      // least 24 hours apart: code 215 shows on first check and once more a day later, then not
      // again.
      boolean isUpdateDialogShowing = false;
      if (!dialogShown && !firstStart) {
        AppParamsManager paramsManager = appInfoStore;
        AppInfo appInfo = paramsManager.appInfo;
        if (appInfo != null) {
          AppInfo.AppStoreUpdate appStoreUpdate = appInfo.appStoreUpdate;
          if (appStoreUpdate != null) {
            String version = appStoreUpdate.version;
            String whatIsNew = appStoreUpdate.what_is_new;
            String updateVersionCode = appStoreUpdate.version_code;
            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(whatIsNew) && !TextUtils.isEmpty(updateVersionCode)) {
              int versionCodeInt = 0;
              try {
                versionCodeInt = Integer.parseInt(updateVersionCode);
              } catch (NumberFormatException e) {
              }
              if (versionCodeInt != 0 && versionCodeInt > 210) {
                SharedPreferences updatePrefs = paramsManager.prefs;
                if (versionCodeInt > updatePrefs.getInt("update_dialog_last_check_code_version", 0)) {
                  updatePrefs.edit().putInt("update_dialog_last_check_code_version", versionCodeInt).commit();
                  updatePrefs.edit().putLong("update_dialog_last_check_time", 0L).commit();
                  updatePrefs.edit().putInt("update_dialog_version_count_show", 0).commit();
                }
                int countUpdateShow = updatePrefs.getInt("update_dialog_version_count_show", 0);
                if (countUpdateShow < 2 && System.currentTimeMillis()
                        - updatePrefs.getLong("update_dialog_last_check_time", 0L) > 86400000L) {
                  updatePrefs.edit().putInt("update_dialog_version_count_show", countUpdateShow + 1).commit();
                  updatePrefs.edit().putLong("update_dialog_last_check_time", System.currentTimeMillis()).commit();
                  AlertDialog.Builder builder = new AlertDialog.Builder(this);
                  builder.setTitle(getString(R.string.UpdateDialogTitle, version));
                  builder.setMessage(whatIsNew);
                  builder.setPositiveButton(R.string.UpdateDialogUpdate, new UpdateDialogClickListener(this, paramsManager));
                  builder.setNegativeButton(R.string.UpdateDialogLater, new DialogActionClickListener(paramsManager, 8));
                  builder.show().setOnCancelListener(new UpdateDialogCancelListener());
                  isUpdateDialogShowing = true;
                }
              }
            }
          }
        }
      }

      // Two routes to the default-browser dialog, skipped if one is already on screen or the app
      // is the default. The first needs may_show not 2 and either a scheduled time that has passed
      // or may_show 0 with 14 or more launches. The second fires once the reminder set on losing
      // default status is due, and then sets may_show to 2.
      if (!isUpdateDialogShowing && !dialogShown) {
        boolean defaultBrowserDialogShown = false;
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("DialogFragmentDefaultBrowser") == null
                && !IntentHelper.isDefaultBrowser(getApplicationContext())) {
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
          int mayShow = preferences.getInt("may_show_dialog_def_browser", 0);
          if (mayShow != 2) {
            long timeNextShow = preferences.getLong("next_time_show_dialog_def_browser", 0L);
            if ((timeNextShow > 0L && timeNextShow <= System.currentTimeMillis())
                    || (mayShow == 0 && preferences.getLong("count_start_app_general", 0L) >= 14L)) {
              new DefaultBrowserDialogFragment2().show(getSupportFragmentManager(), "DialogFragmentDefaultBrowser");
              defaultBrowserDialogShown = true;
            }
          }
          if (!defaultBrowserDialogShown) {
            long resetShow = preferences.getLong("reset_default_browser_next_time_show", 0L);
            if (resetShow > 0L && System.currentTimeMillis() >= resetShow) {
              preferences.edit().putLong("reset_default_browser_next_time_show", 0L).apply();
              preferences.edit().putInt("may_show_dialog_def_browser", 2).apply();
              new DefaultBrowserDialogFragment2().show(getSupportFragmentManager(), "DialogFragmentDefaultBrowser");
              defaultBrowserDialogShown = true;
            }
          }
        }
        if (!dialogShown && defaultBrowserDialogShown) {
          dialogShown = true;
        }
      }

      // The notification permission dialog shows only on API 33 and later, when permission is
      // missing and no rationale is due.
      if (!dialogShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
              && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
              && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
        ActivateNotificationDialog.showActivateNotificationDialog(this, false);
      }
    }

    VisualHistory.clearOldHistory(appContext);

    // extra_move_to_page 2 jumps to the widgets page and 8 posts MainActionRunnable action 1 after
    // 500 ms; both are skipped on a first start.
    if (!firstStart) {
      int moveToPage = intent.getIntExtra("extra_move_to_page", 0);
      if (moveToPage == 2) {
        mainPager.setCurrentItem(pagerAdapter.pageCount - 1, true);
      } else if (moveToPage == 8) {
        mainPager.postDelayed(new MainActionRunnable(this, 1), 500L);
      }
    }

    if (AppUtils.isNotificationPanelEnabled(appContext)) {
      AppHelper.getInstance(appContext).showBookmarkNotification();
      SearchNotificationHelper.getInstance(appContext).showSearchNotification();
    }

    boolean isEnabled = prefs.getBoolean("pref_show_notification_bookmark", true);
    AppMetrica.reportUserProfile(UserProfile.newBuilder().
            apply(Attribute.customNumber("PopularLinksPanel").withValue(isEnabled ? 1.0 : 0.0)).build());
    isEnabled = prefs.getBoolean("pref_show_notification_search", true);
    AppMetrica.reportUserProfile(UserProfile.newBuilder().
            apply(Attribute.customNumber("SearchPanel").withValue(isEnabled ? 1.0 : 0.0)).build());
    AppMetrica.reportEvent("AutorotateVideo", Collections.singletonMap("value", (Object) (prefs.getBoolean("pref_auto_rotate_video_full", true) ? "on" : "off")));
    // Both config flags mean the same: 1 active unless the user limited ads, 2 active, anything
    // else inactive.
    if (appInfoStore != null) {
      boolean sovetnikActive = false;
      AppInfo appConfig = AppParamsManager.getInstance(appContext).appInfo;
      if (appConfig != null) {
        int sovetnik = appConfig.getSovetnik();
        if (sovetnik == 1) {
          sovetnikActive = !PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_limit_ads", false);
        } else if (sovetnik == 2) {
          sovetnikActive = true;
        }
      }
      AppMetrica.reportEvent("Sovetnik", Collections.singletonMap("active", (Object) (sovetnikActive ? "1" : "0")));
      AppParamsManager paramsManager = appInfoStore;
      appConfig = paramsManager.appInfo;
      boolean prerollAdsActive = false;
      if (appConfig != null) {
        int prerollBlockShow = appConfig.preroll_block_show;
        if (prerollBlockShow == 1) {
          prerollAdsActive = !paramsManager.prefs.getBoolean("pref_limit_ads", false);
        } else if (prerollBlockShow == 2) {
          prerollAdsActive = true;
        }
      }
      AppMetrica.reportEvent("PrerollAds", Collections.singletonMap("active", (Object) (prerollAdsActive ? "1" : "0")));
    }

    int backgroundMode = theme.backCode;
    // Code 1 reports "black", 2 "image" and every other code, including the custom color 3,
    // "white".
    String backgroundName = backgroundMode != 1 ? (backgroundMode != 2 ? "white" : "image") : "black";
    HashMap<String, Object> backgroundParams = new HashMap<>();
    backgroundParams.put("from", backgroundName);
    AppMetrica.reportEvent("BackgroundImageSet", backgroundParams);

    SharedPreferences analyticsPrefs = getApplicationContext().getSharedPreferences("AnalyticsPreference", 0);
    if (analyticsPrefs.getBoolean("pref_app_was_crash", false)) {
      AppMetrica.reportEvent("Crash");
      analyticsPrefs.edit().putBoolean("pref_app_was_crash", false).apply();
    }

    if (!(trendLayout != null && trendLayout.getVisibility() == View.VISIBLE)) {
      AppMetrica.reportEvent("SpeedDialShow");
    }

    updateZenIcon();

    mainPager.setAdapter(pagerAdapter);

    // The home index is taken only now that zenMode is final; the pager opens there without
    // animation.
    zenPageState = getHomePageIndex();

    updateMicWidget();

    mainPager.setCurrentItem(zenPageState, false);

    ViewPager pager = mainPager;
    // ViewPager keeps this many pages on each side, so grid, feed and widget fragments stay
    // created while swiping.
    if (150 != pager.getOffscreenPageLimit()) {
      pager.setOffscreenPageLimit(150);
    }
    pageIndicator.setViewPager(mainPager);

    CirclePageIndicator indicator = pageIndicator;
    indicator.setFillColor(getResources().getColor(android.R.color.white));
    indicator.invalidate();
    indicator.setPageColor(getResources().getColor(R.color.light_gray_circle));
    indicator.invalidate();
    indicator.setStrokeColor(getResources().getColor(R.color.light_gray_circle));
    indicator.invalidate();
    pageIndicator.setOnPageChangeListener(new TabSelectionListener(this, 1));

    if (ExtensionManager.getInstance(getApplicationContext()).isCheckDue()) {
      new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(ExtensionsViewModel.class).loadExtensions(false);
    }

    PopupMenu menu = new PopupMenu(this, settingsButton);
    menu.inflate(R.menu.main_settings);
    // Menu titles start from the current incognito and night states; MenuClickListener gets the
    // night state as read here.
    if (webProfile.privateMode) {
      menu.getMenu().findItem(R.id.menuIncognito).setTitle(R.string.WBVFontIncognitoOff);
    }
    boolean isOn = prefs.getBoolean("night_mode_on", false);
    if (isOn)
      menu.getMenu().findItem(R.id.menuNightMode).setTitle(R.string.MainPageMenuDay);
    menu.setOnMenuItemClickListener(new MenuClickListener(this, isOn, menu));

    try {
      Menu bms = menu.getMenu();

      setSubMenuHeader(R.id.menu_design, bms);
      setSubMenuHeader(R.id.menu_changeBack, bms);
      setSubMenuHeader(R.id.menu_icons_style, bms);
      setSubMenuHeader(R.id.menu_changeTheme, bms);

    } catch (Exception ex) {
    }

    settingsMenu = menu;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Undoes the registrations from onCreate: page listeners, theme events, the DiskCache observer
    // and the SyncManager listener.
    searchPager.clearOnPageChangeListeners();
    theme.eventsEnabled = false;
    AppHelper.getInstance(appContext).showBookmarkNotification();
    ((ArrayList) busHolder.observers).remove(this);
    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    ((ArrayList) SyncManager.getInstance(appContext).listeners).remove(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FeedUrlChangedEvent e) {
    String url = e.url;
    // An empty URL or the current one changes nothing. Full mode with a refresh pending rebuilds
    // the pager; otherwise each feed is marked unloaded and reloaded only if it had already
    // loaded.
    if (!StringUtils.isEmpty(url) && !url.equals(newsFeedUrl)) {
      newsFeedName = 0;
      newsFeedUrl = url;
      updateZenIcon();
      if (isZenFullMode() && zenRefreshPending) {
        zenRefreshPending = false;
        rebuildPagerAdapter();
      } else {
        BookmarksPagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
          BaseNewsFeedFragment feedFragment = adapter.feedFragment;
          if (feedFragment != null) {
            boolean wasLoaded = feedFragment.pageLoaded;
            feedFragment.pageLoaded = false;
            if (wasLoaded) {
              feedFragment.loadFeed(true);
            }
          }
          MainFeedFragment zen = zenFragment;
          if (zen != null) {
            boolean wasLoaded = zen.pageLoaded;
            boolean wasPaused = zen.webPaused;
            // The web view is resumed and unpaused before loading, so a paused feed reloads as
            // well.
            zen.webView.onResume();
            zen.webPaused = false;
            zen.pageLoaded = false;
            if (wasLoaded) {
              zen.loadFeed(true);
            }
          }
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ParamsUpdatedEvent e) {
    updateZenIcon();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The return animation comes from the new intent, 2 when the extra is absent.
    returnAnimation = intent.getIntExtra("animation", 2);
    View view = trendLayout;
    if (view != null && view.getVisibility() == View.VISIBLE) {
      dismissKeyboardAndClearFocus();
      AppMetrica.reportEvent("SpeedDialShow");
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    if (webProfile.privateMode) {
      VisualHistory.getInstance(appContext).clear();
    }
    if (!(trendLayout != null && trendLayout.getVisibility() == View.VISIBLE)) {
      AppMetrica.reportEvent("SpeedDialShow");
    }
    // edits saved while another screen was in front (the bookmark list's onPause) reach the grid
    onEvent(new BookmarksChangedEvent());
    ViewPager pager = searchPager;
    // The header goes back to savedPageIndex unless returnHome asked to keep its position; that
    // flag is cleared either way.
    if (pager.getCurrentItem() != savedPageIndex && !skipRestartPaging) {
      pager.setCurrentItem(savedPageIndex, false);
    } else {
      skipRestartPaging = false;
    }
    try {
      // Retries a tutorial whose first show failed in onCreate; the false default means a missing
      // flag shows nothing.
      if (prefs.getBoolean("with_tutorial_main", false)) {
        TutorialDialogFragment tutorialDialogFragment = new TutorialDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_tutorial_type", 0);
        tutorialDialogFragment.setArguments(bundle);
        tutorialDialogFragment.show(getSupportFragmentManager(), "tutorial_dialog_fragment");
        prefs.edit().putBoolean("with_tutorial_main", false).commit();
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    new Handler(Looper.getMainLooper()).postDelayed(new MainActionRunnable(this, 6), 350L);
  }

  @Override
  public final void onResume() {
    super.onResume();
    SearchApp app = (SearchApp) getApplication();

    // Coming back from the background in full mode, the feed refreshes once the server interval
    // has passed: getZenRefresh 600 gives 600000 ms. Math.abs also makes a clock set back count as
    // elapsed. A pending refresh rebuilds the pager; a feed that is not touchable reloads its web
    // view.
    if (app.inBackground && isZenFullMode()) {
      AppInfo appUpdates = appInfoStore.appInfo;
      int interval = (appUpdates == null ? 0 : appUpdates.getZenRefresh()) * 1000;
      if (interval > 0) {
        long lastTime = prefs.getLong("news_feed_last_update", 0L);
        if (Math.abs(System.currentTimeMillis() - lastTime) >= interval) {
          if (zenRefreshPending) {
            zenRefreshPending = false;
            rebuildPagerAdapter();
          } else if (zenFragment != null && !zenFragment.isTouchAllowed()) {
            zenFragment.webView.reload();
          }
        }
      }
    }

    // On the history page with more than five entries, or on the widgets page, the keyboard and
    // suggestions stay hidden; isOnHomePage is false only on the widgets page.
    if ((mainPager.getCurrentItem() == 0 && ToastHelper.getHistory(getApplicationContext()).size() > 5) ||
            (mainPager.getCurrentItem() == pageCount - 1)) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
      suggestList.setVisibility(View.GONE);
      mainPagerFrame.setVisibility(View.VISIBLE);
      if (mainPager.getCurrentItem() == pageCount - 1) {
        isOnHomePage = false;
      } else {
        isOnHomePage = true;
      }
    } else {
      // The first resume after a first start only clears firstStart; later resumes post
      // MainActionRunnable action 8 after 475 ms unless the engine list is open.
      if (!firstStart && engineList.getVisibility() != View.VISIBLE) {
        new Handler(Looper.getMainLooper()).postDelayed(
                new MainActionRunnable(this, 8), 475L);
      } else {
        firstStart = false;
      }
      isOnHomePage = true;
    }

    if (pendingMainChange) {
      markStartupPending(this);
      pendingMainChange = false;
    }

    // Once the reset delay passes after the last search, the header returns to the default engine:
    // getDsResetTime() seconds, 3600 (one hour) without a config.
    long lastTime = speedDialLastTime;
    if (lastTime > 0L) {
      AppInfo appInfo = appInfoStore.appInfo;
      if ((System.currentTimeMillis() - lastTime > (appInfo == null ? 3600L : appInfo.getDsResetTime()) * 1000L)) {
        int defaultPage = searchEngines.size() * 10;
        ViewPager pager = searchPager;
        if (defaultPage != pager.getCurrentItem()) {
          pager.setCurrentItem(defaultPage, false);
        }
        speedDialLastTime = 0L;
      }
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // The same keys are read back in onCreate when savedInstanceState is present.
    super.onSaveInstanceState(outState);
    outState.putBoolean("opened_intent", openedFromIntent);
    outState.putInt("tizer_state", tizerState);
    outState.putBoolean("tizer_was_showed", tizerWasShown);
    outState.putInt("news_feed_name", newsFeedName);
    outState.putString("news_feed_url", newsFeedUrl);
  }

  @Override
  public final void onStart() {
    super.onStart();
    updateVoiceButtonColor();
  }

  /**
   * Nothing happens while the speed dial is open. Animated, a visible panel fades out and
   * ViewAnimationListener action 6 handles the end; an already hidden panel with a focused field
   * goes straight to the hint and speed dial.
   */
  public final void hideSearchPanel(boolean withAnimation) {
    if (trendLayout.getVisibility() != View.VISIBLE) {
      if (withAnimation) {
        if (panelLayout.getVisibility() != View.GONE) {
          Animation alphaOut = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
          alphaOut.setAnimationListener(new ViewAnimationListener(this, 6));
          panelLayout.startAnimation(alphaOut);
        } else if (searchInput.hasFocus()) {
          maybeShowLineScrollHint();
        }
      } else {
        panelLayout.setVisibility(View.GONE);
        maybeShowLineScrollHint();
      }
    }
  }

  public final void dismissKeyboardAndClearFocus() {
    // hideTrendLayout gets the one-shot restoreSearchFocus, which is then cleared.
    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    hideTrendLayout(restoreSearchFocus);
    restoreSearchFocus = false;
    searchInput.clearFocus();
  }

  @Override
  public final void rebuildPagerAdapter() {
    // loadBookmarkList runs first because the constructor takes the pageCount and bookmarksPerRow
    // it sets.
    ArrayList b = loadBookmarkList();

    pagerAdapter = new BookmarksPagerAdapter(getSupportFragmentManager(), b, pageCount, bookmarksPerPage, isZenPrimary(),
            isZenFullMode() && !zenRefreshPending, bookmarksPerRow, zenUpdating, forceZenReload);

    forceZenReload = false;
    // The promo is refreshed only once setupViews has created the bookmark adapter.
    if (bookmarkAdapter != null)
      onPromoUpdated();

    mainPager.setAdapter(pagerAdapter);
    mainPager.setCurrentItem(zenPageState, false);
  }

  public final void hideSpeedDial() {
    ViewPager pager = mainPager;
    // Hides the speed dial only when it is open and the pager is not on the widgets page.
    if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1
            && trendLayout.getVisibility() == View.VISIBLE) {
      hideTrendLayout(false);
      AppMetrica.reportEvent("SpeedDialShow");
    }
  }

  public final boolean isVoicePanelActive() {
    if (!IntentHelper.isVoiceSearchAvailable(getApplicationContext()))
      return false;
    // Voice acts as the panel button only on the home page: position 2 with the feed on its own
    // page, or position 1 in the other modes while the feed is absent or not touchable.
    if (isZenPrimary() && zenPageState == 2) {
      return true;
    } else if (zenPageState == 1 && !isZenPrimary()) {
      if (zenFragment == null || !zenFragment.isTouchAllowed()) {
        return true;
      }
    }
    return false;
  }

  public final boolean isZenPrimary() {
    return zenMode == 1;
  }

  public final boolean isZenFullMode() {
    return zenMode == 2;
  }

  public final void openUrl(String url) {
    // App links open through IntentHelper; other URLs open in ActivitySearchEngine, with
    // MainActivityRunnable action 2 posted after 750 ms when the field and preferences exist.
    if (StringUtils.isAppLink(url)) {
      IntentHelper.openUri(this, Uri.parse(url), true);
    } else {
      View view = searchInput;
      if (view != null && prefs != null) {
        view.postDelayed(new MainActivityRunnable(this, 2), 750L);
      }
      Intent intent = new Intent(this, ActivitySearchEngine.class);
      intent.putExtra("search_engine_url", url);
      startActivity(intent);
    }
  }

  public final void openSettings() {
    Intent settingsIntent = new Intent(this, ActivitySettings.class);
    settingsIntent.putExtra("extra_show_tutorials", true);
    startActivityForResult(settingsIntent, 1);
  }

  public final void showSearchPanel() {
    // The search panel is the last page, the same one the widgets button toggles to.
    mainPager.setCurrentItem(pageCount - 1);
    engineList.setVisibility(View.GONE);
    suggestList.setVisibility(View.GONE);
    mainPagerFrame.setVisibility(View.VISIBLE);
    if (trendLayout.getVisibility() == View.VISIBLE) {
      dismissKeyboardAndClearFocus();
      AppMetrica.reportEvent("SpeedDialShow");
      pageIndicator.setVisibility(View.VISIBLE);
    }
  }

  public final void applyDefaultBackground(boolean showFail, boolean updateData) {
    if (showFail) {
      ToastHelper.showRes(R.string.AMImgDesktopBackgroundFail, 0, appContext);
    }
    // Falls back to the white background, backCode 0, through restoreMainBackColor.
    restoreMainBackColor(backgroundHelper, theme, 0);
    restoreCurrentPage(updateData);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BackgroundRequestEvent e) {
    // Mode 2 drops to the default background with a failure toast; any other mode reloads the
    // stored image.
    if (e.mode == 2) {
      applyDefaultBackground(true, true);
    } else {
      setBackgroundFromFile(true, false, true);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BackgroundChangedEvent event) {
    // Codes match onCreate, but updateData is true so the pager keeps a valid page; the image is
    // cleared to transparent before a custom color so the color shows through.
    switch (event.mode) {
      case 1:
        setBackgroundColorOrRes(R.color.StyleColorBlackPrimary, false, true);
        break;
      case 2:
        setBackgroundFromFile(true, event.extractColors, true);
        break;
      case 3:
        backgroundImage.setImageResource(android.R.color.transparent);
        int backColor = prefs.getInt("pref_main_back_color", 0);
        if (backColor != 0) {
          setBackgroundColorOrRes(backColor, true, true);
        }
        break;
      default:
        setBackgroundColorOrRes(android.R.color.white, false, true);
        break;
    }
    applyToolbarIconColors(this, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(LocationChangedEvent e) {
    // A location change posts MainActionRunnable action 4 after 500 ms.
    mainPager.postDelayed(new MainActionRunnable(this, 4), 500L);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ZenStateEvent e) {
    // Feed state and feed refresh events both recompute zenMode and rebuild the pager.
    refreshZenState();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ZenRefreshEvent e) {
    refreshZenState();
  }

  /**
   * The grid holds a copy made by loadBookmarkList: a change saved since (needsReload, set by
   * BookmarkManager.startLoading), such as the tile editor's on closing, rebuilds it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BookmarksChangedEvent e) {
    if (bookmarkManager.needsReload && pagerAdapter != null) {
      bookmarkManager.needsReload = false;
      rebuildPagerAdapter();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(VoiceSearchEvent e) {
    // Turning voice off also recolors the toolbar icons before the centre button icon changes.
    voiceSearchOn = e.enabled;
    if (!voiceSearchOn) {
      applyToolbarIconColors(this, false);
    }
    updateVoiceButtonIcon();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(OrientationEvent e) {
    // Same rule as onCreate: sensor rotation when pref_rotate_main_screen is on, otherwise locked
    // to portrait.
    if (prefs.getBoolean("pref_rotate_main_screen", false)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
}
