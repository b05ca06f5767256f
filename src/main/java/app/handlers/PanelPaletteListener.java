package app.handlers;

import android.content.Context;

import androidx.palette.graphics.Palette;

import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StyleManager;

/**
 * Takes the panel colours from the palette of the background image's top strip: the dominant
 * colour for the toolbar and a darker shade of it for the status bar (colour code 77, the same as
 * a colour sent by the server).
 */
public final class PanelPaletteListener implements Palette.PaletteAsyncListener {
    public final Context context;
    public final StyleManager style;

    public PanelPaletteListener(Context context, StyleManager style) {
        this.context = context;
        this.style = style;
    }

    @Override
    public final void onGenerated(Palette palette) {
        if (palette == null || palette.getDominantSwatch() == null) {
            return;
        }
        int color = palette.getDominantSwatch().getRgb();
        style.setPanelColors(color, AppUtils.darkenColor(color), 77);
    }
}
