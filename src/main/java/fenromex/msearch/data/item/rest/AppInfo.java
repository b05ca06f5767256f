/*
 * Holds server-supplied app configuration mapped from JSON keys through Gson SerializedName
 * annotations. The top-level class carries flags, timeouts, adblock and blacklist string lists,
 * and references to nested settings groups for banners, the Zen feed, smart suggestions, buttons,
 * gamification, local notifications and the chat AI button. Switches arrive as ints and are read
 * through is-helpers, most of which accept exactly 1, while isExtendedLogs accepts any positive
 * value. Field initializers give the values in force until something assigns others, and
 * SmartButton is the only nested type that can be written to a Parcel.
 */
package fenromex.msearch.data.item.rest;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.StringUtils;

public class AppInfo {

  /**
   * Base banner settings shared by BottomBanner and ScrollBanner, which inherit these fields
   * together with their JSON keys.
   */
  public static class WebBanner {
    public int rf = 1; // 0 или 1
    public int show = 0; // 0 или 1
    public int animation = 0; // 0 или 1 - когда показывается, выезжает снизу
    /**
     * Example: the default of 30 on a screen 2000 px tall gives a banner of 600 px.
     */
    public int height = 30; // высота в процентах от высоты экрана
    @SerializedName("gap_time")
    public int gapTime = 0; // сколько секунд ждать между показом 2-х баннеров
    public int update = 60; // максимальное время в минутах после которого нужно загружать контент
    @SerializedName("min_free_space")
    public int minFreeSpace = 0; // сколько свобоного места в МБ нужно оставлять
  }

  /**
   * Has no initializers, so name and regions stay null and percent stays 0 until they are
   * assigned.
   */
  public static class DefaultSearchEngine {
    public String name;
    public int percent;
    public List<String> regions;
  }

  /**
   * version_code is kept as a String like the other two fields, not as a number.
   */
  public static class AppStoreUpdate {
    public String version;
    public String version_code;
    public String what_is_new;
  }

  /**
   * Zen feed settings kept in package-private fields and read through the getters below or
   * directly by AppInfo helpers. The getters return the stored objects themselves, so a caller
   * that changes the returned map changes this configuration.
   */
  public static class Zen {
    @SerializedName("profile_button")
    int profileButton = 1;
    @SerializedName("metrika_block")
    int metrikaBlock = 0;
    @SerializedName("feed_url")
    String feedUrl = "";
    @SerializedName("event_name")
    String eventName = "";
    @SerializedName("feed_icon")
    String feed_icon = "";
    @SerializedName("feed_widget")
    int feedWidget = 0;
    @SerializedName("refresh_timeout")
    int refreshTimeout = 300;
    HashMap<String, String> feed_update = new HashMap<>();

    /**
     * Only the value 1 enables the profile button; 0, 2 or any other value disables it.
     */
    public boolean isProfileEnabled() {
      return profileButton == 1;
    }

    public boolean isMetricaBlock() {
      return metrikaBlock == 1;
    }

    public String getFeedUrl() {
      return feedUrl;
    }

    public String getFeedIcon() {
      return feed_icon;
    }

    public HashMap<String, String> getFeedUpdate() {
      return feed_update;
    }

    /**
     * Returns feed_icon when it is non-empty and otherwise falls back to
     * AppParamsManager.getDefaultFeed for the given context.
     */
    public String getCurrentFeed(Context context) {
      if (StringUtils.isEmpty(feed_icon)) {
        return AppParamsManager.getDefaultFeed(context);
      }
      return feed_icon;
    }
  }

  /**
   * Pairs a file_name_contains string with a list of string maps; both start empty rather than
   * null.
   */
  public static class SearchEnginesParams {
    public String file_name_contains = "";
    public List<HashMap<String, String>> params = new ArrayList<>();
  }

  /**
   * Bottom banner settings, which add placement, delay and trigger values to the inherited
   * WebBanner fields.
   */
  public static class BottomBanner extends WebBanner {

    public int position = 0; // 0 - вверху, 1- внизу (можем показвать только внизу)

    @SerializedName("show_delay")
    public int showDelay = 0; // первый показ контента через, минут

    @SerializedName("scroll_to_hide")
    public int scrollToHide = 20; // прятать по скролу после n минут после первого показа баннера

    @SerializedName("show_trigger")
    public int showTrigger = 0; // показ - 0 - при открытии, 1 - при заходе в меню

    @SerializedName("min_top_shift")
    public int minTopShift = 100; // минимальный сдвиг экрана вверх до срабатывания показа баннера, px


  }

