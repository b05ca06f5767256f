/*
 * Abstract base that imports bookmarks from an HTML file into the reading list. prepareActivity
 * registers the launcher whose result goes to the callback adapter, and openFilePicker needs that
 * launcher, so prepareActivity must run first. parseBookmarks turns the links of a parsed jsoup
 * Document into reading items and merges the new ones into the list. Afterwards it saves, posts a
 * change event, reports analytics and shows a toast.
 */
package fenromex.msearch.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.touch.CallbackAdapter;

import org.greenrobot.eventbus.EventBus;

import events.ReadingListChangedEvent;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public abstract class ActivityImport extends ActivityWithAnimation {

    public ActivityResultLauncher<Intent> chooserLauncher;

    @Override
    public final void prepareActivity(){
        // AndroidX requires registration before the activity is started, which is why this happens
        // in the prepare step rather than at click time.
        chooserLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(this, 7));
    }

    public final void openFilePicker(){
        Intent mainIntent= new Intent(Intent.ACTION_CHOOSER);
        mainIntent.putExtra(Intent.EXTRA_TITLE, getApplicationContext().getString(R.string.SVImportFromHtmlChoose));
        Intent intent= new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/html");
        // The chooser wraps a GET_CONTENT request for openable text/html documents, with a
        // localized title.
        mainIntent.putExtra(Intent.EXTRA_INTENT, intent);

        chooserLauncher.launch(mainIntent);
        AppMetrica.reportEvent("ImportBookmarksClick");
    }

    public final void parseBookmarks(Document data){
        ArrayList<ReadingItem> readingItems= new ArrayList<>();

        // Select all links of the document
        // The selector "a" matches every anchor in the document, at any depth.
        Elements linkList = data.select("a");

        for(Element element: linkList){
            String href= element.attr("href");

            if(StringUtils.isEmpty(href))continue;

            // Only anchors with exactly one child node are taken, and that node's HTML is decoded
            // as the title. For example, <a href="u">Foo &amp; Bar</a> gives "Foo & Bar", and <a
            // href="u"><b>T</b></a> gives "T". An anchor holding an icon element plus text has two
            // child nodes and is skipped.
            if(element.childNodeSize() == 1) {
                String title = element.childNode(0).toString();

                if(StringUtils.isEmpty(title))continue;

                title= Html.fromHtml(title).toString();
                Uri uri= Uri.parse(href);
                // The stored domain comes from the link's host.
                String domain= StringUtils.getDomain(uri.getHost());
                ReadingItem enterBookmarkItem= new ReadingItem(title, href, domain);
                readingItems.add(enterBookmarkItem);
            }
        }

        if(readingItems.size() > 0){
            ReadingListManager readingListManager = ReadingListManager.getInstance(getApplicationContext());
            List<ReadingItem> items = readingListManager.items;
            int added=0;
            for (ReadingItem item: readingItems) {
                // Duplicates are detected with contains, so ReadingItem equality decides what
                // counts as already present.
                if(!items.contains(item)) {
                    // Each new item goes in just before the current last entry, so that entry
                    // stays at the end. For example, with 3 items, the new one goes in at index 2.
                    items.add(items.size()-1, item);
                    added++;
                }
            }

            // Saving, the change event and analytics happen only when something was added, but the
            // success toast below also shows when every link was a duplicate.
            if(added > 0){
                readingListManager.hasUnsavedChanges = true;
                readingListManager.saveItems();
                EventBus.getDefault().post(new ReadingListChangedEvent(1));
                HashMap<String, Object> map = new HashMap<>();
                map.put("items", added);
                AppMetrica.reportEvent("ImportBookmarksSuccess", map);
            }
            ToastHelper.showToast(R.string.SVImportFromHtmlSuccess, Toast.LENGTH_LONG, getApplicationContext());

            // When the importer is the settings screen, it then opens the bookmarks screen with
            // fragment 2 selected.
            if(this instanceof ActivitySettings) {
                ActivitySettings activitySettings = (ActivitySettings) this;
                Intent intent = new Intent(activitySettings, ActivityBookmarks.class);
                intent.putExtra("choose_bookmark_fragment", 2);
                intent.putExtra("extra_edit_bookmark_from_main", false);
                activitySettings.startActivity(intent);
            }
        }else{
            // Shown when no anchor had both an href and a usable title.
            ToastHelper.showToast(R.string.SVImportFromHtmlNotFind, Toast.LENGTH_LONG, getApplicationContext());
        }

    }

    public final void showImportFailed(String fileName)
    {
        ToastHelper.showText(getApplicationContext(), getString(R.string.SVImportFromHtmlFailed, fileName), Toast.LENGTH_LONG);
    }
}
