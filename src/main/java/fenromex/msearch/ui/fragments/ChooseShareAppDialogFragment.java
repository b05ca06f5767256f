/*
 * Dialog fragment that lists share targets from its arguments in a RecyclerView driven by
 * ShareAppsAdapter, which reads this fragment's resolveInfos list. Two static helpers work with
 * it: one turns a URL into a source name with "custom" as fallback, and the other posts a
 * ZenRefreshEvent and reports that source together with a type.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import gb.ZenRefreshEvent;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

public class ChooseShareAppDialogFragment extends BaseThemeFragment {
    public Dialog dialog;

    public ArrayList resolveInfos = new ArrayList<>();
    public ReadingItem readingItem;

    @Override
    // Builds the list of share targets from the fragment arguments
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry arg_reading_item and arg_resolve_info_list, and resolveInfos is
        // replaced before the adapter is built because the adapter's row count comes from its
        // size.
        Bundle args = getArguments();

        dialog = getDialog();
        // The window feature is requested here, before the returned view becomes the dialog's
        // content, as requestFeature must come before content is added.
        dialog.getWindow().requestFeature(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        readingItem = args.getParcelable("arg_reading_item");
        resolveInfos = args.getParcelableArrayList("arg_resolve_info_list");

        View view = inflater.inflate(R.layout.dialog_fragment_choose_share_app, null);

        RecyclerView rvShareItems = view.findViewById(R.id.rvShareItems);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity(),
                1,
                false
        );

        rvShareItems.setLayoutManager(linearLayoutManager);
        rvShareItems.setAdapter(new ShareAppsAdapter(this));

        return view;
    }

    public static String resolveSourceName(String source) {
        // Falls back to "custom" when the source is empty, its domain is empty, or normalizing the
        // domain leaves it empty.
        if (!StringUtils.isEmpty(source)) {
            String resource = StringUtils.domainName(source);

            if (!StringUtils.isEmpty(resource)) {
                resource = StringUtils.normalize(resource);
            }

            if (!StringUtils.isEmpty(resource)) {
                return resource;
            }
        }

        return "custom";
    }

    /**
     * Opens main page 3 for every type except "bookmark". It then posts ZenRefreshEvent and
     * reports the source domain with the type.
     */
    public static void shareAndReport(Activity activity, String type, String url) {
        if (!"bookmark".equals(type)) {
            IntentHelper.openMainActivityPage(activity, 3);
        }

        // The source name comes from the URL whatever the type, so the report is sent for
        // bookmarks too.
        String resource = resolveSourceName(url);

        EventBus.getDefault().post(
                new ZenRefreshEvent()
        );
        ActivityAnalitics.reportNewsFeedSet(resource, type);

        ActivityAnalitics.reportZen(true);
    }
}