  /**
   * Scroll banner settings, which add pixel shift thresholds, close-button and styling flags to
   * the inherited WebBanner fields.
   */
  public static class ScrollBanner extends WebBanner {

    @SerializedName("shift_to_show")
    public int shiftShow = 0; // сдвиг экрана вниз для начала отсчета до следующего показа, px

    @SerializedName("shift_to_hide")
    public int shiftHide = 0; // сдвиг экрана вверх для начала отсчета до скрытия баннера, px

    @SerializedName("close_btn")
    public int closeButton = 1; // отображение кнопки закрытия

    @SerializedName("events_to_show")
    public int eventsToShow = 1; // кол-во событий между показом баннера. если events_to_show=1, будет показываться каждый 1 раз, 2 - каждый второй и т.д.

    @SerializedName("round_corners")
    public int roundedCorners = 0; // округлые края

    @SerializedName("force_white")
    public int forceWhite = 0; // форсировать всегда белый фон

    /**
     * Only the value 1 counts as rounded corners.
     */
    public boolean isRoundedCorners() {
      return roundedCorners == 1;
    }
  }

  /**
   * Keyboard tag settings with package-private fields; getBlackList returns the stored list
   * itself, not a copy.
   */
  public static class KeyboardTags {
    String url = "";
    int personalization = 0;
    List<String> blacklist = new ArrayList<>();

    public boolean isPersonalization() {
      return personalization == 1;
    }

    public List<String> getBlackList() {
      return blacklist;
    }

    public String getUrl() {
      return url;
    }
  }

  /**
   * Serves as the default of SmartSuggest.suggestProvider, while SUGGEST_PROVIDER_TAKE_ADS is the
   * other provider name declared here.
   */
  public static final String DEF_SUGGEST_PROVIDER = "tappa";
  public static final String SUGGEST_PROVIDER_TAKE_ADS = "takeads";
  /**
   * Value is in seconds: 60 * 30 = 1800, used as the default of failUpdateTimeout.
   */
  public static final long DEF_FAIL_UPDATE_TIME = 60 * 30;// 30 минут
  /**
   * Value is in seconds: 60 * 60 = 3600, used as the default of dsResetTime.
   */
  public static final long DEF_DS_RESET_TIME = 60 * 60;// 1 час
  /**
   * Value is in seconds: 60, used as the default of adsGapTime.
   */
  public static final long DEF_ADS_GAP = 60;// 1 минута
  /**
   * Value is in minutes, unlike the second-based constants above.
   */
  public static final int SCROLL_TO_HIDE_BOTTOM_BANNER = 20;// 20 минут
  public static final String STRING_BING_DEF = "bing";
  /**
   * bingSearchProvider defaults to this value rather than to STRING_BING_DEF.
   */
  public static final String STRING_BING_MOBITECH = "mobitech";
  public static final String LOOTBOX = "lootbox";
  /**
   * Values for ChatAiButton.type: 0 for the oval button and 1 for the circle button.
   */
  public static final int CHAT_AI_BUTTON_OVAL = 0;
  public static final int CHAT_AI_BUTTON_CIRCLE = 1;

  /**
   * Can be null; isMainFeedWidget and getZenRefresh check for null before reading it.
   */
  public Zen zen;
  public String country_code;
  public Tizer tizer;
  public String ab_test;
  public int bottom_banner_delay;
  public int bottom_banner_rf;
  public int bottom_banner_time;
  public int preroll_block_delay_hours; // каждый preroll_block_delay_hours показывать
  public int preroll_events_to_show;
  public int preroll_block_show;
  public int preroll_block_time;
  public long preroll_block_update;
  public int preroll_block_rf;
  public int search_banner_delay;
  public int search_banner_rf;
  public int search_banner_time;
  public int top_block_delay_days; // показатель, через который показывать плашку (если задано), в днях
  public int top_block_height;
  public int top_block_id;
  public int top_block_time;
  public int top_block_update;
  public int top_block_rf;
  @SerializedName("smart_button")
  public SmartButton smartButton;
  @SerializedName("smart_reminder")
  public SmartReminder smartReminder;
  @SerializedName("smart_suggest")
  public SmartSuggest smartSuggest; // параметры отображения поисковых подсказок

  /**
   * Private and reachable only through getKeyboardTags, which returns null when nothing has been
   * assigned.
   */
  @SerializedName("keyboard_tags")
  private KeyboardTags keyboardTags;

  public KeyboardTags getKeyboardTags() {
    return keyboardTags;
  }

  public String getCountry_code() {
    return country_code;
  }

  @SerializedName("local_notify")
  public LocalNotify localNotify;

