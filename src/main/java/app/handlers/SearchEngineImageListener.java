/*
 * Reacts to a Glide load of the smart button image. Once the image is ready, it marks the button
 * state, builds the URL the button opens and attaches a click handler with it. It also shows the
 * loot box when the progress counter is zero. On a load error it returns false, leaving handling
 * to Glide.
 */
package app.handlers;

import android.content.Context;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Formatter;

import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StyleManager;

public final class SearchEngineImageListener implements RequestListener {
    public final ActivitySearchEngine engine;

    public SearchEngineImageListener(ActivitySearchEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean onException(Exception e, Object o, Target target, boolean firstResource) {return false;}

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        engine.smartButtonState = 2;
        Context context = engine.appContext;
        AppInfo.SmartButton smartButton = engine.smartButton;

        String url;
        // Loot box buttons get a query string from the button fields, user id, region, text color
        // and two stats keys; for example id 7 and cost 50 put id=7 and cost=50 into it, with
        // os=android at the end.
        if(smartButton.isLootbox()){
            StatsCounter statsCounter = StatsCounter.getInstance(context);
            url = new Formatter()
                    .format("%1$s?id=%2$d&type=%3$s&uid=%4$s&region=%5$s&tcolor=%6$s&gdata_today=%7$s&gdata_all=%8$s&cost=%9$s&sound=%10$s&os=android",
                            smartButton.action_url, Integer.valueOf(smartButton.id), smartButton.type,
                            AppUtils.getUid(context), AppUtils.getRegion(context),
                            StyleManager.getInstance(context).getTextColor(), statsCounter.getTodayStatsKey(),
                            statsCounter.getAllStatsKey(), Integer.valueOf(smartButton.cost), smartButton.sound)
                    .toString();
        } else {
            url = smartButton.action_url;
        }

        // The handler gets this listener and the URL chosen above, so a click opens that URL.
        engine.smartNetButton.setOnClickListener(new app.extensions.ClickHandler(2, this, url));

        boolean isNoResults = (engine.smartButtonProgress == 0);
        if(isNoResults){
            engine.showLootBox();
        }
        // false lets the image go into its view as usual.
        return false;
    }
}
