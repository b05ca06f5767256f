/*
 * Lists apps that can receive a shared page, with a save-as-bookmark entry at position 0 and a
 * cancel footer. The reading item and the ResolveInfo list come from the fragment arguments.
 * Position 0 starts a chain: FaviconLoadTask finds an icon path for the page's site,
 * FaviconDownloadTask runs with that path, and its callback saves a Bookmark through VideoIntents.
 * Other positions send an ACTION_SEND text intent straight to the chosen app's activity.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import common.FaviconCallback;
import common.FaviconDownloadTask;
import common.FaviconLoadTask;
import common.BookmarkSaveCallback;
import common.ShareAppsAdapter;
import common.ShareConstants;
import common.VideoIntents;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ReadingItem;

public class DialogFragmentChooseShareApp extends DialogFragmentNight
{

	Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		dialog = getDialog();
		// The title feature must be requested before the window gets content, which is why this
		// happens in onCreateView before the layout is returned.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		Bundle args = getArguments();		
		final ReadingItem item = args.getParcelable("arg_reading_item");
		// The list may be null, in which case only position 0 does anything.
		final ArrayList<ResolveInfo> intents = args.getParcelableArrayList("arg_resolve_info_list");
		
		View content = inflater.inflate(R.layout.dialog_fragment_choose_share_app, null);
		
		ListView list = (ListView)content.findViewById(R.id.lvShareItems);
		View fv = inflater.inflate(R.layout.btn_cancel, null);
		list.addFooterView(fv);
		ListAdapter la = new ShareAppsAdapter(intents, getActivity().getApplicationContext());
		list.setAdapter(la);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				if(position == 0)
				{			
					if(getActivity()!= null)
					{
						// Load the favicon, then save the page as a bookmark
						final Context applicationContext = getActivity().getApplicationContext();
						FaviconLoadTask loadTask = new FaviconLoadTask();
						// The row stays unclickable until the icon path arrives, so a second tap
						// cannot start another load.
						view.setClickable(false);
						loadTask.callback = new FaviconCallback() {
							
							@Override
							public void onIconUrlReady(String iconPath) {
								view.setClickable(true);
								// An empty icon path falls back to the bundled default file name.
								if(iconPath.equals("")) {
									iconPath = "default_favicon.png";
								}
								final String fIconPath =iconPath;								
								
								FaviconDownloadTask saveTask = new FaviconDownloadTask();

								saveTask.callback = new BookmarkSaveCallback() {		
									
									@Override
									public void saveShareBookmark(boolean isError) {
										
										// The bookmark is saved whether or not the download
										// reported an error; isError is not consulted.
										Bookmark bookmark = new Bookmark(-777, fIconPath, item.title, item.url, "", false);
										VideoIntents.saveBookmark(applicationContext, bookmark, true, "shareMenu");
										
									}
								};
								saveTask.execute(iconPath, applicationContext);
							}
						};
						
						// The dialog closes at once; the tasks hold only the application context
						// and the item, so they can finish after the fragment is gone.
						if(dialog!= null)
							dialog.cancel();
						
						Uri uri = Uri.parse(item.url);							
						
						Toast.makeText(applicationContext, R.string.Loading, Toast.LENGTH_LONG).show();
						loadTask.execute(uri.getScheme()+"://"+uri.getAuthority(), "get_page_fav_icon");
					}
				}
				else if(intents!=null)
				{
					// Positions 1 to intents.size() map to intents.get(position-1); any higher
					// position, such as a footer row, skips sharing and only cancels.
					if(position<=intents.size())
					{							

						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("text/plain");
						
						// The subject extra is left out when the title equals the NO_SUBJECT
						// marker.
						if(!item.title.equals(ShareConstants.NO_SUBJECT))
							share.putExtra(Intent.EXTRA_SUBJECT, item.title);
						
						String text = item.url;

						ResolveInfo info = intents.get(position-1);
						ActivityInfo activity = info.activityInfo;
						String packageName = activity.packageName;

						share.putExtra(Intent.EXTRA_TEXT, text);

						// We set the package
						share.setClassName(packageName, activity.name);
						share.setPackage(packageName);
						
						// resolveActivity returns null if the chosen activity can no longer be
						// found, for example when that app was removed after the list was built.
						if (share.resolveActivity(getActivity().getPackageManager()) != null)
							startActivity(share);
						else
							Toast.makeText(getActivity(), R.string.notFoundSuitableApp, Toast.LENGTH_SHORT).show();					

					}
						dialog.cancel();	
				}
			}
		});

		
		
		return content;
	}

}
