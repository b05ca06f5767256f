package app.network;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONTokener;

import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.data.item.SuggestKeyItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.AppParamsManager;

import scheduler.MultiActionHandler;

/**
 * Runs in one of two modes: type 0 downloads on the worker thread, then posts a type 1 task that
 * applies the result on the main thread.
 */
public final class SuggestTask implements Runnable {
    // 0: download the content of the URL
    // 1: apply the downloaded result on the main thread
    public final int type;

    // Outer class reference: holds parent SuggestLoader instance
    public final SuggestLoader loader;

    // Input data string (type 0: URL to fetch, type 1: downloaded JSON or an error marker)
    public final String input;

    public SuggestTask(SuggestLoader outerInstance, String data, int type) {
        this.type = type;
        this.loader = outerInstance;
        this.input = data;
    }

    @Override
    public final void run() {
        // Starts at 1 and is cleared unless the provider is "takeads" and the share flag is 1.
        int hasAdSuggests = 1;
        switch (type) {
            // Every path below ends in break. Without one, the worker thread would fall through
            // into the processing branch with the URL as input.
            case 0:
                // URL Loading Thread:
                // Performs a synchronous HTTP GET request and returns the raw content string
                // to the main thread on success, or an error message:
                //   - "error1": Exception occurred (e.g., network error)
                //   - "error2": No response body or unsuccessful response

                try {
                    Request request = new Request.Builder()
                            .url(input)
                            .build();

                    Call call = new OkHttpClient().newCall(request);
                    Response response = FirebasePerfOkHttpClient.execute(call);
                    if (response != null && response.body() != null) {
                        if (response.isSuccessful()) {
                            // Reads the whole body into memory; the body can be read only once.
                            String fetchedContent = response.body().string();
                            fetchedContent.length();
                            loader.postToMainThread(new SuggestTask(loader, fetchedContent, 1));
                            break;
                        } else {
                            response.close();
                            Log.e("#", "Failed to download file");
                            loader.postToMainThread(new SuggestTask(loader, "error2", 1));
                            break;
                        }
                    } else {
                        Log.e("#", "Failed to download file");
                        loader.postToMainThread(new SuggestTask(loader, "error2", 1));
                        break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    loader.postToMainThread(new SuggestTask(loader, "error1", 1));
                    break;
                }

            default:
                // Suggestion Processing:
                // Retrieves the owning activity and the query from the loader's request,
                // then performs the following steps:
                // 1. Stores the query in the activity's SuggestKeyItem and clears its suggestions
                // 2. Parses the JSON result and populates the suggestion list
                // 3. Passes the suggestions on for ad suggests if the provider is "takeads" and sharing is enabled
                // 4. Updates the UI via refreshSuggestions()

                MultiActionHandler r = loader.request;
                // With no request attached, the result is dropped and the UI is left untouched.
                if (r != null) {
                    ActivityWithSuggest activityWithSuggest = (ActivityWithSuggest) r.owner;
                    String now = (String) r.argument;

                    SuggestKeyItem item = activityWithSuggest.suggestKeyItem;
                    item.query = now;
                    ArrayList<SuggestItem> data = item.suggestions;
                    // The list is cleared before parsing. On "error1", "error2" or bad JSON the
                    // list stays empty and the refresh still runs.
                    data.clear();

                    JSONTokener data_tokener = new JSONTokener(input);

                    JSONArray jsonArray;

                    // Items parsed before an exception are still added, because data_cl is merged
                    // after the catch.
                    ArrayList<SuggestItem> data_cl =new ArrayList<SuggestItem>();
                    try {
                        JSONArray o = (JSONArray) data_tokener.nextValue();
                        // Expects a top-level array whose element 1 is an array of strings. For
                        // example, ["q",["a","b"]] gives two items; a non-string element throws
                        // and ends parsing.
                        jsonArray = o.getJSONArray(1);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SuggestItem suggestItem = new SuggestItem(0, (String) jsonArray.get(i), "","","",0);
                            data_cl.add(suggestItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    data.addAll(data_cl);

                    AppInfo.SmartSuggest smartSuggest;
                    // Used when appInfo or smartSuggest is null, so ad suggests need an explicit
                    // "takeads" setting.
                    String suggestProvider = "tappa";
                    AppParamsManager appParamsManager = activityWithSuggest.appParams;
                    if (appParamsManager.appInfo != null && (smartSuggest = appParamsManager.appInfo.smartSuggest) != null) {
                        suggestProvider = smartSuggest.suggestProvider;
                    }
                    if ("takeads".equals(suggestProvider)) {
                        int hasAdSuggests2;
                        AppInfo appInfo = appParamsManager.appInfo;
                        if (appInfo != null && (smartSuggest = appInfo.smartSuggest) != null && smartSuggest.takeadsShareSuggestions == 1) {
                            hasAdSuggests2 = 1;
                        } else {
                            hasAdSuggests2 = 0;
                        }

                        if (1 != hasAdSuggests2) {
                            hasAdSuggests = 0;
                        }
                    } else {
                        hasAdSuggests = 0;
                    }

                    if (0 != hasAdSuggests) {
                        ArrayList<String> strings = new ArrayList<>();
                        // Collects texts from the merged list, in display order.
                        Iterator<SuggestItem> it = data.iterator();
                        while (it.hasNext()) {
                           strings.add(it.next().title);
                        }
                        activityWithSuggest.loadAdSuggests(now, strings);
                    }
                    activityWithSuggest.refreshSuggestions();
                    break;
                }
        }
    }
}
