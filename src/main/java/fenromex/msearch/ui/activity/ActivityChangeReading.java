/*
 * Edits or adds one reading-list item using the bookmark edit layout, with the item passed as the
 * "reading_item" extra and its list index as "reading_index". When an item is edited, onCreate
 * keeps the URL key of its original URL so that saving an unchanged URL is not treated as a
 * duplicate. Save checks the URL and duplicates with urlExists; in add mode it may fetch the page
 * title and then the favicon, while in edit mode it replaces the item at its index in
 * ReadingListManager and posts a ReadingListChangedEvent. onPause saves the manager's items.
 */
package fenromex.msearch.ui.activity;

import app.favicon.FaviconLoader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import events.ReadingListChangedEvent;

import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.view.ImageViewWithLoadListener;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

import app.handlers.ReadingTitleCallback;


public class ActivityChangeReading  extends ActivityEdit implements View.OnClickListener{
    /**
     * The same list object as the manager's items field, so changes made through the manager show
     * up here.
     */
    public List readingList;
    public ReadingItem readingItem;
    /**
     * Stays -1 when no index was passed; an edit save then skips the replacement but still closes.
     */
    public int readingIndex = -1;
    /**
     * Empty in add mode, so urlExists then scans the whole list.
     */
    public String originalKey = "";
    public static final int DEFAULT_RESULT = 0;
    public ReadingListManager readingManager;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.btnSave:

                if (searchEdit.getText().length() > 0) {
                    url = searchEdit.getText().toString();
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme() == null) {
                        url = "http://" + url;
                    }
                    readingItem.setUrl(url);
                }
                if (addressEdit.getText().length() > 0)
                    readingItem.setTitle(addressEdit.getText().toString());

                if (StringUtils.isValidUrl(readingItem.getUrl())) {
                    if (loadingFlag) {
                        // Add mode rejects any URL whose key is already in the list.
                        if (urlExists()) {
                            ToastHelper.showAlert(this, getString(R.string.SBEURLExistsInReadingListFormat, readingItem.getUrl()));
                        } else {
                            autoFocus = true;
                            showLoadingDialog();
                            // The title request is built in every case, but its callback is
                            // attached only when no title was typed.
                            app.network.FaviconLoader pageInfo = new app.network.FaviconLoader(this.readingItem.getUrl(), "get_page_title");
                            String title = addressEdit.getText().toString();
                            if (StringUtils.isEmpty(title)) {
                                pageInfo.callback = new ReadingTitleCallback(this, 0);
                            } else {
                                applyTitle(title);
                            }
                        }
                    }
                    else {
                        // Edit mode replaces the item by removing it and inserting the edited one
                        // at the same index, so its position is kept.
                        if (!urlExists()){
                            if (readingIndex != -1) {
                                readingManager.removeItemAt(readingIndex, false, true);
                                readingManager.insertItem(readingIndex, readingItem, false, true);
                                EventBus.getDefault().post(new ReadingListChangedEvent(2));
                            }
                            finish();
                        }
                        else {
                            ToastHelper.showAlert(this, getString(R.string.SBEURLExistsInReadingListFormat, readingItem.getUrl()));
                        }
                    }
                } else {
                    ToastHelper.showAlert(this, getString(R.string.SBEVIncorrectURLAlert));
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnRemove:
                readingManager.removeItemAt(readingIndex, true, true);
                finish();
                break;
            case R.id.imgBtnClearName:
                addressEdit.setText("");
                break;
            case R.id.imgBtnClearURL:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_bookmark);

        Intent intent = getIntent();
        if (intent != null) {
            readingIndex = intent.getIntExtra("reading_index", -1);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sessionStore = FaviconLoader.getInstance(this.getApplicationContext());
        readingManager = ReadingListManager.getInstance(this.getApplicationContext());
        readingList = readingManager.items;
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnRemove).setOnClickListener(this);
        // Reading items offer no home-screen shortcut.
        findViewById(R.id.btnAddIconToDeviceScreen).setVisibility(View.GONE);

        backgroundView = findViewById(R.id.layoutTitle);
        faviconView = (ImageViewWithLoadListener) findViewById(R.id.ivFavIcon);
        clearButton = (ImageButton) findViewById(R.id.imgBtnClearName);
        clearButton.setOnClickListener(this);
        searchButton = (ImageButton) findViewById(R.id.imgBtnClearURL);
        searchButton.setOnClickListener(this);

        errorView = (TextView) findViewById(R.id.tvNameEdit);
        hintView = (TextView) findViewById(R.id.tvURLEdit);
        addressEdit = (EditText) findViewById(R.id.etNameEdit);

        addressEdit.setInputType(524432);

        searchEdit = (EditText) findViewById(R.id.etURLEdit);
        searchEdit.setInputType(524432);

        intent = getIntent();
        loadingFlag = intent.getBooleanExtra("add_new_element", false);

        readingItem = intent.getParcelableExtra("reading_item");


        // The original key is kept only when editing an item that has a URL.
        if (!loadingFlag) {
            if (readingItem != null && readingItem.getUrl() != null) {
                originalKey = StringUtils.getUrlKey(readingItem.getUrl());
            }
        }

        // The item extra is used without a null check, so it must always be supplied.
        String title = readingItem.getTitle();
        errorView.setText(title);
        addressEdit.setText(readingItem.getTitle());
        String urlView = readingItem.getUrl();
        hintView.setText(urlView);
        searchEdit.setText(readingItem.getUrl());

        // Add mode opens the search input and offers no remove button.
        if (loadingFlag) {
            showSearchInput();
            findViewById(R.id.btnRemove).setVisibility(View.GONE);
        }
        super.onCreate(savedInstanceState);

        if (loadingFlag) {
            faviconView.setImageResource(R.drawable.default_favicon);
        } else {
            loadIcon(readingItem.getPictureURl());
        }

    }
    @Override
    public final void onPause() {
        super.onPause();
        // Saves on every pause, which also stores the edits and removals that onClick made just
        // before finish.
        readingManager.saveItems();
    }
    /**
     * Returns true when another item has the same URL key. For example, an edited item whose URL
     * is unchanged returns false at once, while changing it to the URL of a different saved item
     * returns true.
     */
    public final boolean urlExists(){
        boolean isExist=false;
        String key = StringUtils.getUrlKey(readingItem.getUrl());
        // an unchanged URL of the edited item does not count as a duplicate
        if (!StringUtils.isEmpty(originalKey) && originalKey.equals(key)){
            return isExist;
        }
        // Stops at the first item with a matching key.
        for (int i = 0; i < readingList.size(); i++) {
            ReadingItem read = (ReadingItem) readingList.get(i);
            String readingKey = StringUtils.getUrlKey(read.getUrl());
            if (readingKey.equals(key)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
    /**
     * The default picture name uses the bundled drawable; any other value is loaded by
     * sessionStore from url.
     */
    public final void loadIcon(String url) {
        if (readingItem.getPictureURl().equals("default_favicon.png")) {
            faviconView.setImageResource(R.drawable.default_favicon);
        } else {
            sessionStore.load(url, faviconView, false, null);
        }
    }

    /**
     * Used only after save set autoFocus. An empty title falls back to the URL, then the title
     * goes into the item and both text views, and a favicon request with ReadingTitleCallback mode
     * 1 is started.
     */
    public final void applyTitle(String title) {
        if (autoFocus) {
            if (StringUtils.isEmpty(title)) {
                title = readingItem.getUrl();
            }
            readingItem.setTitle(title);
            addressEdit.setText(title);
            errorView.setText(title);
            app.network.FaviconLoader pageInfo = new app.network.FaviconLoader(readingItem.getUrl(), "get_page_fav_icon");
            pageInfo.callback = new ReadingTitleCallback(this, 1);
        }
    }
}