  /**
   * Returns the failUpdateTimeout field declared further down, which defaults to
   * DEF_FAIL_UPDATE_TIME (1800).
   */
  public long getFailUpdateTimeout() {
    return failUpdateTimeout;
  }

  @SerializedName("chat_ai_button")
  public ChatAiButton chatAiButton;

  public ChatAiButton getChatAiButton() {
    return chatAiButton;
  }

  @SerializedName("default_search_engine")
  public DefaultSearchEngine defaultSearchEngine;

  public int yandex_direct;

  public int yandex_direct_update;

  public int sovetnik;
  public int getSovetnik() {
    return sovetnik;
  }

  @SerializedName("appstore_update")
  public AppStoreUpdate appStoreUpdate;
  public String sovetnik_version = "";
  public int premium = 0;
  @SerializedName("webview_mode")
  public int webviewMode = 0;
  @SerializedName("fail_update_timeout")
  public long failUpdateTimeout = DEF_FAIL_UPDATE_TIME; // таймаут на которой нужно фейлить загрузку фида, если прошло ерем с прошлого обновления заиска
  @SerializedName("invite_code")
  public String inviteCode;
  @SerializedName("blacklist_ads_clear_js")
  public List<String> blackListAdsClearJs = new ArrayList<>();
  @SerializedName("gallery_images_num")
  public int galleryImagesNum = 36;
  public List<String> privacy_list = new ArrayList<>();
  public List<String> whitelist_adblock = new ArrayList<>();

  /**
   * Any positive value turns extended logs on, so both 1 and 2 do; the default of 1 leaves them
   * on.
   */
  public boolean isExtendedLogs() {
    return extendedLogs > 0;
  }

  @SerializedName("extended_logs")
  public int extendedLogs = 1;

  /**
   * Only the value 1 counts as on, and the default is 1.
   */
  public boolean isFastWebDraw() {
    return fastWebDraw == 1;
  }

  @SerializedName("fast_web_draw")
  public int fastWebDraw = 1;

  /**
   * Only the value 1 counts as on, and the default is 1.
   */
  public boolean isShowSmartHistory() {
    return smart_history == 1;
  }

  public int smart_history = 1; // признак отображения умной истории

  public String backgrounds_url = "";

  /**
   * Returns false when zen is null, and otherwise true only when Zen.feedWidget equals 1.
   */
  public boolean isMainFeedWidget() {
    if (zen == null)
      return false;
    return zen.feedWidget == 1;
  }

  public String ua_suffix = "";

  public String ua_suffix_browser = "";

  @SerializedName("search_engines_params")
  public List<SearchEnginesParams> searchEnginesParams = new ArrayList<>();

  /**
   * Starts as a non-null instance with WebBanner and BottomBanner defaults, so it is null only if
   * something assigns null.
   */
  @SerializedName("bottom_banner")
  public BottomBanner bottomBanner = new BottomBanner();

  @SerializedName("scroll_banner")
  public ScrollBanner scrollBanner = new ScrollBanner();

  /**
   * Returns 0 when zen is null, and otherwise Zen.refreshTimeout, which defaults to 300.
   */
  public int getZenRefresh() {
    if (zen == null)
      return 0;
    return zen.refreshTimeout;
  }

  public List<String> adblock_list_js = new ArrayList<>();
  public List<String> adblock_list_html = new ArrayList<>();
  public List<String> adblock_default_list_html = new ArrayList<>();
  public List<String> adblock_default_list_js = new ArrayList<>();

  // удаленный скрипт для очистки страниц Яндекс
  public String ynd_clear_js = "";

  public String ads_clear_js = "";

  public List<String> blacklist = new ArrayList<>();

  @SerializedName("reset_search_timeout")
  public long dsResetTime = DEF_DS_RESET_TIME; // таймаут на сброс поисковой системы

  @SerializedName("bing_search_provider")
  public String bingSearchProvider = STRING_BING_MOBITECH; // признак использования дефолтной выдачи бинг или mobitech

  public String getBingSearchProvider() {
    return bingSearchProvider;
  }

  public long getDsResetTime() {
    return dsResetTime;
  }

  @SerializedName("media_turnoff_swipe")
  public List<String> media_turnoff_swipe_list = new ArrayList<>();

  @SerializedName("gamification")
  public Gamification gamification; // настройки геймификации

  @SerializedName("ads_gap_time")
  public long adsGapTime = DEF_ADS_GAP; // таймаут между разными рекламными блоками, секунд

  /**
   * Teaser settings. The class declares only a copy constructor, so creating a Tizer always takes
   * another Tizer or null.
   */
  public static class Tizer {

