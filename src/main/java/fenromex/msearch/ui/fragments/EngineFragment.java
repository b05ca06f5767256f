/*
 * Builds the page for one search engine in the host's search pager. It shows the engine's icon,
 * padded by screen width, and wires the icon and the main button to ToolbarClickListener. It reads
 * the engine from its arguments. Its list, input, pager and adapter come from the host activity,
 * so the fragment needs that activity's views to exist before it is created.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.suggest.SearchEngineIconAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSearch;
import fenromex.msearch.ui.view.ViewPagerWithBlock;
import fenromex.msearch.util.helpers.AppUtils;

public class EngineFragment extends Fragment {

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root's layout_* attributes; the pager sizes the
        // page instead.
        View v = inflater.inflate(R.layout.engine_fragment, null);

        Bundle params = getArguments();
        // The arguments must be present and hold the engine under this key, or the call below to
        // getRealIconAddress throws.
        searchEngine = params.getParcelable("arg_search_engine_name");

        // The host must be an ActivityWithSearch, and its engine list adapter a
        // HeaderViewListAdapter wrapping a SearchEngineIconAdapter. Otherwise these casts throw
        // ClassCastException.
        activity = (ActivityWithSearch) getActivity();
        listView = activity.engineList;
        searchInput = activity.searchInput;
        viewPager = activity.searchPager;

        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
        suggestAdapter = (SearchEngineIconAdapter) headerAdapter.getWrappedAdapter();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        engineIcon = v.findViewById(R.id.imageView);
        // The icon is looked up by drawable name at run time; an unknown name yields 0, and
        // setImageResource(0) leaves the icon empty rather than throwing.
        int resource = activity.getResources().getIdentifier(searchEngine.getRealIconAddress(), "drawable", activity.getPackageName());
        engineIcon.setImageResource(resource);

        // For CIS languages the left padding is a thirtieth of the screen width, e.g. 1080 px
        // gives 36 px. Otherwise it is a twelfth, 90 px, minus the common_final_3sp dimension.
        if (AppUtils.isCisLanguage(activity.getApplicationContext()))
            engineIcon.setPadding(AppUtils.getScreenWidth(activity) / 30, 0, 0, 0);
        else
            engineIcon.setPadding(AppUtils.getScreenWidth(activity) / 12
                    - getResources().getDimensionPixelSize(R.dimen.common_final_3sp), 0, 0, 0);


        // Both listeners share this fragment's fields; type 0 handles the icon and type 1 the main
        // button.
        engineIcon.setOnClickListener(new ToolbarClickListener(this, 0));
        v.findViewById(R.id.btnMain).setOnClickListener(new ToolbarClickListener(this, 1));

        return v;
    }

    public SearchEngine searchEngine;
    public ListView listView;
    public SearchEngineIconAdapter suggestAdapter;
    public ImageView engineIcon;
    public EditText searchInput;
    public ViewPagerWithBlock viewPager;
    public ActivityWithSearch activity;
    public InputMethodManager inputMethodManager;
}
