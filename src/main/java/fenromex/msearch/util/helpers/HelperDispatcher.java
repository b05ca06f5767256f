/*
 * Gathers unrelated helpers in one class whose kind field picks what target holds: the storage
 * root path for URL prefix tests, a LocationSource for location reads and refreshes, a GaloisField
 * for Reed-Solomon correction, an InputStream for byte reads and skips, a TaskCompletionSource for
 * forwarding Task results, or a BackgroundTaskRunnable chain for the Palette callback. Each method
 * casts target to the type it needs, so a method works only on an instance built with a matching
 * object. Two static accessors cache shared instances: kind 0 holds the root path and kind 22
 * holds the location source. decodeErrors runs syndromes, extended Euclid, a root search and
 * Forney's formula in that order, writing its corrections into the caller's array.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import androidx.preference.PreferenceManager;

import codec.galois.GaloisField;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;

import app.dispatch2.MultiTypeHolder;
import app.handlers.BackgroundTaskRunnable;
import app.location.FusedLocationSource;
import app.location.LocationSource;
import app.location.SystemLocationSource;

import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.BrowserWebViewClient;
import fenromex.msearch.ui.fragments.WidgetCallbackTask;

import storage.StoragePaths;

// Multipurpose helper: `kind` selects what `target` holds and how it is used.
public final class HelperDispatcher implements Continuation, Palette.PaletteAsyncListener {
    /**
     * Selects the role; the Context constructor treats 22 as the location role and every other
     * value as the root-path role, and Task forwarding treats 14 as a no-op.
     */
    public int    kind;
    /**
     * Held object, cast on each use by the method in play; its runtime type must match what that
     * method expects.
     */
    public Object target;

    /**
     * Lazily built shared instance of kind 0, whose target is the storage root path.
     */
    public static HelperDispatcher instance;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from each building one. The context is
     * used only on first creation; later calls return the existing instance whatever context they
     * pass.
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

    /**
     * Shared kind 22 instance whose target is the location source chosen when it was built.
     */
    public static HelperDispatcher fallbackInstance;

    /**
     * The context matters only on the first call; the instance then keeps the location source
     * picked at that time.
     */
    public static HelperDispatcher getFallbackInstance(Context context) {
        if (fallbackInstance == null) {
            fallbackInstance = new HelperDispatcher(context, 22);
        }
        return fallbackInstance;
    }

    /**
     * Kind 3 and every kind except 17 start with an empty HashMap as target; kind 17 starts with
     * none, so its target must be set before any method casts it.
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

    /**
     * Target must be a BackgroundTaskRunnable whose payload is a WidgetCallbackTask holding the
     * WebView as payload and the BrowserWebViewClient as target. Each branch turns the WebView's
     * drawing cache off when the WebView is present, whether or not a colour was found.
     */
    @Override
    public final void onGenerated(Palette palette) {
        // A null palette skips the colour check and only releases the drawing cache.
        if (palette == null) {
            Object preview = ((BackgroundTaskRunnable) target).payload;
            if ((WebView) ((WidgetCallbackTask) preview).payload != null) {
                ((WebView) ((WidgetCallbackTask) preview).payload).setDrawingCacheEnabled(false);
            }
        } else {
            // The first non-zero swatch colour decides whether the capture goes on.
            Target preferredTarget = Target.LIGHT_MUTED;
            // Lookup order is the LIGHT_MUTED swatch, then the dominant one, then the LIGHT_VIBRANT
            // one. A missing swatch counts as colour 0.
            Palette.Swatch swatch = palette.getSwatchForTarget(preferredTarget);
            int color;
            if (swatch != null) {
                color = swatch.getRgb();
            } else {
                color = 0;
            }
            // Example: no LIGHT_MUTED swatch and a dominant swatch of 0xFF336699 give that colour,
            // and LIGHT_VIBRANT is never read; a swatch whose RGB is exactly 0 is treated like a
            // missing one.
            if (color == 0) {
                Palette.Swatch paletteSwatch = palette.getDominantSwatch();
                if (paletteSwatch != null) {
                    color = paletteSwatch.getRgb();
                } else {
                    color = 0;
                }
                if (color == 0) {
                    Palette.Swatch lastSwatch = palette.getSwatchForTarget(Target.LIGHT_VIBRANT);
                    if (lastSwatch != null) {
                        color = lastSwatch.getRgb();
                    } else {
                        color = 0;
                    }
                }
            }
            // The capture runs only if the fragment is ready and a preview is pending. The
            // captured flag is set last, after the tabs panel refresh.
            // The page is one still loading after the load timeout (BackgroundTaskRunnable kind
            // 5). Showing a colour, it counts as shown: toolbar, title and navigation are updated
            // and it is saved with its visual-history preview.
            if (color != 0) {
                Object preview = ((BackgroundTaskRunnable) target).payload;
                if ((WebView) ((WidgetCallbackTask) preview).payload != null) {
                    ((WebView) ((WidgetCallbackTask) preview).payload).setDrawingCacheEnabled(false);
                    // pageLoadFinished makes the update block run once per page: a later palette
                    // for the same page finds it true and only the drawing cache is released.
                    if (((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3.isReady()) {
                        if (!((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3.pageLoadFinished) {
                            ((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3.updateToolbar();
                            ((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3
                                    .updateTitle((WebView) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).payload);
                            ((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3
                                    .updateForwardButton((WebView) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).payload);
                            ((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3.searchEngineActivity.updateNavigationState();
                            ((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3.saveVisitedPage();
                            ((BrowserWebViewClient) ((WidgetCallbackTask) ((BackgroundTaskRunnable) target).payload).target).fragment3.pageLoadFinished = true;
                        }
                    }
                }
            } else {
                // No usable colour in any of the three swatches: the page is left as is apart from
                // the drawing cache.
                Object preview = ((BackgroundTaskRunnable) target).payload;
                if ((WebView) ((WidgetCallbackTask) preview).payload != null) {
                    ((WebView) ((WidgetCallbackTask) preview).payload).setDrawingCacheEnabled(false);
                }
            }
        }
    }

    /**
     * Wraps any object as target without checks; kind and object must be paired so that later
     * casts succeed.
     */
    public HelperDispatcher(Object object, int kind) {
        this.kind = kind;
        target = object;
    }

    // Reed-Solomon decoding: corrects the received words in place.
    public final void decodeErrors(int[] legalSolarTerms,
                                   int originalErrorsLength) throws ReedSolomonException {
        // trimmedTerms is used only to compute syndromes; corrections go into the original array,
        // so positions keep counting from its untrimmed end.
        int[] trimmedTerms = legalSolarTerms;
        // Target must be the GaloisField whose multiply, inverse, expTable and logTable every step
        // below uses.
        GaloisField galoisField = (GaloisField) target;
        int xlen = legalSolarTerms.length;
        // An empty received word is rejected before any work.
        if (xlen == 0) {
            throw new IllegalArgumentException();
        }
        // Leading zero coefficients are dropped so the highest-degree term is non-zero. Example:
        // {0,0,5,7} stops with firstNonZero 2 and becomes {5,7}; {0,0,0} becomes {0}.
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
        // Syndrome i is the received polynomial evaluated at field.expTable[i + g], stored highest
        // degree first. If all syndromes are zero, no error was found and the array is left untouched.
        int[] syndromes = new int[originalErrorsLength];
        // Stays 1 while every syndrome is zero; any non-zero syndrome sets it to 0 and starts the
        // correction.
        int dataMatrix = 1;
        for (int i = 0; i < originalErrorsLength; i++) {
            GaloisField field = (GaloisField) target;
            int expIndex = i + field.firstRoot;
            int point = field.expTable[expIndex];
            int evaluation;
            // Evaluation at 0 is the constant term, which is the last coefficient.
            if (point == 0) {
                evaluation = trimmedTerms[trimmedTerms.length - 1 - 0];
            } else {
                int termCount = trimmedTerms.length;
                // At 1 every power is 1, so the value is the XOR of all coefficients, addition in
                // GF(2^m) being XOR.
                if (point == 1) {
                    int xorSum = 0;
                    for (int p : trimmedTerms) {
                        GaloisField unusedField = GaloisField.GF256;
                        xorSum = xorSum ^ p;
                    }
                    evaluation = xorSum;
                } else {
                    // Horner's rule from the highest degree: value = value times point, plus the
                    // next coefficient.
                    evaluation = trimmedTerms[0];
                    for (int term = 1; term < termCount; term++) {
                        evaluation = galoisField.multiply(point, evaluation) ^
                                 trimmedTerms[term];
                    }
                }
            }
            // Reversed storage puts the syndrome for i = 0 last. Example: with
            // originalErrorsLength 4, syndrome 0 lands in slot 3 and syndrome 3 in slot 0, so the
            // array reads highest degree first.
            syndromes[(originalErrorsLength - 1) - i] = evaluation;
            if (evaluation != 0) {
                dataMatrix = 0;
            }
        }
        if (dataMatrix == 0) {
            // Extended Euclid setup: bigDecimal holds the syndrome polynomial, and the array below
            // becomes x^originalErrorsLength, a 1 followed by zeros.
            MultiTypeHolder bigDecimal = new MultiTypeHolder((GaloisField) target,
                                           syndromes);
            GaloisField bigInteger = (GaloisField) target;
            if (originalErrorsLength < 0) {
                throw new IllegalArgumentException();
            }
            // Example: originalErrorsLength 4 gives {1,0,0,0,0}, which has degree 4.
            int[] mBaseBits = new int[originalErrorsLength +
                                          1];
            mBaseBits[0] = 1;
            MultiTypeHolder multiTypeHolder = new MultiTypeHolder(bigInteger,
                                                mBaseBits);
            // The syndrome polynomial has degree below originalErrorsLength, so the swap makes it
            // the divisor in multiTypeHolder and leaves the monomial as the dividend in
            // bigDecimal.
            if (multiTypeHolder.getDegree() >=
                bigDecimal.getDegree()) {
                MultiTypeHolder bigDecimal2 = multiTypeHolder;
                multiTypeHolder = bigDecimal;
                bigDecimal = bigDecimal2;
            }
            // multiTypeHolder3 and bigInteger3 start as field.zeroPoly and field.onePoly and track
            // t_new = quotient * t + t_previous.
            GaloisField bigInteger2 = (GaloisField) target;
            MultiTypeHolder multiTypeHolder3 = bigInteger2.zeroPoly;
            MultiTypeHolder bigInteger3 = bigInteger2.onePoly;
            // Euclid stops once the newest remainder's degree falls below originalErrorsLength /
            // 2; for example, 4 syndromes stop at degree 1 or less.
            while (multiTypeHolder.getDegree() >=
                   originalErrorsLength / 2) {
                // A zero divisor cannot be divided by, so the word is reported as uncorrectable.
                if (multiTypeHolder.isZero()) {
                    throw new ReedSolomonException("r_{i-1} was zero");
                }
                // Quotient accumulator for this division step; only the inverse of the divisor's
                // leading coefficient is needed to build it.
                MultiTypeHolder bigInteger4 = ((GaloisField) target).zeroPoly;
                int coefficient = multiTypeHolder.getCoefficient(multiTypeHolder.getDegree());
                int inverse = ((GaloisField) target).inverse(coefficient);
                // Long division: each pass removes the dividend's leading term, adding multiply
                // times x^degree to the quotient and folding that monomial times the divisor into
                // the dividend.
                while (bigDecimal.getDegree() >=
                       multiTypeHolder.getDegree() && !bigDecimal.isZero()) {
                    // Example: dividend degree 4 and divisor degree 3 give degree 1, with multiply
                    // equal to the dividend's leading coefficient over the divisor's.
                    int degree = bigDecimal.getDegree() - multiTypeHolder.getDegree();
                    int multiply = ((GaloisField) target).multiply(bigDecimal.getCoefficient(bigDecimal.getDegree()),
                                                       inverse);
                    GaloisField monomialField = (GaloisField) target;
                    if (degree < 0) {
                        throw new IllegalArgumentException();
                    }
                    MultiTypeHolder addPolynomial;
                    if (multiply == 0) {
                        addPolynomial = monomialField.zeroPoly;
                    } else {
                        // An array of length degree+1 with only its first slot set is multiply
                        // times x^degree, highest degree first.
                        int[] coefficients = new int[degree +
                                                         1];
                        coefficients[0] = multiply;
                        addPolynomial = new MultiTypeHolder(monomialField,
                                                   coefficients);
                    }
                    bigInteger4 = bigInteger4.addPolynomial(addPolynomial);
                    if (degree < 0) {
                        throw new IllegalArgumentException();
                    }
                    MultiTypeHolder addPolynomial2;
                    if (multiply == 0) {
                        addPolynomial2 = ((GaloisField) multiTypeHolder.first).zeroPoly;
                    } else {
                        // Multiplying the divisor by multiply times x^degree scales each
                        // coefficient and leaves degree zeros at the low end.
                        int size = ((int[]) multiTypeHolder.second).length;
                        int[] coefficients2 = new int[degree
                                                          + size];
                        for (int index = 0; index < size; index++) {
                            coefficients2[index] =
                            ((GaloisField) multiTypeHolder.first).multiply(((int[]) multiTypeHolder.second)[index], multiply);
                        }
                        addPolynomial2 =
                                new MultiTypeHolder((GaloisField) multiTypeHolder.first,
                                           coefficients2);
                    }
                    // In characteristic 2 subtraction equals addition, so adding the scaled
                    // divisor removes the dividend's leading term.
                    bigDecimal = bigDecimal.addPolynomial(addPolynomial2);
                }
                // Both polynomials must share one field before they are multiplied.
                if (!((GaloisField) bigInteger4.first).equals((GaloisField) bigInteger3.first)) {
                    throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                }
                MultiTypeHolder product;
                // Schoolbook product: coefficient pair (row, column) adds into slot row+column by
                // XOR, and a zero factor short-cuts to the zero polynomial. Example: lengths 2 and
                // 3 give length 4.
                if (!bigInteger4.isZero() && !bigInteger3.isZero()) {
                    int[] coefficients3 = (int[]) bigInteger4.second;
                    int length = coefficients3.length;
                    int[] coefficients4 = (int[]) bigInteger3.second;
                    int otherLength = coefficients4.length;
                    int[] target2 = new int[length + otherLength - 1];
                    for (int row = 0; row < length; row++) {
                        int coefficient2 = coefficients3[row];
                        for (int column = 0; column < otherLength; column++) {
                            target2[row + column] ^= ((GaloisField) bigInteger4.first).multiply(coefficient2, coefficients4[column]);
                        }
                    }
                    product = new MultiTypeHolder((GaloisField) bigInteger4.first, target2);
                } else {
                    product = ((GaloisField) bigInteger4.first).zeroPoly;
                }
                MultiTypeHolder addPolynomial3 = product.addPolynomial(multiTypeHolder3);
                // The remainder must end below the divisor's degree, or the division loop did not
                // reduce it.
                if (bigDecimal.getDegree() >= multiTypeHolder.getDegree()) {
                    throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
                }
                // Rotate: the t values shift one step, the remainder becomes the next divisor, and
                // the old divisor becomes the next dividend.
                MultiTypeHolder bigInteger5 = bigInteger3;
                bigInteger3 = addPolynomial3;
                multiTypeHolder3 = bigInteger5;
                MultiTypeHolder bigDecimal3 = multiTypeHolder;
                multiTypeHolder = bigDecimal;
                bigDecimal = bigDecimal3;
            }
            // Coefficient 0, called sigmaTilde(0) in the error, must be non-zero so its inverse
            // can normalise the locator; the same inverse scales the final remainder used as the
            // evaluator.
            int coefficient3 = bigInteger3.getCoefficient(0);
            if (coefficient3 == 0) {
                throw new ReedSolomonException("sigmaTilde(0) was zero");
            }
            int inverse2 = ((GaloisField) target).inverse(coefficient3);
            MultiTypeHolder multiplyScalar = bigInteger3.multiplyScalar(inverse2);
            MultiTypeHolder multiplyScalar2 = multiTypeHolder.multiplyScalar(inverse2);
            int degree2 = multiplyScalar.getDegree();
            int[] coefficients5;
            // A degree-1 locator has its single error location taken directly from its coefficient
            // 1, which skips the search.
            if (degree2 == 1) {
                coefficients5 = new int[]{ multiplyScalar.getCoefficient(1) };
            } else {
                coefficients5 =
                        new int[degree2];
                int coefficient4 = 0;
                int candidate = 1;
                // Chien search: candidates 1 up to field.size - 1 are tested, and the inverse of
                // every root is kept. Finding fewer roots than the degree means the word cannot be
                // corrected.
                while (candidate < ((GaloisField) target).size && coefficient4 <
                                                                  degree2) {
                    if (multiplyScalar.evaluateAt(candidate) == 0) {
                        coefficients5[coefficient4] = ((GaloisField) target).inverse(
                                candidate);
                        coefficient4++;
                    }
                    candidate++;
                }
                if (coefficient4 != degree2) {
                    throw new ReedSolomonException(
                            "Error locator degree does not match number of roots");
                }
            }
            // Forney step: for each location X, magnitude = evaluator(X^-1) divided by the
            // product, over the other locations, of (1 + X_other times X^-1).
            int length2 = coefficients5.length;
            int[] magnitudes = new int[length2];
            for (int index = 0; index < length2; index++) {
                int inverse3 = ((GaloisField) target).inverse(coefficients5[index]);
                int denominator = 1;
                for (int other = 0; other < length2; other++) {
                    if (index != other) {
                        int multiply2 = ((GaloisField) target).multiply(coefficients5[other],
                                                            inverse3);
                        // Flipping the low bit is XOR with 1, which adds 1 in the field. Example:
                        // 6 becomes 7 and 7 becomes 6.
                        int term = (multiply2 & 1) == 0 ?
                                          multiply2 | 1 : multiply2 & ~1;
                        denominator = ((GaloisField) target).multiply(denominator,
                                                          term);
                    }
                }
                magnitudes[index] = ((GaloisField) target).multiply(multiplyScalar2.evaluateAt(inverse3),
                                                        ((GaloisField) target).inverse(denominator));
                GaloisField field = (GaloisField) target;
                // A field whose firstRoot is non-zero needs the extra X^-1 factor; with firstRoot
                // 0 the magnitude stays as computed.
                if (field.firstRoot != 0) {
                    magnitudes[index] = field.multiply(magnitudes[index],
                                                inverse3);
                }
            }
            // Position counts back from the end of the untrimmed array. Example: length 10 and
            // field.logTable[location] = 3 correct index 6. A larger value than lastIndex gives a
            // negative index and is rejected.
            for (int index = 0; index < coefficients5.length; index++) {
                int lastIndex = legalSolarTerms.length - 1;
                GaloisField field = (GaloisField) target;
                int location = coefficients5[index];
                // Location 0 has no logarithm and is rejected before the table lookup.
                if (location == 0) {
                    throw new IllegalArgumentException();
                }
                int bitMatrixWidth = lastIndex - field.logTable[location];
                if (bitMatrixWidth < 0) {
                    throw new ReedSolomonException("Bad error location");
                }
                // XOR applies the correction, cancelling an error whose value equals the
                // magnitude.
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

    public final Location getLocation() {
        // Works only on a kind 22 instance, whose target is a LocationSource.
        return ((LocationSource) target).getLocation();
    }

    /**
     * Both switch branches call forwardResult and return null, so the continuation task's own
     * result is null.
     */
    @Override
    public final Object then(Task task) {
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
     * Passes the task's result on when it succeeded, and otherwise its exception.
     */
    public final Void forwardResult(Task task) {
        // Kind 14 ignores the task entirely; any other kind needs a TaskCompletionSource target.
        // The try variants do nothing once that source has completed, so a repeated call does not
        // throw.
        switch (this.kind) {
            case 14:
                return null;
            default:
                if (task.isSuccessful()) {
                    ((TaskCompletionSource) target).trySetResult(task.getResult());
                } else {
                    ((TaskCompletionSource) target).trySetException(task.getException());
                }
                return null;
        }
    }

    /**
     * Reads two bytes big-endian: bytes 0x12 then 0x34 give 0x1234. The masks keep each byte in
     * its own eight bits; a -1 from end of stream is not checked, so two such reads give 0xFFFF.
     */
    public final int readUnsignedShort() throws IOException {
        int high = (((InputStream) target).read() << 8) &
                 0x0000FF00;
        int low = ((InputStream) target).read() & 0x000000FF;
        return high | low;
    }

    /**
     * Returns a new, empty, insertion-ordered set on each call; kind and target are not used.
     */
    public final Object n() {
        return new LinkedHashSet();
    }

    public final boolean isLocalFileUrl(String url) {
        return !StringUtils.isEmpty(url) &&
               url.startsWith("file://" + (String) target);
    }

    // Saved pages live under the storage root: they count as the browser's own pages, stay out of
    // history and open from disk.
    public final boolean isInternalPage(String url) {
        // The three wrappers share isAllowedUrl, so changing it changes the internal-page, history
        // and saved-page checks together.
        return isAllowedUrl(url);
    }

    public final boolean isHistoryExcluded(String url) {
        return isAllowedUrl(url);
    }

    public final boolean isSavedPage(String url) {
        return isAllowedUrl(url);
    }

    // Reads single bytes when skip() makes no progress, stopping at end of stream.
    public final long skipBytes(long n) throws IOException {
        // Example: n = 10 with skip returning 4, then 0 twice while read returns a byte and then
        // -1, leaves toSkip at 5 and returns 5.
        long toSkip = n;
        // Negative requests skip nothing; a request of zero bypasses the loop and also returns 0.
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
    public final void refreshNavigationIfStale(Context context) {
        // Navigation needs the pref_nav_allow preference, which counts as false when unset.
        // getFixTime is compared with elapsedRealtime, so it must use that clock; a fix 60001 ms
        // old triggers updates while one 60000 ms old does not.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_nav_allow", false)
                && SystemClock.elapsedRealtime() - ((LocationSource) target).getFixTime() > 60000L) {
            ((LocationSource) target).startLocationUpdates(context);
        }
    }

    /**
     * Any kind except 22 stores the storage root path; kind 22 picks the fused source when Google
     * Play services reports SUCCESS (0), and the system source otherwise.
     */
    public HelperDispatcher(Context context, int kind) {
        this.kind = kind;
        if (kind != 22) {
            target = "";
            target = StoragePaths.getRootPath(context);
            return;
        }
        if ((GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
             0)) {
            // The location sources are process-wide singletons held in their own static fields, so
            // every kind 22 instance shares the same one.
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

}
