/*
 * Builds the app's lists of search engines and bookmarks from bundled XML resources.
 * loadSearchEngines reads the engine index and hands each entry's file to parseEngineXml, which
 * fills in the name, icon and suggest/search URLs. It can then reorder the list through
 * applyRegionalDefault. That method reads remote app info and default shared preferences to move
 * an engine to the front, using indexOfEngine to find it and replaceEngine to move or reload it,
 * and it stores its random rollout state back in preferences. loadBookmarks parses the bookmark
 * resource in the same pull-parser style and then adds system bookmarks.
 */
package app.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.SearchEngineManager;

/**
 * Класс для загрузки доступных поисковых систем
 */
public abstract class SearchEngineLoader {
    /**
     * Загружает доступные поисковые системы
     *
     * @param context - текущий контекст
     * @return список доступных поисковых систем
     */
    public static ArrayList<SearchEngine> loadSearchEngines(Context context, boolean needApplyRegional) {
        // Parse errors are caught below, so the returned list holds every engine completed before
        // the failure.
        ArrayList<SearchEngine> result = new ArrayList<>();
        try {
            XmlPullParser xml = context.getResources().getXml(R.xml.search_engines);

            SearchEngine currentEngine = null;
            // Pull loop: each pass handles the current event and then calls next(); it stops at
            // END_DOCUMENT.
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xml.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        // A SearchEngine start tag opens a new engine. Unknown attributes are
                        // ignored, and hidden becomes true only for the text "true", in any letter
                        // case.
                        if (xml.getName().equals("SearchEngine")) {
                            currentEngine = new SearchEngine();
                            for (int i = 0; i < xml.getAttributeCount(); i++) {
                                String attrName = xml.getAttributeName(i);
                                if (attrName.equals("File")) {
                                    String file = xml.getAttributeValue(i);
                                    currentEngine.setFile(file);
                                } else if (attrName.equals("Icon")) {
                                    String file = xml.getAttributeValue(i);
                                    currentEngine.setIcon(file);
                                } else if (attrName.equals("DisabledIcon")) {
                                    String file = xml.getAttributeValue(i);
                                    currentEngine.setDisabledIcon(file);
                                } else if (attrName.equals("hidden")) {
                                    String val = xml.getAttributeValue(i);
                                    currentEngine.setHidden(Boolean.valueOf(val));
                                }
                            }
                            // Breaking here keeps the engine open until a later tag completes it.
                            break;
                        }
                        // any other opening tag finishes the current engine like an end tag
                    }
                    // Any end tag, or any other start tag reached by fall-through, completes the
                    // open engine. Its detail file is parsed, the engine is appended, and then it
                    // is cleared so later tags do nothing.
                    case XmlPullParser.END_TAG: {
                        if (currentEngine != null) {
                            // Drops the last four characters to get the resource name. For
                            // example, File "bing.xml" gives "bing", the same form that
                            // replaceEngine passes to parseEngineXml.
                            String engineFile = currentEngine.getFile().substring(0, currentEngine.getFile().length() - 4);
                            parseEngineXml(context, engineFile, currentEngine);
                            result.add(currentEngine);
                            currentEngine = null;
                        }
                        break;
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Regional reordering runs even after a parse failure, on whatever engines were read.
        if (needApplyRegional) {
            applyRegionalDefault(context, result);
        }
        return result;
    }

    /**
     * Загружает параметры поисковой системы
     *
     * @param context - текущий контекст
     * @param file    - файл с параметрами поисковой системы
     * @param engine  - поисковая система для заполнения
     */
    public static void parseEngineXml(Context context, String file, SearchEngine engine) {
        try {
            // Resolves the name to an xml resource id at run time. An unknown name gives 0, getXml
            // then throws, and the catch leaves the engine unfilled.
            int resId = context.getResources().getIdentifier(file, "xml", context.getPackageName());
            XmlPullParser xml = context.getResources().getXml(resId);

            boolean searchUrlInit = false;
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    if (xml.getName().equals("ShortName")) {
                        // Steps to the tag's content; the name is taken only if the very next
                        // event is text.
                        xml.next();
                        if (xml.getEventType() == XmlPullParser.TEXT) {
                            engine.setShortName(xml.getText());
                        }
                    } else if (xml.getName().equals("Image")) {
                        xml.next();
                        if (xml.getEventType() == XmlPullParser.TEXT) {
                            String text = xml.getText();
                            // Strips the last four characters of the image text, so "x.png" would
                            // become "x".
                            engine.setRealIconAddress(text.substring(0, text.length() - 4));
                        }
                    } else if (xml.getName().equals("Url")) {
                        // Stops at the first template attribute. Which setter receives it depends
                        // on searchUrlInit, which is set only after this Url's params are read.
                        for (int i = 0; i < xml.getAttributeCount(); i++) {
                            String attrName = xml.getAttributeName(i);
                            if (attrName.equals("template")) {
                                if (!searchUrlInit) { // будем считать что первый найденный - url для получения подсказок
                                    engine.setSuggestUrl(xml.getAttributeValue(i));
                                } else {
                                    engine.setSearchUrl(xml.getAttributeValue(i));
                                }
                                break;
                            }
                        }
                        // Moves past the Url start tag; the events that follow are read as Param
                        // tags until one with another name appears.
                        xml.next();
                        HashMap<String, String> params = new HashMap<>();
                        String paramName = "";
                        // A self-closing Param yields a start event and an end event, both named
                        // Param. The end event reports no attributes, so that pass only hands over
                        // the map again.
                        while (xml.getName().equals("Param")) {
                            for (int i = 0; i < xml.getAttributeCount(); i++) {
                                if (xml.getAttributeName(i).equals("name")) {
                                    // A value is stored under the most recent name, so name must
                                    // come before value in each Param. A value with no earlier
                                    // name is stored under the empty string.
                                    paramName = xml.getAttributeValue(i);
                                } else if (xml.getAttributeName(i).equals("value")) {
                                    params.put(paramName, xml.getAttributeValue(i));
                                }
                            }
                            if (!searchUrlInit) { // будем считать что первый найденный - url для получения подсказок
                                // The map keeps growing across passes and is handed over again on
                                // each one, so the last call carries every pair of this Url.
                                engine.setSuggestParam(params);
                            } else {
                                engine.setSearchParam(params);
                            }
                            xml.next();
                        }
                        // Every Url after this one is treated as the search URL.
                        searchUrlInit = true;
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyRegionalDefault(Context context, ArrayList<SearchEngine> engines) {
        AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Nothing is reordered without remote app info, or once the user has edited the engine
        // list.
        if (appInfo == null || preferences.getBoolean("pref_search_engines_was_changed", false)) {
            return;
        }

        // Users flagged as from India get Bing reloaded from its own file and placed first, then
        // Yahoo! reloaded in place from the regional file.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("user_from_india", false)) {
            int BinG = indexOfEngine(engines, -1, "Bing");
            if (BinG != -1) {
                replaceEngine(context, engines, "Bing", BinG, "Bing", "bing", 0);
            }
            // indexOfEngine returns its second argument when nothing matches, so a missing Yahoo!
            // gives Bing's index here rather than -1.
            int YaHoO = indexOfEngine(engines, BinG, "Yahoo!");
            if (YaHoO != -1) {
                replaceEngine(context, engines, "Yahoo!", YaHoO, "Yahoo!", "yahoo_in", YaHoO);
            }
        } else {
            AppInfo.DefaultSearchEngine defEng = appInfo.defaultSearchEngine;
            if (defEng != null && defEng.regions != null && defEng.name != null) {
                String lang = AppUtils.getLocale(context).toLowerCase();
                // The remote default applies only where the lowercased app locale is listed in its
                // regions.
                if (!defEng.regions.contains(lang)) {
                    return;
                }
                // A positive percent rolls the engine out to that share of users; zero or less
                // resets to the bundled list.
                if (defEng.percent > 0) {
                    int old_def_ind = indexOfEngine(engines, -1, defEng.name);
                    if (old_def_ind != -1) {
                        // This device already won the rollout for this engine, so the engine is
                        // moved to the front again on every load.
                        if (preferences.getString("last_default_search_name", "").equals(defEng.name)) {
                            replaceEngine(context, engines, defEng.name, old_def_ind, "Bing", "bing", 0);
                        } else {
                            // A new engine name restarts the rollout by clearing the stored
                            // percent.
                            if (!defEng.name.equals(preferences.getString("last_default_search_init", ""))) {
                                preferences.edit().putInt("last_default_search_percent", 0).commit();
                            }
                            preferences.edit().putString("last_default_search_init", defEng.name).commit();
                            // A roll happens only when the configured percent is above the one
                            // already tried. With 0 stored and percent 30, rnd 25 moves the engine
                            // and saves its name, while rnd 70 does not. With 30 now stored, no
                            // new roll happens until the percent exceeds 30.
                            if (preferences.getInt("last_default_search_percent", 0) < defEng.percent) {
                                int rnd = new Random().nextInt(100);
                                // The percent is saved before the outcome is known, so a lost roll
                                // is not retried at the same percent.
                                preferences.edit().putInt("last_default_search_percent", defEng.percent).commit();
                                if (rnd <= defEng.percent) {
                                    // Unless the name is Bing, replaceEngine moves the existing
                                    // entry to index 0 rather than reloading a file.
                                    replaceEngine(context, engines, defEng.name, old_def_ind, "Bing", "bing", 0);
                                    preferences.edit().putString("last_default_search_name", defEng.name).commit();
                                }
                            }
                        }
                    }
                } else {
                    SearchEngineManager manager = SearchEngineManager.getInstance(context);
                    // Passing false reloads the bundled order without applying regional rules
                    // again, which also keeps this method from recursing. The manager then saves
                    // that list.
                    manager.engines = loadSearchEngines(context, false);
                    manager.saveEnginesFile();
                    // Clearing both keys lets a later positive percent start a fresh rollout.
                    preferences.edit().putInt("last_default_search_percent", 0).commit();
                    preferences.edit().putString("last_default_search_name", "").commit();
                }
            }
        }
    }

    /**
     * Matches short names without regard to case and returns the first matching index. If none
     * matches it returns def_ind, so callers pass -1 to detect absence.
     */
    public static int indexOfEngine(ArrayList<SearchEngine> engines, int def_ind, String name) {
        int old_def_ind = def_ind;
        for (int i = 0; i < engines.size(); i++) {
            if (engines.get(i).getShortName().equalsIgnoreCase(name)) {
                old_def_ind = i;
                break;
            }
        }
        return old_def_ind;
    }

    public static void replaceEngine(Context context, ArrayList<SearchEngine> engines, String defEng_name, int ind, String eng_name, String eng_file, int new_ind) {
        SearchEngine engine;
        // A fresh engine is built from eng_file only when both names match. Otherwise the entry
        // already at ind is reused, so only its position changes.
        if (defEng_name.equalsIgnoreCase(eng_name)) {
            // возьмем поисковик с новыми данными
            engine = new SearchEngine();
            parseEngineXml(context, eng_file, engine);
            // Restores the extension that index entries carry, so getFile has the same form as for
            // loaded engines.
            engine.setFile(eng_file + ".xml");
        } else {
            engine = engines.get(ind);
        }

        // An engine whose short name stayed empty, for example because its file failed to load,
        // leaves the list untouched. Otherwise [A, B, Bing] with ind 2 and new_ind 0 becomes
        // [Bing, A, B].
        if (!TextUtils.isEmpty(engine.getShortName())) {
            // Removal happens before insertion, so new_ind counts positions in the shortened list,
            // and new_ind equal to ind keeps the same place.
            engines.remove(ind);
            engines.add(new_ind, engine);
        }
    }

    public static ArrayList<Bookmark> loadBookmarks(Context context) {
        ArrayList<Bookmark> result = new ArrayList<>();

        try {
            // Unlike the engine loop, a non-Bookmark start tag just breaks; only an end tag
            // completes the open bookmark.
            XmlPullParser xml = context.getResources().getXml(R.xml.bookmarks);

            Bookmark currentBookmark = null;
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xml.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (xml.getName().equals("Bookmark")) {
                            currentBookmark = new Bookmark();
                            for (int i = 0; i < xml.getAttributeCount(); i++) {
                                String attrName = xml.getAttributeName(i);
                                if (attrName.equals("id")) {
                                    // A non-numeric id throws, and the catch stops parsing while
                                    // keeping the bookmarks already added.
                                    int id = Integer.parseInt(xml.getAttributeValue(i));
                                    currentBookmark.setId(id);
                                } else if (attrName.equals("icon")) {
                                    String icon = xml.getAttributeValue(i);
                                    currentBookmark.setIcon(icon);
                                } else if (attrName.equals("name")) {
                                    String name = xml.getAttributeValue(i);
                                    currentBookmark.setName(name);
                                } else if (attrName.equals("searchUrl")) {
                                    String url = xml.getAttributeValue(i);
                                    currentBookmark.setUrl(url);
                                } else if (attrName.equals("hidden")) {
                                    String hidden = xml.getAttributeValue(i);
                                    currentBookmark.setHidden(Boolean.valueOf(hidden));
                                } else if (attrName.equals("nativeUrl")) {
                                    String nativeUrl = xml.getAttributeValue(i);
                                    currentBookmark.setNativeUrl(nativeUrl);
                                } else if (attrName.equals("tags")) {
                                    String tags = xml.getAttributeValue(i);
                                    currentBookmark.setTags(tags);
                                }
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (currentBookmark != null) {
                            result.add(currentBookmark);
                            currentBookmark = null;
                        }
                        break;
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parsed list, whether complete or cut short by an error, is always handed to
        // BookmarkManager.addSystemBookmarks before returning.
        BookmarkManager.addSystemBookmarks(context, result, true);
        return result;
    }
}
