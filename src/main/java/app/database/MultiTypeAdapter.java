package app.database;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.widget.j1_2;

import com.google.android.gms.internal.measurement.a3_2;
import com.google.android.gms.internal.measurement.c3_2;
import com.google.android.gms.internal.measurement.t2_2;
import com.google.android.gms.internal.measurement.t3_2;
import com.google.android.gms.internal.measurement.u4_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.internal.d_2;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.s_2;
import com.google.firebase.perf.internal.PerfSession;
import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;

import f8.g0_2;
import f8.j0_2;
import f8.m0_2;

import app.tasks.c4_2;
import app.tasks.f5;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import l2.e_2;

import l5.c_2;
import l5.f_2;

import app.delegate.m_2;
import app.delegate.o_2;

import p0.t0_2;
import p0.u0_2;
import p0.v0_2;
import p0.w0_2;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.BookmarksFragment;
import fenromex.msearch.ui.fragments.BaseWebFragment;
import fenromex.msearch.util.helpers.ExtensionManager;

import app.handlers.ActionRunnable;
import app.handlers.AddBookmarkTask;
import app.handlers.SearchLongClickListener;

import z5.g_2;

/**
 * Each instance plays one role, chosen by kind, and delegate must hold the type that the role's
 * methods cast it to. Calling a method of another role throws ClassCastException.
 */
public final class MultiTypeAdapter implements e_2, f5, f_2, l5.e_2, c_2, g_2, m_2, j1_2 {

	public static MultiTypeAdapter instance;

	public int kind;
	public Object delegate;
	/**
	 * The output gets a link back to this adapter through output.a, so the two refer to each
	 * other.
	 */
	public MultiTypeAdapter(c3_2 output) {
		this.kind = 8;
		Charset charset = t3_2.a;
		this.delegate = output;
		output.a = this;
	}

	/**
	 * Creates one shared kind-0 instance, backed by an ArrayList, on first use. The method is
	 * synchronized so concurrent callers get the same object.
	 */
	public static synchronized MultiTypeAdapter getInstance() {
		if (instance == null) {
			instance = new MultiTypeAdapter(0);
		}
		return instance;
	}
	
	/**
	 * Kind 6 gets an ArrayDeque that serves as the builder pool. Kind 15 leaves delegate null, and
	 * every other kind gets an ArrayList.
	 */
	public MultiTypeAdapter(int i) {
		this.kind = i ;
		if (i != 6) {
			if (i != 15) {
				this.delegate = new ArrayList();
				return;
			}
			return;
		}
		this.delegate = new ArrayDeque();
	}

	/**
	 * The argument is ignored. This always builds an empty kind-6 pool.
	 */
	public MultiTypeAdapter(Object o) {
		this(6);
	}

	public MultiTypeAdapter(d_2 source) {
		this.kind = 2;
		this.delegate = source;
	}

	public final void writeInt32Field(int i, int i1) {
        ((c3_2) this.delegate).z(i, i1);
    }

	/**
	 * Writes a tag with wire type 0, then a single byte: 1 for true, 0 for false.
	 */
	public final void writeBool(int i, boolean z) {
        c3_2 output = (c3_2) this.delegate;
        output.F(i << 3);
        output.E((byte) (z ? 1 : 0));
    }

	public final void writeBytes(int i, a3_2 bytes) {
        ((c3_2) this.delegate).D(i, bytes);
    }

	public final void writeFixed32(int i, int i1) {
        c3_2 output = (c3_2) this.delegate;
        output.F(i << 3);
        output.F(i1);
    }

	// ZigZag encoding
	public final void writeSInt32(int i, int i1) {
        c3_2 output = (c3_2) this.delegate;
        output.F(i << 3);
        // ZigZag maps signed values to unsigned so small negatives stay short: 0 to 0, -1 to 1, 1
        // to 2, -2 to 3.
        output.F((i1 >> 31) ^ (i1 + i1));
    }

	// ZigZag encoding
	public final void writeSInt64(int i, long j) {
        ((c3_2) this.delegate).A(i, (j >> 63) ^ (j + j));
    }

