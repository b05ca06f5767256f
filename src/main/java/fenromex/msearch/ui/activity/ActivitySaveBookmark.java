/*
 * Shows the saved-bookmarks list in FragmentSaveBookmarkList under a title bar with back, close,
 * edit and sort controls. The sort order is stored in the default SharedPreferences under
 * "save_bookmarks_desc" (true when absent) and passed to the fragment. Edit mode is turned on and
 * off by posting BookmarkChangedEvent on EventBus, and the edit button's text follows the current
 * mode. The theme background for the title bar and status bar is applied in onCreate and applied
 * again on each ListRefreshEvent.
 */
package fenromex.msearch.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import events.BookmarkChangedEvent;
import events.ListRefreshEvent;

import fenromex.msearch.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * активити с закладками
 */
public class ActivitySaveBookmark extends ActivityWithAnimation implements View.OnClickListener {

    // возможные типы экрана
    public static final int defaultPosition = 0;

    /**
     * Its text also records edit mode: the edit title means not editing, and Done means editing.
     */
    public Button changeButton; // кнопка редактирования/ выхода из редактирвоания
    public View titleLayout;  // верхняя панель

    public ImageView sortIcon; // иконка сортировки

    public SharedPreferences preferences; // настройки

    /**
     * Taken from the layout by id, so the layout must contain this fragment or the next statement
     * fails.
     */
    public FragmentSaveBookmarkList bookmarkFragment; // фрагмент со списком закладок


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_bookmarks);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        titleLayout = (View) findViewById(R.id.layoutTitle);

        changeButton = (Button) findViewById(R.id.btnChangeBookmark);
        Button closeButton = (Button) findViewById(R.id.btnClose);

        changeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        View secondary_panel = findViewById(R.id.layoutSavedBookmarksPanel);
        secondary_panel.setVisibility(View.VISIBLE);

        // кнопка назад
        findViewById(R.id.ivBackButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        sortIcon = (ImageView) findViewById(R.id.ivSort);
        boolean destOrder = preferences.getBoolean("save_bookmarks_desc", true);
        // A missing preference counts as descending, which shows the normal sort icon.
        sortIcon.setImageResource(destOrder ? R.drawable.sort_icon : R.drawable.sort_reverse_icon);

        // openInCurrentBrowser is read from the launching intent, and is false when the extra is
        // absent.
        bookmarkFragment = ((FragmentSaveBookmarkList) getSupportFragmentManager().findFragmentById(R.id.fragmentSaveBookmark));

        // признак открытия в текущем браузере
        bookmarkFragment.openInCurrentBrowser = getIntent()
                .getBooleanExtra("open_cur_browser", false);

        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // инвертируем сортировку и передаем во фрагмент
                boolean destOrder = preferences.getBoolean("save_bookmarks_desc", true);
                // The stored value is read again on each tap, so repeated taps keep toggling the
                // order.
                destOrder = !destOrder;
                preferences.edit().putBoolean("save_bookmarks_desc", destOrder).apply();
                sortIcon.setImageResource(destOrder ? R.drawable.sort_icon : R.drawable.sort_reverse_icon);
                // Changing the sort also leaves edit mode: the event carries false and the button
                // text goes back to the edit title.
                bookmarkFragment.setCurrentSort(destOrder);
                // также при смене сортировки выходим из редактирования
                EventBus.getDefault().post(new BookmarkChangedEvent(
                        false));
                changeButton.setText(R.string.SBEVEditTitle);
            }
        });

        //задаем цвет и разметку в зависимости от фона
        int bGround = theme.getBackgroundColor();
        titleLayout.setBackgroundColor(bGround);

        updateStatusBarColor(defaultPosition, false);
    }

    @Override
    public final void onClick(View v) {
        int myViewID = v.getId();

        if (myViewID == R.id.btnClose) {
            finish();
        } else if (myViewID == R.id.btnChangeBookmark) {
            // меняем на кнопке редактировволе/сохранить
            if (!getString(R.string.SBEVEditTitle).contentEquals(changeButton.getText())) {
                EventBus.getDefault().post(new BookmarkChangedEvent(
                        false));
                changeButton.setText(R.string.SBEVEditTitle);
            } else {

                EventBus.getDefault().post(new BookmarkChangedEvent(
                        true));

                changeButton.setText(R.string.Done);
            }
        }
    }


    /**
     * Runs on the main thread, so it may update views directly; it applies the theme background
     * again after a list refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        //задаем цвет и разметку в зависимости от фона
        int bGround = theme.getBackgroundColor();
        titleLayout.setBackgroundColor(bGround);
        updateStatusBarColor(defaultPosition, false);
    }
}
