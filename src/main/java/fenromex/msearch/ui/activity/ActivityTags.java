/*
 * Screen listing bookmark tags in a RecyclerView. onCreate wires the back and done buttons and
 * builds the adapter with references to this activity's showTagDialog, onDeleteTagClicked and
 * onResetTagsClicked. It also attaches an ItemTouchCallback to the list and subscribes to the tag
 * list from the view model's repository. showTagDialog opens at most one EditTagDialog and passes
 * the given tag's id, name and colour as arguments.
 */
package fenromex.msearch.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;
import fenromex.msearch.data.item.BookmarkTag;

import unnamed.ClickListener;
import unnamed.EditTagDialog;
import unnamed.ItemTouchCallback;
import unnamed.NullaryMethodRef;
import unnamed.ObserverCallback;
import unnamed.ObserverWrapper;
import unnamed.TagsListAdapter;
import unnamed.TagsViewModel;
import unnamed.UnaryMethodRef;
import unnamed.ViewModelInitializer;
import unnamed.jr2;
import unnamed.tc1;

public final class ActivityTags extends ActivityWithAnimation {
    public static final int DEFAULT_INDEX = 0;
    public TagsListAdapter tagsAdapter;
    public View layoutTitle;
    /**
     * Built once in the constructor from a ViewModelInitializer; getTagsViewModel reads it on
     * every call.
     */
    public final jr2 viewModelLazy;

    public ActivityTags() {
        ViewModelInitializer factory = new ViewModelInitializer(this, 0);
        this.viewModelLazy = new jr2(factory);
    }

    public final TagsViewModel getTagsViewModel() {
        // The cast relies on the holder yielding a TagsViewModel.
        return (TagsViewModel) this.viewModelLazy.getValue();
    }

    public final void showTagDialog(BookmarkTag bookmarkTag) {
        // Nothing is shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // The fragment tag lookup prevents a second dialog from stacking when one is already
        // shown, for example on a quick double tap.
        if (getSupportFragmentManager().findFragmentByTag("EditTagDialog") == null) {
            EditTagDialog dialog = new EditTagDialog();
            Bundle args = new Bundle();
            // A null bookmarkTag passes null for all three arguments.
            args.putString("arg_tag_id", bookmarkTag != null ? bookmarkTag.getId() : null);
            args.putString("arg_tag_name", bookmarkTag != null ? bookmarkTag.getName() : null);
            args.putString("arg_tag_color", bookmarkTag != null ? bookmarkTag.getColor() : null);
            dialog.X(args);
            dialog.g0(getSupportFragmentManager(), "EditTagDialog");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        View viewRequireViewById = findViewById(R.id.layoutTitle);
        this.layoutTitle = viewRequireViewById;

        findViewById(R.id.btnBack).setOnClickListener(
                new ClickListener(this, 0)
        );

        findViewById(R.id.btnDone).setOnClickListener(
                new ClickListener(this, 1)
        );

        // Item actions on the adapter call back into this activity through these method
        // references; a second ViewModelInitializer, built with index 1, is passed alongside them.
        TagsListAdapter tagsAdapter = new TagsListAdapter(
                new UnaryMethodRef(1, this, ActivityTags.class, "showTagDialog", "showTagDialog(Lreactivephone/msearch/data/item/BookmarkTag;)V", 0, 1),
                new UnaryMethodRef(1, this, ActivityTags.class, "onDeleteTagClicked", "onDeleteTagClicked(Lreactivephone/msearch/data/item/BookmarkTag;)V", 0, 2),
                new ViewModelInitializer(this, 1),
                new NullaryMethodRef(0, this, ActivityTags.class, "onResetTagsClicked", "onResetTagsClicked()V", 0, 0)
        );
        this.tagsAdapter = tagsAdapter;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvTags);
        recyclerView.setLayoutManager(new LinearLayoutManager());
        TagsListAdapter tagsListAdapter = this.tagsAdapter;
        recyclerView.setAdapter(tagsListAdapter);
        ItemTouchCallback callback = new ItemTouchCallback(this);
        new tc1(callback).i(recyclerView);

        // The DAO's tag list is subscribed with this activity and an ObserverWrapper around an
        // ObserverCallback bound to this activity.
        getTagsViewModel().repository.tagDao().getTags().d(this, new ObserverWrapper(
                new ObserverCallback(1, this),
                0
        ));

        View view = this.layoutTitle;
        // themeColors comes from ActivityWithAnimation, and the title bar colour is applied before
        // applyTransition runs.
        view.setBackgroundColor(themeColors.getTitleBarColor());
        applyTransition(0, false);
    }
}
