package fenromex.msearch.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ErrorViewHolder;
import data.LoadingLayoutBinding;

/**
 * Views of activity_extensions, looked up once in ActivityExtensions.onCreate: the root, the
 * title bar with its back and close buttons, the error and loading panels and the list.
 */
public final class ActivityExtensionsBinding {
    public final LinearLayout root;
    public final Button btnBack;
    public final Button btnClose;
    public final ErrorViewHolder errorLayout;
    public final LoadingLayoutBinding loadingLayout;
    public final LinearLayout layoutTitle;
    public final LinearLayout layoutMain;
    public final RecyclerView rvExtensions;

    public ActivityExtensionsBinding(LinearLayout root, Button btnBack, Button btnClose, ErrorViewHolder errorLayout,
                                     LoadingLayoutBinding loadingLayout, LinearLayout layoutTitle,
                                     LinearLayout layoutMain, RecyclerView rvExtensions) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnClose = btnClose;
        this.errorLayout = errorLayout;
        this.loadingLayout = loadingLayout;
        this.layoutTitle = layoutTitle;
        this.layoutMain = layoutMain;
        this.rvExtensions = rvExtensions;
    }
}
