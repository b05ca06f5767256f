/*
 * Maps each AdPlacement constant's ordinal to a case number (Preroll 1, Bottom 2, Scroll 3) so a
 * switch can branch on those numbers; any ordinal not listed stays 0.
 */
package fenromex.msearch.util.helpers;

import fenromex.msearch.ui.fragments.AdPlacement;

public abstract class AdPlacementSwitchMap
{
	public static final int[] $SwitchMap$fenromex$msearch$util$helpers$AdPlacement = new int[AdPlacement.values().length];

	static
	{
		// Each entry is guarded on its own, so a constant missing at run time (NoSuchFieldError)
		// skips only that entry.
		try
		{
			$SwitchMap$fenromex$msearch$util$helpers$AdPlacement[AdPlacement.Preroll.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try
		{
			$SwitchMap$fenromex$msearch$util$helpers$AdPlacement[AdPlacement.Bottom.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try
		{
			$SwitchMap$fenromex$msearch$util$helpers$AdPlacement[AdPlacement.Scroll.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