	public final void writeMessage(int i, u4_2 schema, Object obj) {
        c3_2 output = (c3_2) this.delegate;
        t2_2 message = (t2_2) obj;
        // Wire type 2 is length-delimited, so the body size must be written before the body.
        output.F((i << 3) | 2);
        int size = message.b();
        // A size of -1 means it has not been computed yet. It is computed once and stored on the
        // message for later writes.
        if (size == -1) {
            size = schema.c(message);
            message.c(size);
        }
        output.F(size);
        schema.i(message, output.a);
    }

	public final void writeGroup(int i, u4_2 schema, Object obj) {
        c3_2 output = (c3_2) this.delegate;
        t2_2 message = (t2_2) obj;
        // Wire types 3 and 4 open and close the group. The body goes between them with no length
        // prefix.
        output.y(i, 3);
        schema.i(message, output.a);
        output.y(i, 4);
    }

	@Override
	public final String a() {
        return "GifFrameResourceDecoder.com.bumptech.glide.load.resource.gif";
    }

	@Override
	public final void b(Bundle bundle, String s) {
		// TextUtils.isEmpty treats null as empty, so only a null or empty s gets through.
		if (!TextUtils.isEmpty(s)) {
			throw new IllegalStateException("Unexpected call on client side");
		}
		((c4_2) delegate).D("auto", "_err", bundle);
	}

	@Override
	public final boolean c(o_2 menu, MenuItem item) {
		NavigationBarView navigationView = (NavigationBarView) delegate;
		int i = NavigationBarView.f;
		navigationView.getClass();
		((NavigationBarView) delegate).getClass();
		// Always returns false.
		return false;
	}

	@Override
	public final void d() {
        ((CountDownLatch) delegate).countDown();
    }

	public final void writeInt32(int i, int i1) {
        ((c3_2) this.delegate).z(i, i1);
    }

	public final void writeInt64(int i, long j) {
        ((c3_2) this.delegate).A(i, j);
    }

	public final void writeFixed64(int i, long j) {
        ((c3_2) this.delegate).B(i, j);
    }

	/**
	 * Raw bits keep NaN payloads unchanged instead of collapsing them to a single NaN.
	 */
	public final void writeFloat(int i, float f3) {
        ((c3_2) this.delegate).z(i, Float.floatToRawIntBits(f3));
    }

	public final void writeDouble(int i, double d) {
        ((c3_2) this.delegate).B(i, Double.doubleToRawLongBits(d));
    }

	public final void writeUInt32(int i, int i1) {
        c3_2 output = (c3_2) this.delegate;
        output.F(i << 3);
        // Negative ints, whose unsigned value is above 2^31 - 1, go through H instead of F.
        if (i1 >= 0) {
            output.F(i1);
        } else {
            output.H(i1);
        }
    }

	@Override
	public final void e(o_2 menu) {
	}

	public MultiTypeAdapter(Window window, View view) {
		this.kind = 3;
		int i = Build.VERSION.SDK_INT;
		// Picks the implementation by API level. The checks run from newest down, so each branch
		// covers only its own range.
		if (i >= 30) {
			this.delegate = new w0_2(window);
		} else if (i >= 26) {
			this.delegate = new v0_2(window, view);
		} else if (i >= 23) {
			this.delegate = new u0_2(window, view);
		} else if (i >= 20) {
			this.delegate = new t0_2(window, view);
		} else {
			this.delegate = new c8.b_2(1);
		}
	}

	public MultiTypeAdapter(Object o, int i) {
		this.kind = i;
		this.delegate = o;
	}

	public MultiTypeAdapter(SwipeDismissBehavior behavior) {
		this.kind = 13;
		behavior.getClass();
		// Both values are clamped to 0..1, which leaves 0.1 and 0.6 unchanged. Delegate stays null
		// for this kind.
		behavior.f = Math.min(Math.max(0.0f, 0.1f), 1.0f);
		behavior.g = Math.min(Math.max(0.0f, 0.6f), 1.0f);
		behavior.d = 0;
	}

	public final void writeInt64Field(int i, long j) {
		((c3_2) this.delegate).A(i, j);
	}

	public final void writeUInt32Field(int i, int i1) {
		c3_2 output = (c3_2) this.delegate;
		output.F(i << 3);
		if (i1 >= 0) {
			output.F(i1);
		} else {
			output.H(i1);
		}
	}

	public final void writeFixed64Field(int i, long j) {
		((c3_2) this.delegate).B(i, j);
	}