    // анимация показа тизера
    public static final int ANIMATION_MOVE_DOWN = 1; // выезжает сверху вниз
    public static final int ANIMATION_ALPHA = 2; // плавное появление

    /**
     * A null argument keeps every field at its initializer default. Otherwise all eleven fields
     * are copied, with strings shared by reference.
     */
    public Tizer(Tizer tizer) {
      if (tizer != null) {
        this.id = tizer.id;
        this.imgUrl = tizer.imgUrl;
        this.text = tizer.text;
        this.bgColor = tizer.bgColor;
        this.color = tizer.color;
        this.btnText = tizer.btnText;
        this.btnAction = tizer.btnAction;
        this.btnColor = tizer.btnColor;
        this.timeToShow = tizer.timeToShow;
        this.rf = tizer.rf;
        this.animation = tizer.animation;
      }
    }

    public String id = "";
    @SerializedName("img_url")
    public String imgUrl = "";
    public String text = "";
    @SerializedName("bg_color")
    public String bgColor = "";
    public String color = "";
    @SerializedName("btn_text")
    public String btnText = "";
    @SerializedName("btn_action")
    public String btnAction = "";
    @SerializedName("btn_color")
    public String btnColor = "";
    @SerializedName("time_to_show")
    public String timeToShow = "";
    public int rf = 0; // 0 или 1
    public int animation = 0;
  }

  /**
   * Smart suggestion display settings. Counts default to 0, and adsQuicklinksPosition defaults to
   * -1.
   */
  public static class SmartSuggest {
    public int offset = 0;
    public int rows = 0;
    public int bookmarks = 0;
    @SerializedName("all_favorites")
    public int allFavorites = 0;
    @SerializedName("ads_rows")
    public int adsRows = 0;
    @SerializedName("ads_title")
    public String adsTitle = "";
    @SerializedName("ads_blacklist")
    public ArrayList<String> adsBlacklist = new ArrayList<>();
    @SerializedName("ads_quicklinks_position")
    public int adsQuicklinksPosition = -1;
    @SerializedName("own_ads_feed")
    public int ownAdsFeed = 0;
    @SerializedName("override_click_url")
    public int overrideClickUrl = 0; // 1 - переопределить click_url  (tracking\click_url)
    @SerializedName("suggest_provider")
    public String suggestProvider = AppInfo.DEF_SUGGEST_PROVIDER; // источник получения поисковых подсказок
    @SerializedName("takeads_share_suggestions")
    public int takeadsShareSuggestions = 0; // сколько процентов поисковых подсказок отдавать провайдеру такадс (если он выбран)


    @SerializedName("takeads_titles")
    public int takeAdsTitles = 0;

    /**
     * Only the value 1 enables overriding the click URL.
     */
    public boolean isOverrideClickUrl() {
      return overrideClickUrl == 1;
    }

    /**
     * Only the value 1 enables takeads titles.
     */
    public boolean isTakeAdsTitles() {
      return takeAdsTitles == 1;
    }
  }

  /**
   * Parcelable smart button with fourteen fields. writeToParcel, readFromParcel and the Parcel
   * constructor all use the same field order, so a field added to one of them must be added at the
   * same position in the other two.
   */
  public static class SmartButton implements Parcelable {
    public int id = -1;
    public String title = "";
    public String type = "";
    public String img_url = "";
    public String action_url = "";
    public String action_target = "";
    public String position = "";
    public int animation = 0;
    public int rf = -1;
    public double show_offset = 0;
    public int droprate = 0;
    public String sound = "0";
    public int cost = 0;
    public int show_time = 0;

    /**
     * isCoinButton compares id against this value; the default id of -1 never matches it.
     */
    public static final int COIN_BUTTON_ID = -777;

    public boolean isCoinButton() {
      return id == COIN_BUTTON_ID;
    }

    /**
     * Calls equals on the constant, so a null type returns false instead of throwing.
     */
    public boolean isLootbox() {
      return LOOTBOX.equals(type);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Overwrites this existing object in place and reads the fields in the order writeToParcel
     * writes them.
     */
    public void readFromParcel(Parcel parcel) {
      this.id = parcel.readInt();
      this.title = parcel.readString();
      this.type = parcel.readString();
      this.img_url = parcel.readString();
      this.action_url = parcel.readString();
      this.action_target = parcel.readString();
      this.position = parcel.readString();
      this.animation = parcel.readInt();
      this.rf = parcel.readInt();
      this.show_offset = parcel.readDouble();
      this.droprate = parcel.readInt();
      this.sound = parcel.readString();
      this.cost = parcel.readInt();
      this.show_time = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.id);
      dest.writeString(this.title);
      dest.writeString(this.type);
      dest.writeString(this.img_url);
      dest.writeString(this.action_url);
      dest.writeString(this.action_target);
      dest.writeString(this.position);
      dest.writeInt(this.animation);
      dest.writeInt(this.rf);
      dest.writeDouble(this.show_offset);
      dest.writeInt(this.droprate);
      dest.writeString(this.sound);
      dest.writeInt(this.cost);
      dest.writeInt(this.show_time);
    }


