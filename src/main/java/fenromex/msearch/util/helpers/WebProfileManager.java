package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import app.data.u0_2;

import app.tasks.a3_2;

import java.io.File;
import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;

/**
 * One class serving several unrelated roles; which fields hold what depends on the constructor
 * used, so each method works only on an instance built by the matching constructor.
 */
public final class WebProfileManager
{
	public static WebProfileManager instance;

	public Object preferences;
	public final Object key;
	public Object value;
	public boolean privateMode;

	public WebProfileManager(a3_2 configuration, String s)
	{
		super();
		preferences = configuration;
		u0_2.j(s);
		key = s;
	}

	/**
	 * Synchronized so only one instance is ever created; the Context from the first call is the
	 * one kept.
	 */
	public static synchronized WebProfileManager getInstance(Context context)
	{
		if (instance == null)
			instance = new WebProfileManager(context);
		return instance;
	}

	/**
	 * Shifts accumulator l left and appends one bit from (j, k), or from (k, j) when privateMode
	 * is set. Example: l = 5 (101) with the bit set gives 11 (1011).
	 */
	public int readBit(int j, int k, int l)
	{
		boolean flag;
		if (privateMode)
		{
			if (((r8.a_2) (key)).b(k, j))
				flag = true;
			else
				flag = false;
		} else
		if (((r8.a_2) (key)).b(j, k))
			flag = true;
		else
			flag = false;
		if (flag)
			return l << 1 | 1;
		else
			return l << 1;
	}

	public File getCacheFile()
	{
		// The guard on key.e matters: when e was true at construction, value is null and indexing
		// it would throw.
		synchronized ((i2.d_2) preferences)
		{
			if (((i2.b_2) key).f != this)
				throw new IllegalStateException();
			if (!((i2.b_2) key).e)
				((boolean[]) value)[0] = true;
			File file = ((i2.b_2) key).d[0];
			// Creates the parent directory before the file is handed out, so the caller can write
			// to it immediately.
			if (!((i2.d_2) preferences).a.exists())
			{
				((i2.d_2) preferences).a.mkdirs();
			}
			return file;
		}
	}

	public void transposeMatrix()
	{
		int i = 0;
		do
		{
			// Each off-diagonal pair is visited once because k starts at i + 1; a is applied to
			// both cells only when they differ.
			if (i >= ((r8.a_2) key).a)
				return;
			int l = i + 1;
			for (int k = i + 1; k < ((r8.a_2) key).b; k++)
			{
				if (((r8.a_2) key).b(i, k) != ((r8.a_2) key).b(k, i))
				{
					((r8.a_2) key).a(k, i);
					((r8.a_2) key).a(i, k);
				}
			}

			i = l;
		} while (true);
	}

	public u8.d_2 readFormatInformation()
			throws o8.c_2
	{
		// A cached non-null result is returned; a failed attempt stores null, so the next call
		// reads again.
		if ((u8.d_2) preferences != null)
			return (u8.d_2) preferences;
		int j = 0;
		int k = 0;
		// Builds 15 bits into k (6 + 3 + 6) and another 15 into j (7 + 8).
		for (int i = 0; i < 6; i++)
			k = readBit(i, 8, k);

		k = readBit(8, 7, readBit(8, 8, readBit(7, 8, k)));
		for (int l = 5; l >= 0; l--)
			k = readBit(8, l, k);

		int k1 = ((r8.a_2) key).b;
		int l1 = k1 - 7;
		for (int i = k1 - 1; i >= l1; i--)
			j = readBit(8, i, j);

		for (int j1 = k1 - 8; j1 < k1; j1++)
			j = readBit(j1, 8, j);

		u8.d_2 d3 = u8.d_2.a(k, j);
		Object obj = d3;
		if (d3 == null)
		{
			// second attempt with both bit patterns XOR-ed with 0x5412
			obj = u8.d_2.a(k ^ 0x5412, j ^ 0x5412);
		}
		preferences = obj;
		if (obj == null)
			throw o8.c_2.a();
		return ((u8.d_2) (obj));
	}

	public u8.g_2 readVersion()
	{
		u8.g_2 g2 = (u8.g_2)value;
		if (g2 != null)
			return g2;
		int i = ((r8.a_2) key).b;
		int j = (i - 17) / 4;
		// Values up to 6 are derived from the dimension alone. Example: a dimension of 41 gives
		// (41 - 17) / 4 = 6.
		if (j <= 6)
			return u8.g_2.c(j);
		int i1 = i - 11;
		j = 0;
		int k;
		for (k = 5; k >= 0; k--)
		{
			for (int l = i - 9; l >= i1; l--)
				j = readBit(l, k, j);

		}

		u8.g_2 g3 = u8.g_2.b(j);
		// Accepted only if a * 4 + 17 equals the dimension; otherwise the same block is read again
		// transposed.
		if (g3 != null && g3.a * 4 + 17 == i)
		{
			value = g3;
			return g3;
		}
		j = 0;
		for (k = 5; k >= 0; k--)
		{
			for (int j1 = i - 9; j1 >= i1; j1--)
				j = readBit(k, j1, j);

		}

		g3 = u8.g_2.b(j);
		if (g3 == null || g3.a * 4 + 17 != i)
			throw sneakyThrow(o8.c_2.a());
		value = g3;
		return g3;
	}

