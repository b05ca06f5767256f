/*
 * Takes links, shares, web searches, selected text, notification taps and shortcut launches from
 * outside the app, and passes each one to another screen. onCreate first ends a plain ACTION_MAIN
 * launch that is not the task root. It then asks shouldShowLicense whether the license must be
 * shown; if so it shows a form with linked EULA and privacy text, and otherwise handleIntent
 * dispatches on the intent's action and URI. Every dispatch path starts its target
 * (openSearchEngine, openMainPage, openSearchResult or NewMainActivity directly) and calls finish.
 * Queries that dispatch adds to SearchHistory with addQueryWithDelay are flushed in onPause.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import org.joda.time.DateTime;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.download.ImageFiles;

import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

import app.handlers.LegalLinkSpan;
import app.handlers.LicenseStartClickListener;

public class ActivityReceiveBrowserLink extends FragmentActivity {

    /**
     * Assigned only when the license form is shown; in the handleIntent path it stays null.
     */
    public Button startButton;

    /**
     * Looks up the first occurrence of each of eula and privacyPolice in fullText and covers it
     * with a clickable LegalLinkSpan (index 0 for the EULA, 1 for the policy), bold style and a
     * text color; a phrase that is not found stays plain. Example: fullText "Accept EULA and
     * Policy" with eula "EULA" gives the span 7..11. colorTextID is resolved as a color resource,
     * while colorLinkID goes to LegalLinkSpan unchanged.
     */
    public static SpannableString createLinkedText(Activity activity, String eula, String privacyPolice, String fullText, int colorTextID, int colorLinkID) {
        SpannableString ss = new SpannableString(fullText);
        LegalLinkSpan eulaSpan = new LegalLinkSpan(activity, colorLinkID, 0);
        LegalLinkSpan policeSpan = new LegalLinkSpan(activity, colorLinkID, 1);

        int startEULA = fullText.indexOf(eula);
        if (startEULA != -1) {
            int endEULA = startEULA + eula.length();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link, so the
            // spans cover exactly the matched phrase.
            ss.setSpan(eulaSpan, startEULA, endEULA, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startEULA, endEULA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, colorTextID)), startEULA, endEULA, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int startPolicy = fullText.indexOf(privacyPolice);
        if (startPolicy != -1) {
            int endPolicy = startPolicy + privacyPolice.length();
            ss.setSpan(policeSpan, startPolicy, endPolicy, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startPolicy, endPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, colorTextID)), startPolicy, endPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    public final void openSearchEngine(String URL) {
        //Вызываем ссылку "Поиск по ссылке"
        Intent intent = new Intent(ActivityReceiveBrowserLink.this, ActivitySearchEngine.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!StringUtils.isEmpty(URL)) {
            Uri data = Uri.parse(URL);
            // The prefix test is case-sensitive, and an OpenUrl link without a url parameter is
            // passed on as the raw smartsearch link.
            if (URL.startsWith("smartsearch://OpenUrl")) {
                if (data.getQueryParameterNames().contains("url")) {
                    String html = data.getQueryParameter("url");
                    URL = html;
                }
            }
        }
        intent.putExtra("search_engine_url", URL);
        intent.putExtra("search_engine_from_other_app", true);
        startActivity(intent);
        finish();
    }

    /**
     * page is sent as extra_open_page only when positive, so callers pass -1 to get the main
     * screen's default page. CLEAR_TASK together with NEW_TASK removes every activity in the task,
     * so the main screen becomes its only activity.
     */
    public final void openMainPage(int page) {
        Intent intent = new Intent(ActivityReceiveBrowserLink.this, NewMainActivity.class);
        if (page > 0) {
            intent.putExtra("extra_open_page", page);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the search with the first engine returned by SearchEngineManager, so that list must
     * hold at least one entry or get(0) throws. A null query is searched as an empty string.
     */
    public final void openSearchResult(String query, boolean include_request_panel) {
        if (query == null) {
            query = "";
        }
        ArrayList<SearchEngine> sel_se = SearchEngineManager.getInstance(this.getApplicationContext()).getEngines();
        Intent intent = new Intent(this, ActivitySearchResult.class);
        intent.putExtra("search_string", StringUtils.buildSearchUrl(this.getApplicationContext(), sel_se.get(0), query, false));
        intent.putExtra("search_term", query);
        intent.putExtra("search_string_template", sel_se.get(0).getSearchUrl());
        // Visible engine count times ten, e.g. 3 visible engines give 30.
        intent.putExtra("search_current_page", SearchEngineManager.countVisible(sel_se) * 10);

        // When false, the result screen is placed on top of the current task; when true, the task
        // is cleared first.
        if (include_request_panel) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finish();
    }


    /**
     * Проверяем, надо ли показать лицензию
     *
     * @param ctx - контекст
     * @return - если нет, false
     */
    public static boolean shouldShowLicense(Context ctx) {
        // Returns true when the license must be shown. The confirmation flag is read from
        // backupInfo; if that store lacks the key, both the flag and the install timestamp are
        // copied from appPrefs into backupInfo and then removed from appPrefs. Because the key is
        // written even when its value is false, this copy runs only on the first call.
        long install;
        boolean res;
        AppSettings as = AppSettings.getInstance(ctx);
        SharedPreferences backupInfo = (SharedPreferences) as.backupInfo;
        // смотрим в новых настройках
        if (backupInfo.contains("user_confirm_license")) {
            res = backupInfo.getBoolean("user_confirm_license", false);
        } else {
            // обновление со старой версии до новая. Смотрим в старых настройках
            // и переносим в новые настройки.
            SharedPreferences prefs = (SharedPreferences) as.appPrefs;
            res = prefs.getBoolean("user_confirm_license", false);
            install = prefs.getLong("user_install_timestamp", 0L);
            SharedPreferences.Editor editorNew = ((SharedPreferences) as.backupInfo).edit();
            editorNew.putBoolean("user_confirm_license", res);
            // apply() writes to disk asynchronously, but the in-memory preferences change at once,
            // so a second call made right after this one already finds the key.
            editorNew.putLong("user_install_timestamp", install).apply();
            // убираем из старых настроек
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("user_confirm_license");
            editor.remove("user_install_timestamp").apply();
        }

        // Once the user has confirmed, the license is not shown again, whatever the install
        // version or SIM.
        if (res) {
            return false;
        } else {

            // Only installs whose recorded version code is between 1 and 59 can skip the license
            // by SIM country; any other value, including 0, falls through to return true.
            int cN = (AppUtils.getInstallVersionCode(ctx));
            if ((cN > 0) && (cN < 60)) {

                TelephonyManager manager = (TelephonyManager) (ctx
                        .getSystemService(Context.TELEPHONY_SERVICE));
                // With no telephony service or no SIM country reported, the code falls through and
                // the license is shown.
                if (manager != null) {
                    // для этих стран SIM-карты лицензию не показываем
                    String iso = manager.getSimCountryIso();
                    if (iso != null) {
                        // The comparison ignores case, so "RU" and "ru" both match.
                        if (("ru".equalsIgnoreCase(iso)) ||
                                ("us".equalsIgnoreCase(iso)) ||
                                ("ua".equalsIgnoreCase(iso)) ||
                                ("in".equalsIgnoreCase(iso)) ||
                                ("id".equalsIgnoreCase(iso)) ||
                                ("ca".equalsIgnoreCase(iso))) {

                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Opens BrowserActivity with the page URL, an empty title and the given animation value. If no
     * activity resolves for the intent, a "not found" toast is shown instead. The caller is not
     * finished.
     */
    public static void openBrowser(Activity activity, String pageURL, int transition) {
        Intent intent = new Intent(activity,
                BrowserActivity.class);
        intent.putExtra("page_url", pageURL);
        intent.putExtra("page_title", "");
        intent.putExtra("animation", transition);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastHelper.showToast(activity,
                    activity.getString(R.string.notFoundSuitableApp), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Notification analytics run first, separately from the launch handling, and then one branch
     * is taken based on the action. Each branch ends by starting another screen and calling
     * finish, or by calling finish alone. openAsSearchEngine is passed to openSearchResult as its
     * include_request_panel argument.
     */
    public final void handleIntent() {
        boolean openAsSearchEngine = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.getAction() != null) {
                // обрабатываем пуш, если он был
                String name = intent.getStringExtra("local_push_event_name");
                if (!StringUtils.isEmpty(name)) {
                    if ("fav_local_push_tag".equals(name)) {
                        Uri data = intent.getData();
                        if (data != null) {
                            if (data.toString() != null) {
                                String host = data.toString();
                                // Joda DateTime's string form is an ISO 8601 timestamp in the
                                // device's default time zone.
                                String dt = String.valueOf(new DateTime(System.currentTimeMillis()));
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("url", host);
                                params.put("time", dt);
                                AppMetrica.reportEvent("BookmarkNotifyOpen", params);
                            }
                        }
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("event_name", name);
                        AppMetrica.reportEvent("NotificationOpen", params);
                        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                                .apply(Attribute.customCounter("NotificationOpen").withDelta(1)).build());
                    }
                }

                //смотрим как был запущен
                if ((intent.getAction().equals(Intent.ACTION_VIEW)) || (intent.getAction().equals(Intent.ACTION_CREATE_SHORTCUT))) {
                    // ссылка в браузере или из виджета
                    Uri data = intent.getData();
                    // A VIEW or shortcut launch carrying a URI is routed by that URI; one without
                    // a URI is routed by the extra_open_page extra in the else branch below.
                    if (data != null) {
                        // This exact widget link only closes the activity and opens no other
                        // screen.
                        if (data.toString().equals("https://verySmartSearch.smart")) {
                            // Ссылка поиска по умолчанию из виджета
                            finish();
                        } else {
                            String URL = data.toString();
                            boolean openSearchResult = false;
                            String queryStr = "";
                            // An empty URI string goes down the search path with no query, which
                            // ends in openSearchEngine with the empty string.
                            if (TextUtils.isEmpty(URL)) {
                                openSearchResult = true;
                            } else {
                                // Home-screen bookmark icons are counted in analytics before
                                // routing; a missing title is reported as "unknown".
                                if (intent.getBooleanExtra("from_desktop_bookmark_icon", false)) {
                                    String a = intent.getStringExtra("from_desktop_bookmark_title");
                                    if (StringUtils.isEmpty(a)) {
                                        a = "unknown";
                                    }
                                    AppMetrica.reportEvent("HomeScreenIconOpen", Collections.singletonMap("title", (Object) a));
                                }
                                // Ссылка на открытие дзена на основном экране
                                if (URL.startsWith("smartsearch://OpenZen")) {
                                    // The prefix tests run in this order, and the first match
                                    // wins.
                                    openMainPage(110);
                                } else if (URL.startsWith("smartsearch://Widgets")) {
                                    String widgetName = "";
                                    String widgetTag = "";
                                    // The tag is read only when a webapp parameter is present, and
                                    // defaults to empty; if parsing throws, the tag is reset to
                                    // empty.
                                    try {
                                        Uri dataWidget = Uri.parse(URL);
                                        if (dataWidget.getQueryParameterNames().contains("webapp")) {
                                            String html = dataWidget.getQueryParameter("webapp");
                                            widgetName = html;
                                            String html1 = "";
                                            if (dataWidget.getQueryParameterNames().contains("tag")) {
                                                html1 = dataWidget.getQueryParameter("tag");
                                            }
                                            widgetTag = html1;
                                        }

                                    } catch (Exception e) {
                                        widgetTag = "";
                                    }
                                    // Without a webapp name, page 111 opens with no widget extras;
                                    // with one, the same page opens with the widget name and tag
                                    // added, and the task is cleared.
                                    if (TextUtils.isEmpty(widgetName)) {
                                        openMainPage(111);
                                    } else {
                                        Intent intentWidget = new Intent(ActivityReceiveBrowserLink.this, NewMainActivity.class);
                                        intentWidget.putExtra("extra_open_page", 111);
                                        intentWidget.putExtra("widgetName", widgetName);
                                        intentWidget.putExtra("widgetTag", widgetTag);
                                        intentWidget.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intentWidget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentWidget);
                                        finish();
                                    }
                                } else if (URL.startsWith("smartsearch://SearchInSE")) {
                                    // The query parameter is decoded by Uri. If it is absent or
                                    // empty, queryStr stays empty and the whole smartsearch link
                                    // goes to openSearchEngine below.
                                    openSearchResult = true;
                                    // берем запрос из ссылки
                                    try {
                                        Uri dataWidget = Uri.parse(URL);
                                        if (dataWidget.getQueryParameterNames().contains("query")) {
                                            String html = dataWidget.getQueryParameter("query");
                                            queryStr = html;
                                        }

                                    } catch (Exception e) {
                                    }
                                } else if (URL.startsWith("smartsearch://OpenMainScreen")) {
                                    // This test must come before the empty-authority test, which
                                    // would also match this link.
                                    openMainPage(-1);
                                } else if (URL.startsWith("smartsearch://") && (StringUtils.isEmpty(Uri.parse(URL).getAuthority()))) { // пустой deeplink, открываем главное меню
                                    openMainPage(-1);
                                } else if (URL.startsWith("smartsearch://Settings")) {
                                    openMainPage(10);
                                } else if (URL.startsWith("smartsearch://VoiceSearch")) {
                                    openMainPage(112);
                                } else {
                                    // Any other URI, for example an https link sent from a
                                    // browser, is opened on the search engine screen.
                                    openSearchResult = true;
                                }
                            }
                            if (openSearchResult) {
                                // открываем поиск
                                if (!TextUtils.isEmpty(queryStr)) {
                                    // A non-empty query opens the results directly and clears the
                                    // task.
                                    openSearchResult(queryStr, true);
                                } else {
                                    // открываем ссылку в поисковике
                                    String URLEngine = data.toString();
                                    String nativeLink = intent.getStringExtra("from_desktop_bookmark_native");
                                    // A bookmark whose native link is the downloads link opens the
                                    // downloads list; any other bookmark opens its URI on the
                                    // search engine screen.
                                    if (StringUtils.isEmpty(nativeLink) || !nativeLink.equals("smartsearch://downloads")) {
                                        openSearchEngine(URLEngine);
                                    } else {
                                        // закладка с линком для скачивание открываем места скачивания
                                        if ("smartsearch://downloads".equals(nativeLink)) {
                                            ImageFiles.openDownloadsList(this);
                                            finish();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // не пришло ссылки, смотрим другие хинты
                        int openPage = intent.getIntExtra("extra_open_page", -1);

                        // Only these three page values are passed to NewMainActivity with the
                        // main-form action and the page extra; any other value, including the
                        // default -1, opens the main screen with neither.
                        if ((openPage == 105)
                                || (openPage == 106)
                                || (openPage == 113))
                        {
                            Intent resultAppainIntent =
                                    new Intent(
                                            getApplicationContext(),
                                            NewMainActivity.class);
                            resultAppainIntent.setAction(
                                    "action_open_main_form");
                            resultAppainIntent.putExtra("extra_open_page", openPage);
                            startActivity(resultAppainIntent);

                            finish();
                        } else {
                            Intent intent2 = new Intent(ActivityReceiveBrowserLink.this, NewMainActivity.class);
                            startActivity(intent2);
                            finish();
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_WEB_SEARCH)) {
                    // The query is added to search history before the results open; with
                    // include_request_panel false, the results screen is placed on top of the
                    // current task.
                    String queryStr = getIntent().getStringExtra(
                            "query");
                    openAsSearchEngine = false;
                    SearchHistory.getInstance(getApplicationContext()).addQueryWithDelay(queryStr, false);
                    openSearchResult(queryStr, openAsSearchEngine);
                    finish();
                } else if (intent.getAction().equals(Intent.ACTION_PROCESS_TEXT)) {
                    //обрабатываем выделение текста на странице и выполнение поиска
                    String queryStr = getIntent().getCharSequenceExtra(
                            Intent.EXTRA_PROCESS_TEXT).toString();
                    // Selected text is handled like a web search: it is saved to history and
                    // searched without clearing the task.
                    SearchHistory.getInstance(getApplicationContext()).addQueryWithDelay(queryStr, false);
                    openSearchResult(queryStr, openAsSearchEngine);
                    finish();
                } else if ((intent.getAction().equals("action_open_main_form")) || (intent.getAction().equals(Intent.ACTION_CREATE_SHORTCUT))) {
                    //открываем основную менюшку
                    getIntent().setClass(getApplicationContext(), NewMainActivity.class);
                    // The incoming intent itself is sent on, only retargeted, so its action and
                    // all its extras reach NewMainActivity; passing 0, 0 turns off the transition
                    // animation.
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                    finish();
                } else if (intent.getAction().equals(Intent.ACTION_SEND)) {
                    // Shared text that looks like a URL opens on the search engine screen. Any
                    // other text is saved to history and searched with the task cleared, and empty
                    // or missing text just closes the activity.
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!StringUtils.isEmpty(sharedText)) {
                        if (StringUtils.isUrl(sharedText)) {
                            openSearchEngine(sharedText);
                        } else {
                            SearchHistory.getInstance(getApplicationContext()).addQueryWithDelay(sharedText, false);
                            openAsSearchEngine = true;
                            openSearchResult(sharedText, openAsSearchEngine);
                        }
                    } else {
                        // ничего нет
                        finish();

                    }
                } else {
                    // прочие действия, открываем главный экран
                    Intent intentOpen = new Intent(ActivityReceiveBrowserLink.this, NewMainActivity.class);
                    // Any action not handled above opens the main screen without extras.
                    startActivity(intentOpen);
                    finish();
                }
            } else {
                // действия нет, открываем главный экран
                Intent intent2 = new Intent(ActivityReceiveBrowserLink.this, NewMainActivity.class);
                startActivity(intent2);
                finish();
            }
        } else {
            Intent intent2 = new Intent(ActivityReceiveBrowserLink.this, NewMainActivity.class);
            startActivity(intent2);
            finish();
        }
    }

    /**
     * On a plain launcher start when this is not the task root, the activity finishes at once and
     * nothing is dispatched. Otherwise either the license form or handleIntent runs, never both,
     * in this method.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if ((!isTaskRoot())
                && (intent != null)
                && (intent.getAction() != null)
                && (intent
                .getAction()
                .equals(Intent.ACTION_MAIN))) {
            finish();
        } else {
            Context context = this.getApplicationContext();
            // The application context is enough here, since only preferences and the telephony
            // service are read.
            boolean b = shouldShowLicense(context);

            if (b) {
                setContentView(R.layout.license_form);
                //заполняем текст лицензии
                final String EULA = getString(R.string.LicenseEULA);
                final String policy = getString(R.string.LicensePrivacy);
                // The description string is a format string that includes both phrases, so
                // createLinkedText can find them with indexOf.
                String fullText = getString(R.string.LicenseDesc, EULA, policy);
                TextView tv = (TextView) findViewById(R.id.tvLicenseDesc);
                // The text color is given as a color resource id, and the link color as an ARGB
                // int that goes to LegalLinkSpan unchanged.
                SpannableString styledText = ActivityReceiveBrowserLink.createLinkedText(this, EULA, policy, fullText, android.R.color.white, Color.WHITE);
                tv.setText(styledText);
                // Without LinkMovementMethod, the TextView would not pass taps on to the clickable
                // spans.
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                startButton = (Button) findViewById(R.id.btnStart);
                // In this branch handleIntent is not called from onCreate, so whatever happens
                // after the start button is tapped is up to the listener.
                startButton.setOnClickListener(new LicenseStartClickListener(this, 8));
            } else {
                // Лицензия не нужна, обрабатываем намерение
                handleIntent();
            }
        }
    }

    /**
     * A query taken from another app's intent is written to pref_history as this screen goes.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // This runs on every pause, including the one that follows finish() in each dispatch path.
        SearchHistory.getInstance(getApplicationContext()).saveQueries();
    }
}
