package app.suggest;

import android.widget.ImageView;

/**
 * Класс для отображения в списке
 */
public final class ColorHolder {
	/**
	 * Found once when the row is inflated, so recycled rows skip findViewById.
	 */
	public ImageView colorView;
}
