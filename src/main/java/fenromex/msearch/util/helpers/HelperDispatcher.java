package fenromex.msearch.util.helpers;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.v0_2;

import app.data.u0_2;

import capture.CaptureRequest;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import app.tasks.b3_2;
import app.tasks.j3_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.WeakHashMap;

import app.location.FusedLocationSource;
import app.location.LocationSource;
import app.location.SystemLocationSource;

import p0.q0_2;
import p0.s0_2;

import fenromex.msearch.ui.fragments.PreviewController;
import fenromex.msearch.ui.fragments.WebViewPreview;

import storage.StoragePaths;

// Multipurpose helper: `kind` selects what `target` holds and how it is used.
public final class HelperDispatcher implements g4.n_2, g4.k_2, com.google.android.material.internal.a0_2, p0.l_2,
        l5.a_2, l5.h_2, k8.l_2, b1.f_2 {
    /**
     * Selects what target holds. Most methods cast target without checking kind, so calling one on
     * a helper built for another kind throws ClassCastException.
     */
    public int    kind;
    public Object target;

    public static HelperDispatcher instance;

    /**
     * Kind 0 instance, so target comes from StoragePaths.getRootPath. It is created once, and
     * later calls ignore their context.
     */
    public static HelperDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (HelperDispatcher.class) {
                if (instance == null) {
                    instance = new HelperDispatcher(context, 0);
                }
            }
        }
        return instance;
    }

    public static HelperDispatcher fallbackInstance;

    /**
     * Kind 22 instance, whose target is a shared location source. Later calls ignore their
     * context.
     */
    public static HelperDispatcher getFallbackInstance(Context context) {
        if (fallbackInstance == null) {
            fallbackInstance = new HelperDispatcher(context, 22);
        }
        return fallbackInstance;
    }

    /**
     * Only valid for kind 9 helpers, which hold a LocationAvailability.
     */
    @Override
    public final void a(Object listener) {
        ((e5.b_2) listener).onLocationAvailability((LocationAvailability) target);
    }

    public HelperDispatcher(LocationAvailability locationAvailability) {
        kind = 9;
        target = locationAvailability;
    }

    /**
     * Every kind except 17 starts with an empty HashMap as target. Kind 17 starts with null.
     */
    public HelperDispatcher(int kind) {
        this.kind = kind;
        if (kind != 3) {
            if (kind != 17) {
                target = new HashMap();
            } else {
                target = null;
            }
        } else {
            target = new HashMap();
        }
    }

    @Override
    public final void c() {
    }

    /**
     * A null palette only turns off the WebView drawing cache. Every path turns the cache off when
     * a WebView exists, and a capture can happen only when a colour was found.
     */
    @Override
    public final void b(b1.h_2 palette) {
        if (palette == null) {
            Object preview = ((CaptureRequest) target).owner;
            if ((WebView) ((WebViewPreview) preview).webView != null) {
                ((WebView) ((WebViewPreview) preview).webView).setDrawingCacheEnabled(false);
            }
        } else {
            // The first non-zero swatch colour decides whether the capture goes on.
            b1.i_2 preferredTarget = b1.i_2.h;
            // Lookup order is the swatch under b1.i_2.h, then palette.d, then the swatch under
            // b1.i_2.e. A missing swatch counts as colour 0.
            t.j_2 swatches = palette.b;
            b1.g_2 swatch = (b1.g_2) swatches.getOrDefault(preferredTarget, null);
            int color;
            if (swatch != null) {
                color = swatch.d;
            } else {
                color = 0;
            }
            if (color == 0) {
                b1.g_2 paletteSwatch = palette.d;
                if (paletteSwatch != null) {
                    color = paletteSwatch.d;
                } else {
                    color = 0;
                }
                if (color == 0) {
                    b1.g_2 lastSwatch = (b1.g_2) swatches.getOrDefault(b1.i_2.e, null);
                    if (lastSwatch != null) {
                        color = lastSwatch.d;
                    } else {
                        color = 0;
                    }
                }
            }
            // The capture runs only if the fragment is ready and a preview is pending. The
            // captured flag is set last, after the tabs panel refresh.
            if (color != 0) {
                Object preview = ((CaptureRequest) target).owner;
                if ((WebView) ((WebViewPreview) preview).webView != null) {
                    ((WebView) ((WebViewPreview) preview).webView).setDrawingCacheEnabled(false);
                    if (((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment.isReady()) {
                        if (((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment.previewPending) {
                            ((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment.prepareCapture();
                            ((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment
                                    .captureWebView((WebView) ((WebViewPreview) ((CaptureRequest) target).owner).webView);
                            ((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment
                                    .applyCapture((WebView) ((WebViewPreview) ((CaptureRequest) target).owner).webView);
                            ((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment.tabsPanel.refresh();
                            ((PreviewController) ((WebViewPreview) ((CaptureRequest) target).owner).controller).fragment.captured = true;
                        }
                    }
                }
            } else {
                Object preview = ((CaptureRequest) target).owner;
                if ((WebView) ((WebViewPreview) preview).webView != null) {
                    ((WebView) ((WebViewPreview) preview).webView).setDrawingCacheEnabled(false);
                }
            }
        }
    }

    public HelperDispatcher(Object object, int kind) {
        this.kind = kind;
        target = object;
    }

    /**
     * Copies four inset values into rect b, which is allocated on first use, then passes the
     * insets on. Drawing is skipped when the insets equal i0.b_2.e or field a is null.
     */
    @Override
    public final s0_2 d(View view, s0_2 insets) {
        if (((ScrimInsetsFrameLayout) target).b == null) {
            ((ScrimInsetsFrameLayout) target).b = new Rect();
        }
        ((ScrimInsetsFrameLayout) target).b.set(insets.b(),
                                                insets.d(),
                                                insets.c(),
                                                insets.a());
        ((ScrimInsetsFrameLayout) target).a(insets);
        q0_2 impl = insets.a;
        ((ScrimInsetsFrameLayout) target).setWillNotDraw(impl.j().equals(i0.b_2.e) ||
                                                          ((ScrimInsetsFrameLayout) target).a ==
                                                          null);
        WeakHashMap viewProperties = p0.y_2.a;
        ((ScrimInsetsFrameLayout) target).postInvalidateOnAnimation();
        return impl.c();
    }

    // Reed-Solomon decoding: corrects the received words in place.
    public final void decodeErrors(int[] legalSolarTerms,
                                   int originalErrorsLength) throws s8.b_2 {
        int[] trimmedTerms = legalSolarTerms;
        s8.a_2 galoisField = (s8.a_2) target;
        // Empty input is rejected. A single word, even zero, is kept as it is.
        int xlen = legalSolarTerms.length;
        if (xlen == 0) {
            throw new IllegalArgumentException();
        }
        // Leading zero coefficients are dropped for evaluation, and all zeros become the single
        // word {0}. The corrections below still index the untrimmed array.
        if (xlen > 1 && legalSolarTerms[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < xlen && legalSolarTerms[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == xlen) {
                trimmedTerms = new int[]{0};
            } else {
                trimmedTerms = new int[xlen - firstNonZero];
                System.arraycopy(legalSolarTerms,
                                 firstNonZero,
                                 trimmedTerms,
                                 0,
                                 trimmedTerms.length);
            }
        }
        // Syndrome i is the received polynomial evaluated at field.a[i + g], stored highest degree
        // first. If all syndromes are zero, no error was found and the array is left untouched.
        int[] syndromes = new int[originalErrorsLength];
        int dataMatrix = 1;
        for (int i = 0; i < originalErrorsLength; i++) {
            s8.a_2 field = (s8.a_2) target;
            int expIndex = i + field.g;
            int point = field.a[expIndex];
            int evaluation;
            // At 0 the value is the constant term. At 1 it is the XOR of all coefficients, since
            // addition in this field is XOR. Other points use Horner's rule.
            if (point == 0) {
                evaluation = trimmedTerms[trimmedTerms.length - 1 - 0];
            } else {
                int termCount = trimmedTerms.length;
                if (point == 1) {
                    int xorSum = 0;
                    for (int p : trimmedTerms) {
                        s8.a_2 unusedField = s8.a_2.h;
                        xorSum = xorSum ^ p;
                    }
                    evaluation = xorSum;
                } else {
                    evaluation = trimmedTerms[0];
                    for (int term = 1; term < termCount; term++) {
                        evaluation = galoisField.b(point, evaluation) ^
                                 trimmedTerms[term];
                    }
                }
            }
            syndromes[(originalErrorsLength - 1) - i] = evaluation;
            if (evaluation != 0) {
                dataMatrix = 0;
            }
        }
        // Euclidean algorithm on x^n (a single leading 1, n = originalErrorsLength) and the
        // syndrome polynomial. It stops once the remainder's degree drops below n / 2.
        if (dataMatrix == 0) {
            s4.a_2 bigDecimal = new s4.a_2((s8.a_2) target,
                                           syndromes);
            s8.a_2 bigInteger = (s8.a_2) target;
            if (originalErrorsLength < 0) {
                throw new IllegalArgumentException();
            }
            int[] mBaseBits = new int[originalErrorsLength +
                                          1];
            mBaseBits[0] = 1;
            s4.a_2 multiTypeHolder = new s4.a_2(bigInteger,
                                                mBaseBits);
            // Afterwards bigDecimal holds the higher-degree polynomial (the dividend) and
            // multiTypeHolder holds the divisor.
            if (multiTypeHolder.s() >=
                bigDecimal.s()) {
                s4.a_2 bigDecimal2 = multiTypeHolder;
                multiTypeHolder = bigDecimal;
                bigDecimal = bigDecimal2;
            }
            // multiTypeHolder3 and bigInteger3 start as field.c and field.d and track t_new =
            // quotient * t + t_previous.
            s8.a_2 bigInteger2 = (s8.a_2) target;
            s4.a_2 multiTypeHolder3 = bigInteger2.c;
            s4.a_2 bigInteger3 = bigInteger2.d;
            while (multiTypeHolder.s() >=
                   originalErrorsLength / 2) {
                if (multiTypeHolder.t()) {
                    throw new s8.b_2("r_{i-1} was zero");
                }
                s4.a_2 bigInteger4 = ((s8.a_2) target).c;
                int coefficient = multiTypeHolder.r(multiTypeHolder.s());
                int inverse = ((s8.a_2) target).a(coefficient);
                // Long division: each step cancels the dividend's leading term with a scaled,
                // shifted divisor and adds that monomial to the quotient bigInteger4.
                while (bigDecimal.s() >=
                       multiTypeHolder.s() && !bigDecimal.t()) {
                    int degree = bigDecimal.s() - multiTypeHolder.s();
                    int multiply = ((s8.a_2) target).b(bigDecimal.r(bigDecimal.s()),
                                                       inverse);
                    s8.a_2 monomialField = (s8.a_2) target;
                    if (degree < 0) {
                        throw new IllegalArgumentException();
                    }
                    s4.a_2 addPolynomial;
                    if (multiply == 0) {
                        addPolynomial = monomialField.c;
                    } else {
                        int[] coefficients = new int[degree +
                                                         1];
                        coefficients[0] = multiply;
                        addPolynomial = new s4.a_2(monomialField,
                                                   coefficients);
                    }
                    bigInteger4 = bigInteger4.l(addPolynomial);
                    if (degree < 0) {
                        throw new IllegalArgumentException();
                    }
                    s4.a_2 addPolynomial2;
                    if (multiply == 0) {
                        addPolynomial2 = ((s8.a_2) multiTypeHolder.b).c;
                    } else {
                        int size = ((int[]) multiTypeHolder.c).length;
                        // Coefficients past the divisor's own stay zero, which multiplies by
                        // x^degree.
                        int[] coefficients2 = new int[degree
                                                          + size];
                        for (int index = 0; index < size; index++) {
                            coefficients2[index] =
                            ((s8.a_2) multiTypeHolder.b).b(((int[]) multiTypeHolder.c)[index], multiply);
                        }
                        addPolynomial2 =
                                new s4.a_2((s8.a_2) multiTypeHolder.b,
                                           coefficients2);
                    }
                    bigDecimal = bigDecimal.l(addPolynomial2);
                }
                if (!((s8.a_2) bigInteger4.b).equals((s8.a_2) bigInteger3.b)) {
                    throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                }
                s4.a_2 product;
                // Plain polynomial product, with the partial products at each degree summed by
                // XOR.
                if (!bigInteger4.t() && !bigInteger3.t()) {
                    int[] coefficients3 = (int[]) bigInteger4.c;
                    int length = coefficients3.length;
                    int[] coefficients4 = (int[]) bigInteger3.c;
                    int otherLength = coefficients4.length;
                    int[] target2 = new int[length + otherLength - 1];
                    for (int row = 0; row < length; row++) {
                        int coefficient2 = coefficients3[row];
                        for (int column = 0; column < otherLength; column++) {
                            target2[row + column] ^= ((s8.a_2) bigInteger4.b).b(coefficient2, coefficients4[column]);
                        }
                    }
                    product = new s4.a_2((s8.a_2) bigInteger4.b, target2);
                } else {
                    product = ((s8.a_2) bigInteger4.b).c;
                }
                s4.a_2 addPolynomial3 = product.l(multiTypeHolder3);
                // The remainder must end below the divisor's degree, or the loop would not
                // progress.
                if (bigDecimal.s() >= multiTypeHolder.s()) {
                    throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
                }
                // Rotate: the remainder becomes the next divisor, and the old divisor the next
                // dividend.
                s4.a_2 bigInteger5 = bigInteger3;
                bigInteger3 = addPolynomial3;
                multiTypeHolder3 = bigInteger5;
                s4.a_2 bigDecimal3 = multiTypeHolder;
                multiTypeHolder = bigDecimal;
                bigDecimal = bigDecimal3;
            }
            // sigma(0) must be nonzero. Dividing both sigma and omega by it makes the locator's
            // constant term 1.
            int coefficient3 = bigInteger3.r(0);
            if (coefficient3 == 0) {
                throw new s8.b_2("sigmaTilde(0) was zero");
            }
            int inverse2 = ((s8.a_2) target).a(coefficient3);
            s4.a_2 multiplyScalar = bigInteger3.u(inverse2);
            s4.a_2 multiplyScalar2 = multiTypeHolder.u(inverse2);
            int degree2 = multiplyScalar.s();
            int[] coefficients5;
            // A degree-1 locator yields its single entry straight from the x coefficient, with no
            // search.
            if (degree2 == 1) {
                coefficients5 = new int[]{ multiplyScalar.r(1) };
            } else {
                coefficients5 =
                        new int[degree2];
                int coefficient4 = 0;
                int candidate = 1;
                // Chien search: candidates 1 up to field.e - 1 are tested, and the inverse of
                // every root is kept. Finding fewer roots than the degree means the word cannot be
                // corrected.
                while (candidate < ((s8.a_2) target).e && coefficient4 <
                                                                  degree2) {
                    if (multiplyScalar.p(candidate) == 0) {
                        coefficients5[coefficient4] = ((s8.a_2) target).a(
                                candidate);
                        coefficient4++;
                    }
                    candidate++;
                }
                if (coefficient4 != degree2) {
                    throw new s8.b_2(
                            "Error locator degree does not match number of roots");
                }
            }
            int length2 = coefficients5.length;
            int[] magnitudes = new int[length2];
            // Forney formula: magnitude = omega(Xi^-1) divided by the product over j != i of (1 +
            // Xj * Xi^-1).
            for (int index = 0; index < length2; index++) {
                int inverse3 = ((s8.a_2) target).a(coefficients5[index]);
                int denominator = 1;
                for (int other = 0; other < length2; other++) {
                    if (index != other) {
                        int multiply2 = ((s8.a_2) target).b(coefficients5[other],
                                                            inverse3);
                        // Flipping the lowest bit equals XOR with 1, that is, adding 1 in the
                        // field.
                        int term = (multiply2 & 1) == 0 ?
                                          multiply2 | 1 : multiply2 & ~1;
                        denominator = ((s8.a_2) target).b(denominator,
                                                          term);
                    }
                }
                magnitudes[index] = ((s8.a_2) target).b(multiplyScalar2.p(inverse3),
                                                        ((s8.a_2) target).a(denominator));
                s8.a_2 field = (s8.a_2) target;
                // A nonzero generator base g needs one more factor of Xi^-1.
                if (field.g != 0) {
                    magnitudes[index] = field.b(magnitudes[index],
                                                inverse3);
                }
            }
            // Position counts back from the end of the untrimmed array. Example: length 10 and
            // field.b[location] = 3 correct index 6. A larger value than lastIndex gives a
            // negative index and is rejected.
            for (int index = 0; index < coefficients5.length; index++) {
                int lastIndex = legalSolarTerms.length - 1;
                s8.a_2 field = (s8.a_2) target;
                int location = coefficients5[index];
                if (location == 0) {
                    throw new IllegalArgumentException();
                }
                int bitMatrixWidth = lastIndex - field.b[location];
                if (bitMatrixWidth < 0) {
                    throw new s8.b_2("Bad error location");
                }
                legalSolarTerms[bitMatrixWidth] ^= magnitudes[index];
            }
        }
    }

    public final boolean isAllowedUrl(String url) {
        if (!StringUtils.isEmpty(url) &&
            url.startsWith("file://" + (String) target)) {
            return true;
        }
        if (!StringUtils.isEmpty(url) && url.startsWith((String) target)) {
            return true;
        }
        return false;
    }

    /**
     * Formatting settings come from the n7.d_2 target. Writer field b is flushed, and nothing is
     * closed.
     */
    public final void writeObject(Object obj,
                                  Writer writer) throws IOException {
        n7.e_2 writerImpl = new n7.e_2(writer,
                                       ((n7.d_2) target).a,
                                       ((n7.d_2) target).b, ((n7.d_2) target).c,
                                       ((n7.d_2) target).d);
        writerImpl.g(obj);
        writerImpl.i();
        writerImpl.b.flush();
    }

    public final Location getLocation() {
        return ((LocationSource) target).getLocation();
    }

    /**
     * Each inset is stored only when its flag (d0, e0, f0) is on. A change in the b() or c() value
     * cancels animator a0 before E and D run; a change in j0 alone does not. The insets are
     * returned unchanged.
     */
    @Override
    public final s0_2 i(View view,
                        s0_2 insets,
                        v0_2 padding) {
        boolean fab = false;
        if (((BottomAppBar) target).d0) {
            ((BottomAppBar) target).j0 = insets.a();
        }
        boolean leftChanged = false;
        if (((BottomAppBar) target).e0) {
            leftChanged = ((BottomAppBar) target).l0 != insets.b();
            ((BottomAppBar) target).l0 = insets.b();
        }
        if (((BottomAppBar) target).f0) {
            fab = ((BottomAppBar) target).k0 != insets.c();
            ((BottomAppBar) target).k0 = insets.c();
        }
        if (leftChanged || fab) {
            Animator animator = ((BottomAppBar) target).a0;
            if (animator != null) {
                animator.cancel();
            }
            ((BottomAppBar) target).E();
            ((BottomAppBar) target).D();
        }
        return insets;
    }

    /**
     * Sends the TelemetryData as transaction code 1 with flag 1, which IBinder defines as
     * FLAG_ONEWAY, so no reply parcel is used. A leading int, 1 or 0, marks whether the parcelable
     * follows.
     */
    @Override
    public final void j(h4.g_2 connection, Object listener) {
        try {
            Parcelable parcelable = (TelemetryData) target;
            h4.e_2 client = (j4.c_2) connection;
            l5.j_2 completion = (l5.j_2) listener;
            x4.c_2 service = (j4.a_2) client.q();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.k);
            int ignored = y4.a_2.a;
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, 0);
            }
            // The parcel is recycled even when transact throws.
            try {
                service.j.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            // Completion is signalled with null only after the send returns.
            completion.b(null);
        }
        catch (Throwable error) {
            // Any Throwable, checked ones included, leaves unwrapped.
            throw rethrow(error);
        }
    }

    /**
     * Both branches do the same. For kind 14, forwardResult does nothing.
     */
    @Override
    public final Object k(l5.i_2 task) {
        switch (this.kind) {
            case 14: {
                forwardResult(task);
                return null;
            }
            default: {
                forwardResult(task);
                return null;
            }
        }
    }

    /**
     * Passes task.g() to d when task.h() is true, and otherwise passes task.f() to c.
     */
    public final Void forwardResult(l5.i_2 task) {
        switch (this.kind) {
            case 14:
                return null;
            default:
                if (task.h()) {
                    ((l5.j_2) target).d(task.g());
                } else {
                    ((l5.j_2) target).c(task.f());
                }
                return null;
        }
    }

    /**
     * Big-endian: the first byte read is the high one. Example: bytes 0x12, 0x34 give 0x1234 =
     * 4660.
     */
    public final int readUnsignedShort() throws IOException {
        int high = (((InputStream) target).read() << 8) &
                 0x0000FF00;
        int low = ((InputStream) target).read() & 0x000000FF;
        return high | low;
    }

    /**
     * Returns a fresh insertion-ordered set on every call, so nothing is shared between callers.
     */
    @Override
    public final Object n() {
        return new LinkedHashSet();
    }

    @Override
    public final l5.q_2 o(Object obj) {
        i8.d_2 source = (i8.d_2) target;
        i8.c_2 result = (i8.c_2) obj;
        int[] ordinals = i8.e_2.j;
        return u0_2.x(source);
    }

    public final boolean isLocalFileUrl(String url) {
        return !StringUtils.isEmpty(url) &&
               url.startsWith("file://" + (String) target);
    }

    // Reads single bytes when skip() makes no progress, stopping at end of stream.
    public final long skipBytes(long n) throws IOException {
        long toSkip = n;
        // A negative count skips nothing. The result is less than n only when the stream ends
        // first. Example: n = 10 with 4 bytes left returns 4.
        if (n < 0) {
            return 0;
        }
        while (toSkip > 0) {
            long ret = ((InputStream) target).skip(toSkip);
            if (ret > 0) {
                toSkip = toSkip - ret;
            } else {
                int res = ((InputStream) target).read();
                if (res == -1) {
                    break;
                }
                toSkip--;
            }
        }
        return n - toSkip;
    }

    // Refreshes the location at most once a minute while navigation is allowed.
    public final void requestLocationUpdate(Context context) {
        // elapsedRealtime keeps the one-minute check unaffected by wall-clock changes. Updates
        // stay off unless the preference was set.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_nav_allow", false)
                && SystemClock.elapsedRealtime() - ((LocationSource) target).getLastUpdateTime() > 60000L) {
            ((LocationSource) target).requestUpdate(context);
        }
    }

    /**
     * A null or empty name is logged, and nothing is bound. Play Store compatibility is checked
     * here and again right before binding.
     */
    public final void connectInstallReferrer(String str) {
        if (str != null && !str.isEmpty()) {
            j3_2.o(((j3_2) target).j);
            ((j3_2) target).j.m();
            if (isPlayStoreCompatible()) {
                b3_2 connection = new b3_2(this,
                                           str);
                j3_2.o(((j3_2) target).j);
                ((j3_2) target).j.m();
                Intent intent = new Intent(
                        "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                intent.setComponent(new ComponentName("com.android.vending",
                                                      "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                PackageManager packageManager = ((j3_2) target).a.getPackageManager();
                if (packageManager == null) {
                    j3_2.o(((j3_2) target).i);
                    ((j3_2) target).i.j.a("Failed to obtain Package Manager to verify binding conditions for Install Referrer");
                    return;
                }
                List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(
                        intent,
                        0);
                // Only the first resolved service is examined. Binding goes ahead only if it
                // belongs to com.android.vending.
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ServiceInfo serviceInfo = queryIntentServices.get(
                            0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        if (serviceInfo.name != null && "com.android.vending".equals(packageName) && isPlayStoreCompatible()) {
                            // Binding uses a copy, leaving the resolved intent unchanged.
                            Intent intent2 = new Intent(intent);
                            try {
                                boolean bound = m4.a_2.b().a(((j3_2) target).a,
                                                             intent2,
                                                             connection,
                                                             1);
                                j3_2.o(((j3_2) target).i);
                                ((j3_2) target).i.n.b(true != bound ? "not available" : "available",
                                                      "Install Referrer Service is");
                                return;
                            }
                            catch (Exception e) {
                                j3_2.o(((j3_2) target).i);
                                String message = e.getMessage();
                                ((j3_2) target).i.f.b(message, "Exception occurred while binding to Install Referrer Service");
                                return;
                            }
                        }
                        // Reached when the resolved service has no name, is not from
                        // com.android.vending, or fails the version check.
                        j3_2.o(((j3_2) target).i);
                        ((j3_2) target).i.i.a("Play Store version 8.3.73 or higher required for Install Referrer");
                    }
                    return;
                }
                j3_2.o(((j3_2) target).i);
                ((j3_2) target).i.l.a("Play Service for fetching Install Referrer is unavailable on device");
                return;
            }
            j3_2.o(((j3_2) target).i);
            ((j3_2) target).i.l.a("Install Referrer Reporter is not available");
            return;
        }
        j3_2.o(((j3_2) target).i);
        ((j3_2) target).i.j.a("Install Referrer Reporter was called with invalid app package name");
    }

    public final boolean isPlayStoreCompatible() {
        boolean compatible = false;
        try {
            AppHelper packageHelper = p4.b_2.a(((j3_2) target).a);
            if (packageHelper == null) {
                j3_2.o(((j3_2) target).i);
                ((j3_2) target).i.n.a("Failed to get PackageManager for Install Referrer Play Store compatibility check");
                return false;
            }
            int versionCode = packageHelper.getPackageInfo2(128,
                                                            "com.android.vending").versionCode;
            // The threshold corresponds to the 8.3.73 minimum named in connectInstallReferrer's
            // log message. Any failure is logged and returns false.
            if (versionCode >= 80837300) {
                compatible = true;
            }
            return compatible;
        }
        catch (Exception e) {
            j3_2.o(((j3_2) target).i);
            ((j3_2) target).i.n.b(e, "Failed to retrieve Play Store version for Install Referrer");
            return false;
        }
    }

    /**
     * Kind 22 picks a location source, and every other kind stores the storage root path. Both
     * location sources are shared instances, built on first use.
     */
    public HelperDispatcher(Context context, int kind) {
        this.kind = kind;
        if (kind != 22) {
            target = "";
            target = StoragePaths.getRootPath(context);
            return;
        }
        // FusedLocationSource is used only when this check returns 0; otherwise
        // SystemLocationSource is used.
        if ((e4.c_2.d.b(context,
                        e4.d_2.a) ==
             0)) {
            if (FusedLocationSource.instance == null) {
                FusedLocationSource.instance = new FusedLocationSource(context);
            }
            target = FusedLocationSource.instance;
        } else {
            if (SystemLocationSource.instance == null) {
                SystemLocationSource.instance = new SystemLocationSource(
                        context);
            }
            target = SystemLocationSource.instance;
        }
    }

    /**
     * Kind 7 helper holding the b3.i_2 source.
     */
    public HelperDispatcher(b3.i_2 source) {
        this(source, 7);
    }

    /**
     * The int argument is ignored.
     */
    public HelperDispatcher(Context context,
                            androidx.recyclerview.widget.b0_2 layoutSource,
                            int unused) {
        this(context, layoutSource);
    }

    /**
     * Kind 2, whose target is a new g8.c_2 built from the context and layout source.
     */
    public HelperDispatcher(Context context, androidx.recyclerview.widget.b0_2 layoutSource) {
        kind = 2;
        target = new g8.c_2(
                context, layoutSource);
    }

    /**
     * The cast to T is erased, so any Throwable is thrown without being declared. It never
     * returns; the return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
