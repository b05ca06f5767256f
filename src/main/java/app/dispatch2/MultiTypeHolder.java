/*
 * Bundles several unrelated helpers that share two untyped slots, first and second, whose contents
 * are set by whichever constructor ran and recorded in type. Depending on that setup an instance
 * acts as a window-insets listener for a ViewPager, a location-settings success callback, a bitmap
 * size-key helper, a polynomial over a GaloisField, a Messenger sender, a colour/position pair, or
 * a synchronized two-level flag map. Every method casts the slots to what its own constructor
 * stored, so calling it on an instance built for another purpose fails at the cast. Polynomial
 * operations build new instances, except for shortcuts that return an existing operand.
 */
package app.dispatch2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import app.location.FusedLocationSource;

import com.bumptech.glide.util.Util;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import codec.galois.GaloisField;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holder of two values whose meaning depends on {@link #type}.
 */
public final class MultiTypeHolder implements OnApplyWindowInsetsListener, OnSuccessListener {
    public static MultiTypeHolder sharedInstance;
    public Object first;
    public Object second;
    public final int type;

    /**
     * Note the argument order: second is passed before first.
     */
    public MultiTypeHolder(int type, Object second, Object first) {
        this.type = type;
        this.second = second;
        this.first = first;
    }

    /**
     * Builds keys such as "[100x50], ARGB_8888" for width 100, height 50 and that config, so equal
     * dimensions and config always give equal strings.
     */
    public static String describeSize(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    // Collects the smallest insets consumed by the pager's children.
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The pager itself handles the insets first; if it consumes them, the children are never
        // asked.
        WindowInsetsCompat onApplyWindowInsets = ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
        if (onApplyWindowInsets.isConsumed()) {
            return onApplyWindowInsets;
        }
        // The Rect from the ViewPager constructor is reused on every call and starts at the full
        // insets, so the minimum below can only shrink it.
        Rect rect = (Rect) first;
        rect.left = onApplyWindowInsets.getSystemWindowInsetLeft();
        rect.top = onApplyWindowInsets.getSystemWindowInsetTop();
        rect.right = onApplyWindowInsets.getSystemWindowInsetRight();
        rect.bottom = onApplyWindowInsets.getSystemWindowInsetBottom();
        int childCount = ((ViewPager) second).getChildCount();
        for (int index = 0; index < childCount; index++) {
            // Each child receives the same undiminished insets, not what the previous child left.
            // With a top inset of 48 and children returning 0 and 48, the reported top becomes 0.
            WindowInsetsCompat dispatchApplyWindowInsets = ViewCompat.dispatchApplyWindowInsets(((ViewPager) second).getChildAt(index), onApplyWindowInsets);
            rect.left = Math.min(dispatchApplyWindowInsets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(dispatchApplyWindowInsets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(dispatchApplyWindowInsets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(dispatchApplyWindowInsets.getSystemWindowInsetBottom(), rect.bottom);
        }
        return onApplyWindowInsets.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    public final String getKey(int width, int height, Bitmap.Config config) {
        return describeSize(width, height, config);
    }

    public final int getAllocationSize(Bitmap bitmap) {
        // Uses Glide's Util to get the bitmap's byte size.
        return Util.getBitmapByteSize(bitmap);
    }

    public final String getBitmapKey(Bitmap bitmap) {
        return describeSize(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @Override
    public final void onSuccess(Object result) {
        LocationSettingsResponse response = (LocationSettingsResponse) result;
        // A result of 0 is PackageManager.PERMISSION_GRANTED; without fine-location permission the
        // success result is ignored and no updates are requested.
        if (ContextCompat.checkSelfPermission((Context) first, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            FusedLocationSource fusedLocationSource = (FusedLocationSource) second;
            // Updates are delivered on the calling thread's Looper.
            fusedLocationSource.fusedClient.requestLocationUpdates(fusedLocationSource.locationRequest, fusedLocationSource.callback, Looper.myLooper());
        }
    }

    // Addition over GF(2^n): coefficients are XORed, aligned at the lowest degree.
    public final MultiTypeHolder addPolynomial(MultiTypeHolder other) {
        if (!((GaloisField) first).equals((GaloisField) other.first)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (isZero()) {
            return other;
        } else {
            if (other.isZero()) {
                return this;
            }
            // Coefficients are stored highest degree first, so aligning at the array ends lines up
            // equal degrees.
            int[] larger = (int[]) this.second;
            int[] smaller = (int[]) other.second;
            // On equal lengths the arrays swap; the result is the same either way.
            if (larger.length <= smaller.length) {
                int[] swap = larger;
                larger = smaller;
                smaller = swap;
            }
            int[] sum = new int[larger.length];
            int lengthDiff = larger.length - smaller.length;
            // Terms above the shorter polynomial's degree are copied unchanged. Example: {1,2,3}
            // plus {4,5} gives lengthDiff 1 and sum {1, 2^4, 3^5} = {1,6,6}.
            System.arraycopy(larger, 0, sum, 0, lengthDiff);
            for (int index = lengthDiff; index < larger.length; index++) {
                sum[index] = smaller[index - lengthDiff] ^ larger[index];
            }
            // The constructor strips any leading zeros the XOR produced, for example when two
            // equal-degree leading terms cancel.
            return new MultiTypeHolder((GaloisField) first, sum);
        }
    }

    // Evaluates the polynomial at x using Horner's scheme.
    public final int evaluateAt(int x) {
        if (x == 0) {
            // At x = 0 only the constant term survives.
            return getCoefficient(0);
        }
        int length = ((int[]) second).length;
        int index = 1;
        if (x == 1) {
            // At x = 1 every power of x is 1, so the value is the XOR of all coefficients.
            int count = ((int[]) second).length;
            int result = 0;
            for (int i = 0; i < count; i++) {
                result ^= ((int[]) second)[i];
                GaloisField galoisField = GaloisField.GF256;
            }
            return result;
        }
        // Horner starts from the highest-degree coefficient and folds in each lower one: result =
        // result·x + next, with field multiplication and XOR as addition.
        int result = ((int[]) second)[0];
        while (index < length) {
            result = ((GaloisField) first).multiply(x, result) ^ ((int[]) second)[index];
            index++;
        }
        return result;
    }

    public final int getCoefficient(int degree) {
        // Index 0 holds the highest degree, so for {3,0,5} degree 0 reads 5 and degree 2 reads 3.
        return ((int[]) second)[((int[]) second).length - 1 - degree];
    }

    public final Object newInstance2() {
        try {
            // A null argument array means the constructor is called with no arguments.
            return ((Constructor) first).newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + ((Constructor) first) + " with no args", e);
        } catch (InvocationTargetException e) {
            // The exception thrown by the constructor itself is unwrapped and attached as the
            // cause.
            throw new RuntimeException("Failed to invoke " + ((Constructor) first) + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public final int getDegree() {
        return ((int[]) second).length - 1;
    }

    public final boolean isZero() {
        // This relies on the constructor's trimming: index 0 can be zero only for the
        // single-element zero polynomial.
        return ((int[]) second)[0] == 0;
    }

    @Override
    public final String toString() {
        switch (this.type) {
            case 17:
                // Output looks like "a^3x^2 + x + a": nonzero coefficients are written as powers
                // of a from the field's log table, and a coefficient of 1 is omitted except on the
                // constant term.
                StringBuilder sb = new StringBuilder(getDegree() * 8);
                for (int degree = getDegree(); degree >= 0; degree--) {
                    int coefficient = getCoefficient(degree);
                    if (coefficient != 0) {
                        if (coefficient < 0) {
                            sb.append(" - ");
                            coefficient = -coefficient;
                        } else if (sb.length() > 0) {
                            sb.append(" + ");
                        }
                        if (degree == 0 || coefficient != 1) {
                            GaloisField galoisField = (GaloisField) first;
                            if (coefficient == 0) {
                                throw new IllegalArgumentException();
                            }
                            // Only reached for nonzero coefficients, since zero has no logarithm.
                            int exponent = galoisField.logTable[coefficient];
                            if (exponent == 0) {
                                sb.append('1');
                            } else if (exponent == 1) {
                                sb.append('a');
                            } else {
                                sb.append("a^");
                                sb.append(exponent);
                            }
                        }
                        if (degree != 0) {
                            if (degree == 1) {
                                sb.append('x');
                            } else {
                                sb.append("x^");
                                sb.append(degree);
                            }
                        }
                    }
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public final MultiTypeHolder multiplyScalar(int scalar) {
        if (scalar == 0) {
            // Zero collapses to the field's shared zero polynomial, and one returns this same
            // instance, so callers must not modify the returned coefficients.
            return ((GaloisField) first).zeroPoly;
        }
        if (scalar == 1) {
            return this;
        }
        int length = ((int[]) second).length;
        int[] product = new int[length];
        for (int index = 0; index < length; index++) {
            product[index] = ((GaloisField) first).multiply(((int[]) second)[index], scalar);
        }
        return new MultiTypeHolder((GaloisField) first, product);
    }

    public final void sendMessage(int what, Bundle data, Messenger replyTo) throws RemoteException {
        Message obtain = Message.obtain();
        obtain.what = what;
        // arg1 is always 1; data and replyTo come from the caller, and the Messenger was built
        // from the binder in the IBinder constructor.
        obtain.arg1 = 1;
        obtain.setData(data);
        obtain.replyTo = replyTo;
        ((Messenger) first).send(obtain);
    }

    public final boolean addIfAbsent(String name, String group) {
        Object put;
        synchronized (this) {
            // second maps each group to its own map of name to Boolean, created on first use.
            Map flags = (Map) ((Map) second).get(group);
            if (flags == null) {
                flags = new ArrayMap();
                ((Map) second).put(group, flags);
            }
            // Any earlier value for the name is overwritten with false; the result is true only
            // when the name had no entry before.
            put = flags.put(name, Boolean.FALSE);
        }
        return put == null;
    }

    public final synchronized void removeEntry(String name, String group) {
        Map flags = (Map) ((Map) second).get(group);
        if (flags != null) {
            // A group whose last name is removed is dropped entirely, so hasKey reports only
            // groups with at least one name.
            if ((flags.remove(name) != null) && flags.isEmpty()) {
                ((Map) second).remove(group);
            }
        }
    }

    public final synchronized boolean hasKey(String group) {
        return ((Map) second).containsKey(group);
    }

    public final synchronized boolean getFlag(String name, String group) {
        Map flags;
        flags = (Map) ((Map) second).get(group);
        // An unknown group or name reads as false.
        return flags != null ? ((Boolean) flags.get(name)) == null ? false : ((Boolean) flags.get(name)).booleanValue() : false;
    }

    public MultiTypeHolder(ViewPager viewPager) {
        this.type = 3;
        this.second = viewPager;
        // The Rect is the scratch buffer that onApplyWindowInsets fills and returns through.
        this.first = new Rect();
    }

    public MultiTypeHolder(IBinder binder, Bundle bundle) {
        this.type = 1;
        this.first = new Messenger(binder);
        this.second = bundle;
    }

    public MultiTypeHolder(int startColor, int endColor) {
        this.type = 2;
        this.first = new int[]{startColor, endColor};
        // Positions spread the colours evenly from 0 to 1, and the three-colour form below adds a
        // centre stop at 0.5.
        this.second = new float[]{0.0f, 1.0f};
    }

    public MultiTypeHolder(int startColor, int centerColor, int endColor) {
        this.type = 2;
        this.first = new int[]{startColor, centerColor, endColor};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }

    public MultiTypeHolder(ArrayList colors, ArrayList positions) {
        this.type = 2;
        // The size comes from colors, so positions needs at least that many entries.
        int size = colors.size();
        this.first = new int[size];
        this.second = new float[size];
        for (int index = 0; index < size; index++) {
            ((int[]) this.first)[index] = ((Integer) colors.get(index)).intValue();
            ((float[]) this.second)[index] = ((Float) positions.get(index)).floatValue();
        }
    }

    // Leading zero coefficients are stripped; an all-zero input becomes {0}.
    public MultiTypeHolder(GaloisField galoisField, int[] coefficients) {
        this.type = 17;
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.first = galoisField;
        int length = coefficients.length;
        // Example: {0,0,7,1} becomes {7,1}, while {0} or {5,0} is kept as given.
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.second = new int[]{0};
                return;
            }
            int[] trimmed = new int[(length - firstNonZero)];
            this.second = trimmed;
            System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
            return;
        }
        this.second = coefficients;
    }

    public MultiTypeHolder(Context context, int type) {
        this.type = type;
        // Every type keeps the context with an empty flag map.
        this.second = new ArrayMap();
        this.first = context;
    }

    public MultiTypeHolder(int type) {
        this.type = type;
        // Type 8 gets a HashMap in second, and type 11 gets a ConcurrentHashMap with concurrency
        // level 10 plus a ReferenceQueue; type 7 and any other value leave both slots null.
        if (type != 7) {
            if (type != 8) {
                if (type == 11) {
                    this.first = new ConcurrentHashMap(16, 0.75f, 10);
                    this.second = new ReferenceQueue();
                }
            } else {
                this.second = new HashMap();
            }
        }
    }
}
