/*
 * Feeds a RecyclerView with buttons for the active extensions that apply to the host's current
 * page. reloadExtensions() reads ExtensionManager's active list, keeps each extension that targets
 * "browser", has an action and whose active_domains hold "*" or a suffix of the current URL's
 * authority, then refreshes the list. onBindViewHolder() then either hands a row's button to the
 * host (for the "pc_mode" action) or fills it with an image decoded from the app's files
 * directory. It attaches click and long-click handlers that carry the adapter and the extension.
 */
package app.suggest;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.extensions.ClickHandler;
import app.imagedownload.BitmapLoader;
import app.touch.CallbackAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.ItemLongClickListener2;
import fenromex.msearch.ui.view.ExtensionImageButton;
import fenromex.msearch.util.helpers.ExtensionManager;

public final class ExtensionAdapter extends RecyclerView.Adapter {

    public final FragmentActivity activity;
    public final Context appContext;
    public final ActivitySearchEngine host;

    public boolean modeFlag = false;

    // Stays true when no extensions were loaded
    public boolean noExtensions = true;
    /**
     * Extension objects in display order, refilled by reloadExtensions(); until that runs the list
     * is empty and getItemCount() returns 0.
     */
    public final ArrayList extensions = new ArrayList();

    public String source = "menu";

    public ExtensionAdapter(FragmentActivity fragmentActivity, ActivitySearchEngine host, boolean modeFlag, String source) {
        this.activity = fragmentActivity;
        // Application context, used for the files directory and the ExtensionManager lookup so the
        // activity itself is not held for those.
        this.appContext = fragmentActivity.getApplicationContext();
        this.host = host;
        this.modeFlag = modeFlag;
        this.source = source;
    }

    @Override
    public final int getItemCount() {
        return this.extensions.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ExtensionHolder extensionHolder = (ExtensionHolder) holder;
        Extension extension = (Extension) this.extensions.get(i);
        String action = extension.action;
        ExtensionImageButton extensionImageButton = extensionHolder.button;
        // The "pc_mode" row gets no image here: the host keeps this button as pcModeButton and
        // updatePcModeIcon(false) is called, so each bind of that row reassigns the host's
        // reference to the current recycled button.
        if (action != null && action.equals("pc_mode")) {
            ActivitySearchEngine searchEngine = (ActivitySearchEngine) this.host;
            searchEngine.pcModeButton = extensionImageButton;
            searchEngine.updatePcModeIcon(false);
        } else {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(extension.img_url)) {
                String imageUrl = extension.img_url;
                bitmap = BitmapLoader.decodeSampled(new File(this.appContext.getFilesDir(), imageUrl.substring(imageUrl.lastIndexOf(47) + 1, imageUrl.length())));
            }
            // No bitmap, including when img_url is empty, hides the button (8 is View.GONE); a
            // decoded bitmap is set and the button shown (0 is View.VISIBLE).
            if (bitmap == null) {
                extensionImageButton.setVisibility(8);
                BitmapLoader bitmapLoader = new BitmapLoader(this.appContext, extension.img_url);
                bitmapLoader.callback = new CallbackAdapter(extensionImageButton, 17);
            } else {
                extensionImageButton.setImageBitmap(bitmap);
                extensionImageButton.setVisibility(0);
            }
        }
        // Set after both branches, so every row, the pc_mode one included, gets click and
        // long-click handlers bound to its own extension.
        extensionImageButton.setOnClickListener(new ClickHandler(8, this, extension));
        extensionImageButton.setOnLongClickListener(new ItemLongClickListener2(this, extension, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        // Every row uses the same layout; the view type argument is not read.
        return new ExtensionHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.extention_layout, recyclerView, false));
    }

    /**
     * Clears and refills from scratch, so calling it again after the page changes replaces the
     * previous selection instead of adding to it.
     */
    public final void reloadExtensions() {
        String currentUrl = ((ActivitySearchEngine) this.host).getCurrentUrl();
        this.extensions.clear();
        this.noExtensions = true;
        for (Extension next : (ArrayList<Extension>) ExtensionManager.getInstance(this.appContext).activeExtensions) {
            // Set for every active extension, even ones filtered out below, so it tells whether
            // ExtensionManager had any at all, not whether any row is shown.
            this.noExtensions = false;
            String[] targets = next.target;
            if (targets != null) {
                for (String target : targets) {
                    // Only browser-targeted extensions with a non-empty action go on; one whose
                    // active_domains is null is never added.
                    if ("browser".equals(target) && !TextUtils.isEmpty(next.action)) {
                        String[] activeDomains = next.active_domains;
                        if (activeDomains != null) {
                            int length = activeDomains.length;
                            boolean matches = false;
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    break;
                                }
                                // "*" matches every page, even when there is no current URL.
                                if ("*".equals(activeDomains[i])) {
                                    matches = true;
                                    break;
                                }
                                i++;
                            }
                            // Suffix match on the URL's authority: "news.example.com" ends with
                            // "example.com" and matches; the authority keeps any port, so
                            // "example.com:8080" does not end with "example.com".
                            if (!matches && !TextUtils.isEmpty(currentUrl)) {
                                try {
                                    String authority = Uri.parse(currentUrl).getAuthority();
                                    if (!TextUtils.isEmpty(authority)) {
                                        String[] domains = next.active_domains;
                                        int domainCount = domains.length;
                                        int index = 0;
                                        while (true) {
                                            if (index >= domainCount) {
                                                break;
                                            }
                                            if (authority.endsWith(domains[index])) {
                                                matches = true;
                                                break;
                                            }
                                            index++;
                                        }
                                    }
                                } catch (Exception unused) {
                                    // A URL that fails to parse counts as no match, so the
                                    // extension is left out.
                                    matches = false;
                                }
                            }
                            if (matches) {
                                this.extensions.add(next);
                            }
                        }
                    }
                }
            }
        }
        // A full refresh, since the whole list may have been replaced.
        notifyDataSetChanged();
    }
}