    /**
     * Reads the same sequence as readFromParcel, but into a new object that CREATOR returns.
     */
    public SmartButton(Parcel in) {
      this.id = in.readInt();
      this.title = in.readString();
      this.type = in.readString();
      this.img_url = in.readString();
      this.action_url = in.readString();
      this.action_target = in.readString();
      this.position = in.readString();
      this.animation = in.readInt();
      this.rf = in.readInt();
      this.show_offset = in.readDouble();
      this.droprate = in.readInt();
      this.sound = in.readString();
      this.cost = in.readInt();
      this.show_time = in.readInt();
    }

    public static final Creator<SmartButton> CREATOR = new Creator<SmartButton>() {
      @Override
      public SmartButton createFromParcel(Parcel source) {
        return new SmartButton(source);
      }

      @Override
      public SmartButton[] newArray(int size) {
        return new SmartButton[size];
      }
    };

    /**
     * Keeps the initializer defaults: id -1, rf -1, sound "0", and empty strings and zeros for the
     * other fields.
     */
    public SmartButton() {

    }

  }

  /**
   * Gamification settings. coinShowRule has no initializer and stays null until it is assigned.
   */
  public static class Gamification {
    public int active = 0;  // крутим геймификацию 1 - активно, 0 - неактивно
    @SerializedName("coin_position")
    public String coinPosition = "";
    @SerializedName("coin_img_url")
    public String coinImgUrl = "";
    @SerializedName("coin_sound")
    public String coinSound = "0";
    @SerializedName("coin_show_time")
    public int coinShowTime = 0; // продолжительность показа для монеты
    @SerializedName("coin_rf")
    public int coinRf = 0;
    @SerializedName("coin_show_rules")
    public CoinShowRule coinShowRule; // условия показа монетки

    /**
     * Each count defaults to -1, which lies outside the stated range of 1 and more.
     */
    public static class CoinShowRule {
      public int feed_count = -1; // количество банненов фида ( от 1 и более)
      public int searches_count = -1; // количество слов в строке запроса (от 1 и более)
      public int sites_count = -1; // количество переходов на сайты (от 1 и более)
    }
  }

  /**
   * Local notification content. hours and minutes are boxed Integers, and hours defaults to -1.
   */
  public static class LocalNotify {
    public String id = "";
    public String title = "";
    public String message = "";
    public String img_url = "";
    public String icon_url = "";
    public String icon_color = "";
    public int status_icon_id = 1; // признак статусбаровой иконки
    public String url = "";
    public String deeplink = "";
    public Integer hours = -1;
    public Integer minutes = 0;
    public String event_name = "";

    /**
     * Requires non-empty id, title and message and non-negative hours and minutes. Example: hours
     * 9 and minutes 30 with the three texts set give true, while the default hours of -1 give
     * false.
     */
    public boolean isValid() {
      return !StringUtils.isEmpty(id) && !StringUtils.isEmpty(title) && !StringUtils.isEmpty(message) && hours >= 0 && minutes >= 0;
    }
  }

  /**
   * Chat AI button settings; type holds one of the CHAT_AI_BUTTON_OVAL (0) or
   * CHAT_AI_BUTTON_CIRCLE (1) constants.
   */
  public static class ChatAiButton {
    @SerializedName("query_min_spaces")
    public int queryMinSpaces = 0; // минимальное число пробелов для показа кнопки (0 если не проверяем)
    @SerializedName("disable_rf")
    public int disableRf = 0; // не учитываем флаг deactive на сервере. 1 - показывать всем 0 - с учетом deactive
    public int offset = 0;
    @SerializedName("action_target")
    public String actionTarget = "newtab";  // newtab or browser
    public int position = 0; // 0-left_right,1-up_down,2-circle_drag
    public int type = 0; // 0 oval, 1-circle
    public int rf = 0; // 1 - учитываем или нет решение бэка
  }

  /**
   * Smart reminder settings, with both flags 0 by default.
   */
  public static class SmartReminder {
    public int enable = 0;
    @SerializedName("show_details")
    public int showDetails = 0; // 0 - показываем в виде заголовка с описанием, 1 - только заголовок
  }
}