	/**
	 * The argument is unused. The latch opens on the first call to onSuccess, p or d.
	 */
	public MultiTypeAdapter(android.support.v4.media.d_2 media) {
		this.kind =  10;
		this.delegate = new CountDownLatch(
				1);
	}

	public final m0_2 toProto() {
		j0_2 builder = m0_2.J();
		builder.n(((Trace) delegate).c);
		builder.l(((Trace) delegate).j.a);
		Trace trace = (Trace) delegate;
		builder.m(trace.j.c(trace.k));
		for (Counter counter : (Collection<Counter>) ((Trace) delegate).f.values()) {
			String str = counter.a;
			long j = counter.b.get();
			str.getClass();
			builder.i();
			m0_2.s((m0_2) builder.b).put(str, j);
		}
		ArrayList arrayList = ((Trace) delegate).e;
		if (!arrayList.isEmpty()) {
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				// Each sub-trace is converted by this same method through a kind-17 wrapper, so
				// nesting can go to any depth.
				m0_2 proto = new MultiTypeAdapter((Trace) it.next(), 17).toProto();
				builder.i();
				m0_2.t((m0_2) builder.b, proto);
			}
		}
		Map<String, String> attributes = ((Trace) delegate).getAttributes();
		builder.i();
		m0_2.v((m0_2) builder.b).putAll(attributes);
		Trace sessionTrace = (Trace) delegate;
		List sessions;
		// The session list is copied under its own lock and null entries are dropped. If
		// PerfSession.c returns null, the field is left unset.
		synchronized (sessionTrace.d) {
			ArrayList arrayList2 = new ArrayList();
			for (PerfSession perfSession : (List<PerfSession>) sessionTrace.d) {
				if (perfSession != null) {
					arrayList2.add(perfSession);
				}
			}
			sessions = Collections.unmodifiableList(arrayList2);
		}
		g0_2[] sessionProtos = PerfSession.c(sessions);
		if (sessionProtos != null) {
			List asList = Arrays.asList(sessionProtos);
			builder.i();
			m0_2.x((m0_2) builder.b, asList);
		}
		return (m0_2) builder.g();
	}

	@Override
	public final void onSuccess(Object o) {
		// Kind 10 only opens the latch. Every other kind treats delegate as FirebaseMessaging and
		// the result as s_2.
		switch (kind) {
			case 10:
				((CountDownLatch) this.delegate).countDown();
				break;
			default:
				FirebaseMessaging messaging = ((FirebaseMessaging) this.delegate);
				s_2 subscriber = (s_2) o;
				if (messaging.f.p() && (subscriber.i.a() != null ? 1 : 0) != 0) {
					boolean h;
					// The flag is read under the subscriber's lock, and h(0L) runs only while the
					// flag is false.
					synchronized (subscriber) {
						h = subscriber.h;
					}
					if (!h) {
						subscriber.h(0L);
					}
				}
				break;
		}
	}

	@Override
	public final void p(Exception exc) {
		((CountDownLatch) delegate).countDown();
	}

	public final p2.b_2 acquireBuilder() {
		p2.b_2 pooled;
		// Only the poll is locked. When the pool is empty, a new builder is created outside the
		// lock.
		synchronized ((Queue) delegate) {
			pooled = (p2.b_2) ((Queue) delegate).poll();
		}
			if (pooled == null) {
				pooled = new p2.b_2();
			}
		return pooled;
	}

	public final void recycle(p2.b_2 pooled) {
		synchronized ((Queue) delegate) {
			// The pool holds at most 10 builders, and any extra ones are dropped.
			if (((Queue) delegate).size() < 10) {
				((Queue) delegate).offer(pooled);
			}
		}
	}	

	@Override
	public final int f() {
        return ((ExtendedFloatingActionButton) delegate).getMeasuredHeight();
    }

	@Override
	public final int g() {
		return ((ExtendedFloatingActionButton) delegate).y;
	}

	@Override
	public final int h() {
		return ((ExtendedFloatingActionButton)delegate).x;
	}

	@Override
	public final n2.m_2 i(int i, int i2, Object obj) {
		Bitmap bitmap = ((j2.a_2) obj).b();
		o2.c_2 pool = (o2.c_2) delegate;
		// A null bitmap yields null instead of a wrapper.
		return bitmap == null ? null : new v2.a_2(bitmap, pool);
	}

	@Override
	public final int l() {
    	int measuredWidth = ((ExtendedFloatingActionButton) delegate).getMeasuredWidth();
    	ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) delegate;
    	// Integer division drops an odd remainder. With p() at 57 and i at 24, 33 / 2 * 2 gives
    	// 32, not 33.
    	int i = measuredWidth - ((button.p() - button.i) / 2) * 2;
    	ExtendedFloatingActionButton sameButton = (ExtendedFloatingActionButton) delegate;
    	return i + sameButton.x + sameButton.y;
    }
    
	@Override
	public final ViewGroup.LayoutParams m() {
    	// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used here for both width and height.
    	return new ViewGroup.LayoutParams(-2, -2);
    }

    public final void updateBookmarks(Bookmark bookmark, int i, int i1) {
		for (RecentItems listener : (ArrayList<RecentItems>) delegate) {
			BookmarksFragment fragment = (BookmarksFragment) listener;
			// Mode 4 inserts at position o - 1 when o is greater than 1, and appends otherwise.
			if (i == 4) {
				int o = u5.a_2.o(fragment.bookmarks);
				if (o > 1) {
					fragment.bookmarks.add(o - 1, bookmark);
				} else {
					fragment.bookmarks.add(bookmark);
				}
				fragment.adapter.notifyDataSetChanged();
			} else {
				fragment.getClass();
				// For bookmarks that are not user bookmarks, the passed index is ignored and the
				// position is looked up by id. A result of -1 means not found, and the list is
				// left unchanged.
				if (!bookmark.isUserBookmark()) {
					int id = bookmark.getId();
					int i2 = 0;
					while (true) {
						if (i2 >= fragment.bookmarks.size()) {
							i1 = -1;
							break;
						} else if (((Bookmark) fragment.bookmarks.get(i2)).getId() == id) {
							i1 = i2;
							break;
						} else {
							i2++;
						}
					}
				}
				// Modes other than 1 and 2 only remove the entry.
				if (i1 != -1) {
					fragment.bookmarks.remove(i1);
					if (i == 1) {
						fragment.bookmarks.add(i1, bookmark);
					} else if (i == 2) {
						if (bookmark.isHidden()) {
							fragment.bookmarks.add(bookmark);
						} else {
							fragment.bookmarks.add(bookmark);
							Collections.sort(fragment.bookmarks);
						}
						fragment.bookmarks.remove(fragment.emptyBookmark);
						int o1 = u5.a_2.o(fragment.bookmarks);
						fragment.bookmarks.add(Math.max(o1, 0), fragment.emptyBookmark);
					}
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_add_bookmarks) {
			ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
			AddBookmarkTask task = new AddBookmarkTask(this, true);
			int u2 = ActivitySearchEngine.defaultZero;
			engine.fetchCurrentUrl(task);
			return true;
		} else if (itemId == R.id.menu_add_reading) {
			ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
			ActionRunnable runnable = new ActionRunnable(this, 0);
			int u2 = ActivitySearchEngine.defaultZero;
			engine.fetchCurrentUrl(runnable);
			return true;
		} else if (itemId == R.id.menu_save_bookmark) {
			// Reporting needs a current tab with a WebView, but the page is saved either way.
			if (ExtensionManager.getInstance(((SearchLongClickListener) delegate).engine.appContext).hasSavePageExtension()) {
				BaseWebFragment baseWebFragment = ((SearchLongClickListener) delegate).engine.currentTab;
				if (baseWebFragment != null) {
					WebView webView = baseWebFragment.webView;
					if (webView != null) {
						ActivityAnalitics.reportExtensionClick("Offline Pages", webView.getUrl(), "menu");
					}
				}
				((SearchLongClickListener) delegate).engine.saveWebArchivePage();
			} else {
				ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
				ExtensionManager.showFullFeatureExtensionDialog(engine, engine.currentTab.getCurrentUrl());
			}
			return true;
		} else if (itemId == R.id.menu_add_main_feed) {
			ActivitySearchEngine engine = ((SearchLongClickListener) delegate).engine;
			AddBookmarkTask task = new AddBookmarkTask(this, false);
			int u2 = ActivitySearchEngine.defaultZero;
			engine.fetchCurrentUrl(task);
		}
		// Returns true for every item, whether it matched a branch or not.
		return true;
	}
}
