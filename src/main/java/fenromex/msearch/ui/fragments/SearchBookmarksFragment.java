/*
 * Shows one page of bookmarks in a four-column grid and, on the first page, a promotional card
 * called the tizer, built from AppParamsManager's appInfo. With the "feed_swipe" argument the
 * first page also hosts a MainFeedFragment in a child container. The fragment registers on
 * EventBus in onCreate, and bookmark, params, reset and background events lead to adapter
 * refreshes or to showTizer. Tizer state is shared with NewMainActivity: tizerState 2 marks a
 * dismissed card and 1 makes the delayed task run at once, tizerWasShown and
 * pendingBackgroundUpdate gate display, and zenFragment points at the feed.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.joda.time.DateTime;

import decorations.SpacingItemDecoration;
import events.BackgroundChangedEvent;
import events.BookmarksChangedEvent;
import events.ParamsUpdatedEvent;
import events.TizerChangedEvent;
import gb.MainResetEvent;
import app.favicon.FaviconLoader;
import gesture.RecyclerTouchListener;
import app.handlers.ViewAnimationListener;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.view.FrameLayoutSize;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBookmarksFragment extends Fragment {
	public static final int DEFAULT_ARG = 0;
	public ArrayList bookmarks;
	public BookmarksAdapter bookmarkAdapter;
	public RecyclerView bookmarksList;
	public RecyclerTouchListener bookmarkDecoration;
	public FaviconLoader iconLoader;
	/**
	 * Page index from the "arg_position" argument, 1 when absent.
	 */
	public int bookmarkPosition;
	public int maxBookmarkCount;
	public View mainForm;
	public NewMainActivity mainActivity;
	public Context context;
	public StyleManager themeHelper;
	public AppParamsManager appInfoHelper;
	public CardView tizerCard;
	public TextView tizerTitle;
	public MaterialButton tizerButton;
	public ImageView tizerCloseButton;
	public ImageView tizerImage;
	public AppInfo.Tizer tizer;
	public View tizerLayout;
	/**
	 * Bound to the main looper, so tasks posted from scheduleTizerHide run on the UI thread and
	 * can touch views.
	 */
	public final Handler handler;
	public TizerShowTask hideTizerTask;
	/**
	 * Set once a delayed task has been posted; openMainFeed reads it to keep the feed hidden while
	 * the card is pending.
	 */
	public boolean tizerHideScheduled;
	public boolean firstBookmarkPage;
	public MainFeedFragment mainFeedFragment;
	public FrameLayoutSize feedContainer;
	public SharedPreferences preferences;

	public SearchBookmarksFragment() {
		bookmarks = new ArrayList<>();
		bookmarkPosition = 1;
		handler = new Handler(Looper.getMainLooper());
		tizerHideScheduled = false;
		firstBookmarkPage = false;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		EventBus.getDefault().register(this);
		// The application context is cached here and later used for preferences, the helpers,
		// color lookups and animations.
		context = getActivity().getApplicationContext();
		appInfoHelper = AppParamsManager.getInstance(context);
		themeHelper = StyleManager.getInstance(context);
		// Under any other host mainActivity stays null, and the tizer methods dereference it, so
		// they need a NewMainActivity host.
		if (getActivity() instanceof NewMainActivity) {
			mainActivity = (NewMainActivity) getActivity();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Arguments are required: the bookmark list, page, first-page flag and max count (20 by
		// default) all come from them.
		Bundle g = getArguments();
		bookmarks = g.getParcelableArrayList("arg_bookmarks_save");
		bookmarkPosition = g.getInt("arg_position", 1);
		firstBookmarkPage = g.getBoolean("first_bookmark_page", false);
		maxBookmarkCount = g.getInt("arg_max_bookmark_count", 20);
		View inflate = inflater.inflate(R.layout.fragment_search_bookmarks, null);
		iconLoader = FaviconLoader.getInstance(getActivity());
		mainForm = inflate.findViewById(R.id.mainFormBookmark);
		bookmarksList = (RecyclerView) inflate.findViewById(R.id.rvBookmark);
		bookmarkAdapter = new BookmarksAdapter(this);
		// Four columns; SpacingItemDecoration gets 6dp converted to pixels for the item spacing.
		bookmarksList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		bookmarksList.setAdapter(bookmarkAdapter);
		bookmarkDecoration = new RecyclerTouchListener(getActivity());
		bookmarksList.addOnItemTouchListener(bookmarkDecoration);
		bookmarksList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(6.0f, context)));
		tizerImage = (ImageView) inflate.findViewById(R.id.ivTizer);
		tizerTitle = (TextView) inflate.findViewById(R.id.tvTizerTitle);
		tizerButton = (MaterialButton) inflate.findViewById(R.id.btnMore);
		tizerCloseButton = (ImageView) inflate.findViewById(R.id.ivClose);
		tizerLayout = inflate.findViewById(R.id.tizerMainLayout);
		tizerCard = (CardView) inflate.findViewById(R.id.cvTizer);
		// The feed container is used only on the first page with "feed_swipe"; elsewhere
		// feedContainer stays null and openMainFeed does nothing.
		if (firstBookmarkPage && g.getBoolean("feed_swipe", false)) {
			FrameLayoutSize frameLayoutSize = (FrameLayoutSize) inflate.findViewById(R.id.frameContainerWeb);
			feedContainer = frameLayoutSize;
			frameLayoutSize.setVisibility(0);
			// On a fresh start the feed opens at once only with "arg_start_now".
			if (savedInstanceState == null) {
				if (g.getBoolean("arg_start_now")) {
					openMainFeed();
				}
			} else {
				// After recreation the child manager has already restored the feed under its tag,
				// so that instance is reused instead of adding a second one; if none was restored,
				// the "arg_start_now" rule applies.
				Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag("MainFeedFragment");
				if (getActivity() instanceof NewMainActivity && (findFragmentByTag instanceof MainFeedFragment)) {
					mainFeedFragment = (MainFeedFragment) findFragmentByTag;
					((NewMainActivity) getActivity()).zenFragment = mainFeedFragment;
					mainForm.post(new DelayedUpdateRunnable(this, 0));
				} else if (g.getBoolean("arg_start_now")) {
					openMainFeed();
				}
			}
		}
		return inflate;
	}

	@Override
	public final void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Removing the pending task keeps it from running against a destroyed fragment.
		TizerShowTask tizerShowTask = hideTizerTask;
		if (tizerShowTask != null) {
			handler.removeCallbacks(tizerShowTask);
		}
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// resetTizerState runs before the rebuild so it compares the previous tizer id with the
		// current appInfo.
		resetTizerState();
		AppInfo appInfo;
		// A new Tizer is built from the current appInfo on every resume, with a null source when
		// appInfo is missing.
		tizer = new AppInfo.Tizer((appInfo = appInfoHelper.appInfo) == null ? null : appInfo.tizer);
		showTizer(false);
	}

	/**
	 * Fades the card out over 200 ms and sets tizerState to 2, which makes showTizer skip the card
	 * until resetTizerState sees a different tizer id.
	 */
	public final void hideTizerWithAnimation() {
		Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_exit);
		loadAnimation.setDuration(200L);
		loadAnimation.setAnimationListener(new ViewAnimationListener(this, 9));
		tizerLayout.startAnimation(loadAnimation);
		mainActivity.tizerState = 2;
	}

	public final void showFeedContainer() {
		FrameLayoutSize frameLayoutSize = feedContainer;
		// Only on tablets, and only when the container exists and is GONE (8); it is then made
		// VISIBLE (0) with a fade-in.
		if (frameLayoutSize != null && frameLayoutSize.getVisibility() == 8 && AppUtils.isTablet(mainActivity)) {
			feedContainer.setVisibility(0);
			feedContainer.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_enter));
		}
	}

	/**
	 * key true lets an already visible card be refilled; false only fills a card that is not
	 * visible.
	 */
	public final void showTizer(boolean key) {
		int i;
		// Decide from the tizer's "H:M" show time whether it may appear now
		if (firstBookmarkPage) {
			AppInfo.Tizer tizer2 = tizer;
			// A missing tizer or a dismissed card (tizerState 2) keeps i at 0, so nothing is
			// shown.
			if (tizer2 != null && mainActivity.tizerState != 2) {
				String str = tizer2.timeToShow;
				if (!StringUtils.isEmpty(str)) {
					int indexOf = str.indexOf(":");
					if (indexOf != -1) {
						try {
							int parseInt = Integer.parseInt(str.substring(0, indexOf));
							int parseInt2 = Integer.parseInt(str.substring(indexOf + 1));
							// Example: timeToShow "18:30" holds the card back at 17:59 and 18:10,
							// and lets it through at 18:30 and at 19:05.
							DateTime dateTime = new DateTime(System.currentTimeMillis());
							// The tizer is held back only while the time of day is before the time of its
							// parsed parts. A missing colon, an empty string or an unparsable
							// number lets it through.
							if (dateTime.getHourOfDay() < parseInt || (dateTime.getHourOfDay() == parseInt && dateTime.getMinuteOfHour() < parseInt2)) {
								i = 0;
							} else {
								i = 1;
							}
						} catch (Exception e) {
							i = 1;
						}
					} else {
						i = 1;
					}
				} else {
					i = 1;
				}
			} else {
				i = 0;
			}
		} else {
			i = 0;
		}
		if (i != 0) {
			AppParamsManager appInfoHelper2 = appInfoHelper;
			boolean z = mainActivity.tizerWasShown;
			AppInfo appInfo = appInfoHelper2.appInfo;
			AppInfo.Tizer appTizer;
			String id;
			int hasTizer;
			// A tizer counts only with an id other than null or "0", and only if it was already
			// shown in this activity or its id differs from the stored "last_closed_tizer_id".
			if (appInfo != null && (appTizer = appInfo.tizer) != null && (id = appTizer.id) != null && !"0".equals(id)
					&& (z || !appInfoHelper2.appInfo.tizer.id.equals(appInfoHelper2.preferences.getString("last_closed_tizer_id", "")))) {
				hasTizer = 1;
			} else {
				hasTizer = 0;
			}
			// NewMainActivity's pendingBackgroundUpdate flag must also be set.
			if (hasTizer != 0 && (tizerLayout.getVisibility() != 0 || key) && mainActivity.pendingBackgroundUpdate) {
				AppInfo.Tizer tizer3 = tizer;
				if (tizer3 != null) {
					String str2 = tizer3.text;
					if (!StringUtils.isEmpty(str2)) {
						// Storing the id as "last_closed_tizer_id" when the card is filled means
						// that, once tizerWasShown is false, the same id fails the check above;
						// while it is true the card can still be refilled.
						if (!StringUtils.isEmpty(tizer.id)) {
							AppParamsManager appInfoHelper3 = appInfoHelper;
							String tizerId = tizer.id;
							if (!StringUtils.isEmpty(tizerId)) {
								appInfoHelper3.preferences.edit().putString("last_closed_tizer_id", tizerId).apply();
							}
						}
						mainActivity.tizerWasShown = true;
						tizerTitle.setText(str2);
						String str3 = tizer.btnText;
						MaterialButton materialButton = tizerButton;
						// An empty button text falls back to the More string.
						if (StringUtils.isEmpty(str3)) {
							str3 = getString(R.string.More);
						}
						materialButton.setText(str3);
						String str4 = tizer.imgUrl;
						Animation animation = null;
						int i6 = tizer.animation;
						// Animation code 1 uses the slide animation resource and 2 the fade-in,
						// both at 400 ms; any other value leaves animation null.
						if (i6 == 1) {
							animation = AnimationUtils.loadAnimation(context, R.anim.activity_slide_down_up);
							animation.setDuration(400L);
						} else if (i6 == 2) {
							animation = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_enter);
							animation.setDuration(400L);
						}
						// Without an image URL the image view is hidden (8) and the task is
						// scheduled directly; with one, Glide loads it and ImageLoadListener
						// receives the animation.
						if (StringUtils.isEmpty(str4)) {
							tizerImage.setVisibility(8);
							scheduleTizerHide(animation);
						} else {
							Glide.with(context).load(Uri.parse(str4)).listener(new ImageLoadListener(this, animation)).into(tizerImage);
						}
						// backCode 2 uses a fixed card color and black text (-16777216 is opaque
						// black); the button tint comes from btnColor or, when that is empty, from
						// a posted DelayedUpdateRunnable.
						if (themeHelper.backCode == 2) {
							tizerCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.TizerBack));
							tizerTitle.setTextColor(-16777216);
							String str5 = tizer.btnColor;
							if (StringUtils.isEmpty(str5)) {
								tizerButton.post(new DelayedUpdateRunnable(this, 1));
							} else {
								ViewCompat.setBackgroundTintList(tizerButton, ColorStateList.valueOf(StringUtils.parseColor(str5)));
							}
							tizerButton.setStrokeWidth(0);
							tizerCloseButton.setImageResource(R.drawable.selector_grey_transparent_close);
						} else {
							String str6 = tizer.bgColor;
							// Server colors apply only with a bgColor; without one the card takes
							// the toolbar color with white text (-1) and a 1dp outlined button. A
							// parse failure ends styling at the failing call, keeping colors
							// already set and leaving the close icon unchanged.
							try {
								if (!StringUtils.isEmpty(str6)) {
									tizerCard.setCardBackgroundColor(StringUtils.parseColor(str6));
									String str7 = tizer.color;
									if (!StringUtils.isEmpty(str7)) {
										tizerTitle.setTextColor(StringUtils.parseColor(str7));
									}
									String str8 = tizer.btnColor;
									if (!StringUtils.isEmpty(str8)) {
										ViewCompat.setBackgroundTintList(tizerButton, ColorStateList.valueOf(StringUtils.parseColor(str8)));
									} else {
										ViewCompat.setBackgroundTintList(tizerButton, ColorStateList.valueOf(themeHelper.getToolbarColor()));
									}
									tizerButton.setStrokeWidth(0);
								} else {
									tizerCard.setCardBackgroundColor(themeHelper.getToolbarColor());
									tizerTitle.setTextColor(-1);
									ViewCompat.setBackgroundTintList(tizerButton, ColorStateList.valueOf(themeHelper.getToolbarColor()));
									MaterialButton materialButton2 = tizerButton;
									ColorStateList valueOf = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.TizerBtnStroke));
									materialButton2.setStrokeColor(valueOf);
									tizerButton.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.common_1dp));
								}
								tizerCloseButton.setImageResource(R.drawable.selector_white_transparent_close);
							} catch (Exception e) {
							}
						}
						// Listeners are set on every fill, replacing any earlier ones: code 0 for
						// the button, 1 for close.
						tizerButton.setOnClickListener(new TizerClickListener(this, 0));
						tizerCloseButton.setOnClickListener(new TizerClickListener(this, 1));
					}
				}
				// A visible feed is hidden while the card shows, unless the feed fragment reports
				// touch as allowed.
				if (feedContainer != null && feedContainer.getVisibility() == 0) {
					if (mainFeedFragment != null && !mainFeedFragment.isTouchAllowed()) {
						feedContainer.setVisibility(8);
					}
				}
			}
		}
	}

	/**
	 * Posts one delayed TizerShowTask with the given animation: 500 ms normally, 0 ms when
	 * tizerState is 1. Any earlier pending task is removed first, so only the last call runs.
	 */
	public final void scheduleTizerHide(Animation animation) {
		int i = 500;
		if (hideTizerTask != null) {
			handler.removeCallbacks(hideTizerTask);
		}
		if (mainActivity != null && mainActivity.tizerState == 1) {
			i = 0;
		}
		tizerHideScheduled = true;
		hideTizerTask = new TizerShowTask(this, i, animation);
		handler.postDelayed(hideTizerTask, (long) i);
	}

	public final void openMainFeed() {
		// isAdded and the null check keep a second feed from being committed.
		if (isAdded() && mainFeedFragment == null && feedContainer != null) {
			mainFeedFragment = new MainFeedFragment();
			if (getActivity() instanceof NewMainActivity) {
				((NewMainActivity) getActivity()).zenFragment = mainFeedFragment;
			}
			if (getArguments() != null) {
				Bundle bundle = new Bundle();
				// Only "feed_fool_open" is passed to the feed, false when missing.
				bundle.putBoolean("feed_fool_open", getArguments().getBoolean("feed_fool_open", false));
				mainFeedFragment.setArguments(bundle);
			}
			FragmentManager fragmentManager = getChildFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frameContainerWeb, mainFeedFragment, "MainFeedFragment").commit();
			// While a card is visible or its task is pending, the feed starts hidden.
			if (tizerLayout.getVisibility() == 0 || tizerHideScheduled) {
				feedContainer.setVisibility(8);
			}
		}
	}

	/**
	 * When the card was dismissed (tizerState 2) and appInfo now carries a different id than the
	 * non-empty one held, state goes back to 0 so the new tizer may appear. Example: held id "5"
	 * and appInfo "6" gives 0; appInfo still "5" or without a tizer leaves 2.
	 */
	public final void resetTizerState() {
		if (mainActivity.tizerState == 2) {
			AppInfo appInfo = appInfoHelper.appInfo;
			AppInfo.Tizer tizerInfo = appInfo == null ? null : appInfo.tizer;
			if (tizer != null && !StringUtils.isEmpty(tizer.id) && tizerInfo != null && !tizer.id.equals(tizerInfo.id)) {
				mainActivity.tizerState = 0;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BookmarksChangedEvent bookmarksChangedEvent) {
		// The adapter is null before onCreateView, so events arriving earlier only skip the
		// refresh.
		RecyclerView.Adapter adapter = bookmarkAdapter;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ParamsUpdatedEvent paramsUpdatedEvent) {
		// fresh params may bring a tizer (the first session's arrive after onResume)
		onEvent(new TizerChangedEvent());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MainResetEvent mainResetEvent) {
		// the startup prompts answered (markStartupPending): the tizer held back meanwhile may show now
		onEvent(new TizerChangedEvent());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BackgroundChangedEvent backgroundChangedEvent) {
		// true forces a refill even when the card is already visible.
		showTizer(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TizerChangedEvent tizerChangedEvent) {
		// A visible tizer is not swapped mid-display. The change is picked up on the next onResume().
		if (tizerLayout.getVisibility() != 0) {
			resetTizerState();
			AppInfo appInfo;
			tizer = new AppInfo.Tizer((appInfo = appInfoHelper.appInfo) == null ? null : appInfo.tizer);
			showTizer(false);
		}
	}
}
