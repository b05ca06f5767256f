/*
 * Supplies the search engine list, kept in search_engine_list.json in the files directory.
 * getEngines picks one of three sources. It uses the loader's defaults when the file is absent, or
 * when the version code grew without user changes. It uses the file itself when the version is
 * unchanged, and a merge of both after an upgrade when the user had changed engines.
 * loadEnginesFile and saveEnginesFile read and write the shared engines field, so whatever was
 * last loaded or merged is what getEngines returns.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import fenromex.msearch.data.item.EngineRef;
import fenromex.msearch.data.item.SearchEngine;

import app.search.SearchEngineLoader;

public final class SearchEngineManager {
    public final Context context;
    public final File filesDir;
    /**
     * Shared by all methods: loads replace it wholesale, and the merge edits it in place.
     */
    public ArrayList engines = new ArrayList();
    public static SearchEngineManager instance;

    public SearchEngineManager(Context context) {
        this.context = context;
        this.filesDir = context.getFilesDir();
    }

    /**
     * Counts entries whose isHidden is false; an empty list gives 0.
     */
    public static int countVisible(ArrayList engines) {
        int count = 0;
        Iterator iterator = engines.iterator();
        while (iterator.hasNext()) {
            if (!((SearchEngine) iterator.next()).isHidden()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Locks the class monitor twice, through the modifier and the block. The first context is kept
     * for the life of the instance.
     */
    public static synchronized SearchEngineManager getInstance(Context context) {
        SearchEngineManager searchEngineManager;
        synchronized (SearchEngineManager.class) {
            if (instance == null) {
                instance = new SearchEngineManager(context);
            }
            searchEngineManager = instance;
        }
        return searchEngineManager;
    }

    public final ArrayList getEngines() {
        if (new File(this.filesDir, "search_engine_list.json").exists()) {
            Context context = this.context;

            int versionCode = -1;
            try {
                // If the package lookup fails, versionCode stays -1 and the file is simply loaded.
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) { }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored code defaults to 0, so the first run with an existing file counts as an
            // upgrade. commit stores the new code synchronously before any merging, so a later
            // call with the same version takes the plain load path.
            if (versionCode != -1 && versionCode > prefs.getInt("engines_last_version_code", 0)) {
                prefs.edit().putInt("engines_last_version_code", versionCode).commit();

                if (prefs.getBoolean("pref_search_engines_was_changed", false)) {
                    // Merge the user's order and visibility into the updated engine list
                    loadEnginesFile();
                    ArrayList loadedEngines = SearchEngineLoader.loadSearchEngines(context, true);
                    ArrayList engineRefs = new ArrayList();
                    // For each old engine at index i, the first loaded engine with the same
                    // non-null file takes over the old hidden flag and is remembered together with
                    // i. Old engines with no match, or with a null file, are dropped.
                    for (int i = 0; i < this.engines.size(); ++i) {
                        SearchEngine oldEngine = (SearchEngine) this.engines.get(i);
                        Iterator iterator = loadedEngines.iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                SearchEngine newEngine = (SearchEngine) iterator.next();
                                if (oldEngine.getFile() != null && oldEngine.getFile().equals(newEngine.getFile())) {
                                    newEngine.setHidden(oldEngine.isHidden());
                                    engineRefs.add(new EngineRef(i, newEngine));
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    this.engines.clear();

                    // Loaded engines with no old counterpart are added first, in the loader's
                    // order.
                    for (SearchEngine newEngine : (ArrayList<SearchEngine>) loadedEngines) {
                        boolean existing = false;
                        for (EngineRef engineRef : (ArrayList<EngineRef>) engineRefs) {
                            if (newEngine.getFile() != null && newEngine.getFile().equals(engineRef.engine.getFile())) {
                                existing = true;
                                break;
                            }
                        }
                        if (!existing) {
                            this.engines.add(newEngine);
                        }
                    }

                    // Remembered engines are then put back at their old indexes, clamped to the
                    // last index. Example: old [G,B,Y] and loaded [B,Y,N] give refs (1,B) and
                    // (2,Y). The list starts as [N]; B goes to min(1,0)=0, giving [B,N], and Y to
                    // min(2,1)=1, giving [B,Y,N].
                    if (this.engines.size() > 0) {
                        for (EngineRef engineRef : (ArrayList<EngineRef>) engineRefs) {
                            int size = this.engines.size();
                            int insertIndex = engineRef.id;
                            if (insertIndex >= size) {
                                insertIndex = size - 1;
                            }
                            SearchEngine engine = engineRef.engine;
                            if (insertIndex < 0) {
                                this.engines.add(engine);
                            } else {
                                this.engines.add(insertIndex, engine);
                            }
                        }
                    } else {
                        // With no new engines, the remembered ones are appended in their old
                        // order.
                        for (EngineRef engineRef : (ArrayList<EngineRef>) engineRefs) {
                            this.engines.add(engineRef.engine);
                        }
                    }

                    saveEnginesFile();
                } else {
                    // Without user changes, the upgrade simply replaces the list with the loader's
                    // defaults.
                    this.engines = SearchEngineLoader.loadSearchEngines(context, true);
                    saveEnginesFile();
                }
            } else {
                loadEnginesFile();
            }
        } else {
            this.engines = SearchEngineLoader.loadSearchEngines(this.context, true);
            saveEnginesFile();
        }
        return this.engines;
    }

    /**
     * Leaves engines untouched when the file is missing. The regional default is applied right
     * after parsing. Any exception falls back to the loader's defaults, which are not written back
     * here.
     */
    public final void loadEnginesFile() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        BufferedReader reader = null;
        try {
            File file = new File(this.filesDir, "search_engine_list.json");

            if (file.exists()) {
                // Create a BufferedReader object.
                reader = new BufferedReader(new FileReader(file));

                engines = gson.fromJson(reader, new TypeToken<ArrayList<SearchEngine>>() {
                }.getType());
                SearchEngineLoader.applyRegionalDefault(context, engines);
                // An empty file makes Gson return null, which this turns into an empty list.
                if (this.engines == null) {
                    this.engines = new ArrayList();
                }

            }
        } catch (Exception e) {
            this.engines = SearchEngineLoader.loadSearchEngines(this.context, true);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * createNewFile does nothing when the file exists, and FileWriter replaces its contents.
     * Errors are swallowed, and the writer is closed in finally.
     */
    public final void saveEnginesFile() {
        File file = new File(this.filesDir, "search_engine_list.json");
        FileWriter writer = null;

        try {
            file.createNewFile();
            Gson gson = (new GsonBuilder()).create();

            String json = gson.toJson(this.engines);

            writer = new FileWriter(file);
            writer.write(json);
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }

        }

    }
}