	public void unmaskData()
	{
		u8.d_2 d3 = (u8.d_2)preferences;
		// Does nothing until readFormatInformation has cached a result.
		if (d3 == null)
			return;
		byte mask = d3.b;
		// Only 0 to 7 are valid, since the value indexes u8.b_2.a.
		if (mask < 0 || mask > 7)
			throw new IllegalArgumentException();
		u8.b_2.a[mask].a((r8.a_2)key, ((r8.a_2) (key)).b);
	}

	public void setPrivateMode(boolean bool) {
		privateMode = bool;
		((SharedPreferences) preferences).edit().putBoolean("private_mode_enabled", bool)
				.commit();
	}

	public void applyIncognitoProfile(WebView webView) {
		boolean flag = false;
		try
		{
			flag = p4.a_2.x("MULTI_PROFILE");
		} catch (Exception exception) {
		}
		// Only when the MULTI_PROFILE check succeeded and private mode is on; a failed check
		// counts as unsupported.
		if (!flag || !privateMode)
			return;
		try
		{
			m.g_2 profileStore = android.support.v4.media.d_2.a();
			t1.k_2 multiProfile = t1.l_2.d;
			if (!multiProfile.b())
				throw t1.l_2.a();
			fa.a_2.c(ProfileBoundaryInterface.class,
					((ProfileStoreBoundaryInterface) profileStore.a).getOrCreateProfile("incognito"));
			if (!multiProfile.b())
				throw t1.l_2.a();
			t1.n_2.a.createWebView(webView).setProfile("incognito");
		}
		catch (Exception exception2)
		{
			// Failures are logged only; the WebView keeps working without the profile.
			exception2.printStackTrace();
		}
	}

	public final String getStoredValue() {
		// Here privateMode only marks that the value was loaded, so preferences are read at most
		// once; null if the key is absent.
		if (!privateMode) {
			privateMode = true;
			value = ((a3_2) preferences).r().getString((String)key, null);
		}
		return (String)value;
	}

	public final void setStoredValue(String v) {
		SharedPreferences.Editor editor = ((a3_2) preferences).r().edit();
		editor.putString((String)key, v);
		// apply() persists asynchronously; the cached value is updated at once so reads stay
		// consistent.
		editor.apply();
		value = v;
	}

	public WebProfileManager(Context context)
	{
		super();
		key = "private_mode_enabled";
		value = "incognito";
		privateMode = false;
		preferences = androidx.preference.i_2.b(context);
		privateMode = ((SharedPreferences) preferences)
				.getBoolean("private_mode_enabled", false);
		boolean flag = false;
		try
		{
			flag = p4.a_2.x("MULTI_PROFILE");
		} catch (Exception exception) {
		}
		try
		{
			// outside private mode, cookies left in the incognito profile are cleared
			if (flag && privateMode == false)
			{
				m.g_2 profileStore = android.support.v4.media.d_2.a();
				t1.k_2 multiProfile = t1.l_2.d;
				if (!multiProfile.b())
					throw t1.l_2.a();
				InvocationHandler profile = ((ProfileStoreBoundaryInterface) profileStore.a).getProfile("incognito");
				HelperDispatcher incognito;
				if (profile != null)
					incognito = new HelperDispatcher((ProfileBoundaryInterface) fa.a_2.c(ProfileBoundaryInterface.class, profile), 4);
				else
					incognito = null;
				if (incognito != null)
				{
					if (!multiProfile.b())
						throw t1.l_2.a();
					((ProfileBoundaryInterface) incognito.delegate).getCookieManager().removeAllCookie();
				}
			}
		}
		catch (Exception exception1)
		{
			exception1.printStackTrace();
		}
	}

	public WebProfileManager(r8.a_2 matrix)
			throws o8.c_2
	{
		super();
		int height = matrix.b;
		// Accepts only sizes of at least 21 that leave remainder 1 when divided by 4. Example: 21
		// and 25 pass, 23 fails.
		if (height < 21 || (height & 3) != 1)
			throw o8.c_2.a();
		key = matrix;
	}

	public WebProfileManager(i2.d_2 d2, i2.b_2 b2)
	{
		super();
		preferences = d2;
		key = b2;
		// An array of d2.g flags is allocated only when b2.e is false.
		value = b2.e ? ((Object) (null)) : new boolean[d2.g];
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
