/*
 * Fills a list of colour swatches from an int array. StyleManager maps each value to a colour
 * resource, which tints a circle drawable with MULTIPLY. Rows are recycled through a ColorHolder
 * kept in the view's tag. Each swatch gets a HistoryClickListener carrying its value, the code 2
 * and this adapter.
 */
package app.suggest;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;
import fenromex.msearch.R;
import fenromex.msearch.ui.fragments.HistoryClickListener;
import fenromex.msearch.util.helpers.StyleManager;

/**
 * Адаптер для выборки цветов
 */
public final class ColorAdapter extends BaseAdapter {

	public final Context context;
	public final LayoutInflater inflater;
	public final int[] colors;
	public final StyleManager colorHelper;

	public ColorAdapter(FragmentActivity activity, int[] colors1) {
		context = activity.getApplicationContext();
		colorHelper = StyleManager.getInstance(context);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colors = colors1;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final View returnValue;
		ColorHolder holder;
		// The holder is created only when a row is inflated; a recycled view already carries it in
		// its tag.
		if (view == null) {
			returnValue = inflater.inflate(R.layout.style_color_item, viewGroup, false);
			holder = new ColorHolder();
			holder.colorView = (ImageView) returnValue.findViewById(R.id.ivColor);
			returnValue.setTag(holder);
		} else {
			returnValue = view;
			holder = (ColorHolder) view.getTag();
		}
		int color1 = colors[position];

		// The drawable is fetched and its colour filter set on every bind, so each swatch is
		// tinted from the value at its current position.
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.circle_fill);
		drawable.setColorFilter(context.getResources().getColor(StyleManager.getInstance(context).getColorRes(color1)), PorterDuff.Mode.MULTIPLY);

		holder.colorView.setImageDrawable(drawable);
		holder.colorView.setOnClickListener(new HistoryClickListener(color1, 2, this));
		return returnValue;
	}
}
