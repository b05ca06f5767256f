/*
 * Holds the views of one visual history row: root, rounded screenshot, title, url, close control
 * and search engine icon. Each is looked up once in the constructor, so binding code reads the
 * fields instead of searching the row again.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import fenromex.msearch.R;

public final class VisualHistoryViewHolder extends RecyclerView.ViewHolder {
	public final View rootView;
	public final RoundedImageView screenshot;
	public final TextView siteTitle;
	public final TextView siteUrl;
	public final View closeButton;
	public final ImageView engineIcon;

	public VisualHistoryViewHolder(View view) {
		super(view);
		rootView = view;
		screenshot = (RoundedImageView) view.findViewById(R.id.ivSiteScreen);
		siteTitle = (TextView) view.findViewById(R.id.tvSiteTitle);
		siteUrl = (TextView) view.findViewById(R.id.tvSiteUrl);
		closeButton = view.findViewById(R.id.ivClose);
		engineIcon = (ImageView) view.findViewById(R.id.ivSearchEngineIcon);
	}
}
