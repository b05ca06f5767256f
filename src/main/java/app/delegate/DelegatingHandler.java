package app.delegate;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.g1_2;
import androidx.core.widget.NestedScrollView;

import app.data.u0_2;

import com.google.android.gms.internal.measurement.w1_2;
import com.google.firebase.perf.internal.RemoteConfigManager;

import app.tasks.a3_2;
import app.tasks.d3_2;
import app.tasks.i2_2;
import app.tasks.i3_2;
import app.tasks.j3_2;
import app.tasks.u4_2;

import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.WebProfileManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Forwards each interface callback to one delegate; every method casts it to a different type, so
 * a method works only when the delegate has that type and otherwise throws ClassCastException.
 */
public final class DelegatingHandler implements g1_2, androidx.core.widget.f_2, h4.b_2, l5.a_2, l5.f_2, k8.l_2 {
    public static DelegatingHandler instance;
    public final Object delegate;

    public DelegatingHandler(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * True only when the measurement receiver is declared for this package and enabled; no package
     * manager or an undeclared receiver gives false.
     */
    public static boolean isMeasurementReceiverEnabled(Context context) {
        u0_2.m(context);
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) return false;
            ActivityInfo receiverInfo = packageManager.getReceiverInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0);
            if (receiverInfo != null && receiverInfo.enabled) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
        return false;
    }

    @Override
    public final void a(int i) {
        ((g4.f_2) this.delegate).a(i);
    }

    @Override
    public final void b() {
        ((g4.f_2) this.delegate).b();
    }

    /**
     * Unmasks the matrix, reads codewords in zigzag order, splits them into error-correction
     * blocks, corrects each block and parses the data segments; any failure is rethrown as is
     * through sneakyThrow, checked or not.
     */
    public final w.t_2 decode(WebProfileManager parser) {
        try {
            u8.g_2 version = parser.readVersion();
            u8.c_2 ecLevel = parser.readFormatInformation().a;
            u8.d_2 formatInfo = parser.readFormatInformation();
            u8.g_2 parsedVersion = parser.readVersion();
            byte maskIndex = formatInfo.b;
            // Eight mask patterns exist, so the index must be 0 to 7 before indexing the table.
            if (maskIndex < 0 || maskIndex > 7) {
                throw new IllegalArgumentException();
            }
            u8.b_2 mask = u8.b_2.a[maskIndex];
            r8.a_2 bits = (r8.a_2) parser.bitMatrix;
            int dimension = bits.b;
            // The mask is applied to bits before any module is read below.
            mask.a(bits, dimension);
            // Side length grows by 4 per version: version 1 gives 21, version 7 gives 45.
            int size = parsedVersion.a * 4 + 17;
            r8.a_2 functionPattern = new r8.a_2(size, size);
            int offset = 0;
            // Marks modules that carry no data, starting with the three finder corners plus their
            // separators and format areas.
            functionPattern.d(0, 0, 9, 9);
            int edge = size - 8;
            functionPattern.d(edge, 0, 8, 9);
            functionPattern.d(0, edge, 9, 8);
            // A 5x5 alignment block sits at every pair of centers except the three pairs that
            // would overlap finder corners.
            int[] centers = parsedVersion.b;
            int length = centers.length;
            for (int x = 0; x < length; x++) {
                int top = centers[x] - 2;
                for (int y = 0; y < length; y++) {
                    if ((x != 0 || (y != 0 && y != length - 1)) && (x != length - 1 || y != 0)) {
                        functionPattern.d(centers[y] - 2, top, 5, 5);
                    }
                }
            }
            // Timing lines run along index 6 between the finder areas; for size 21 each is 4
            // modules long.
            int timingLength = size - 17;
            functionPattern.d(6, 9, 1, timingLength);
            functionPattern.d(9, 6, timingLength, 1);
            // Versions above 6 reserve two 3x6 and 6x3 version areas 11 modules from the far edge,
            // at 34 for size 45.
            if (parsedVersion.a > 6) {
                size -= 11;
                functionPattern.d(size, 0, 3, 6);
                functionPattern.d(0, size, 6, 3);
            }
            int totalCodewords = parsedVersion.d;
            byte[] codewords = new byte[totalCodewords];
            int column;
            int lastIndex = column = dimension - 1;
            int resultOffset = 0;
            int readingUp = 1;
            int bitsRead = 0;
            int currentByte = 0;
            // Reads the data area in two-column strips, alternating direction.
            while (column > 0) {
                // Column 6 is the vertical timing line, so the strip moves one column left to
                // avoid splitting it.
                if (column == 6) {
                    column--;
                }
                int step = 0;
                while (step < dimension) {
                    int row = readingUp != 0 ? lastIndex - step : step;
                    // Each row reads the right column and then the left one; offset is reset after
                    // every row and every strip.
                    for (; offset < 2; offset++) {
                        int cellX = column - offset;
                        if (!functionPattern.b(cellX, row)) {
                            bitsRead++;
                            currentByte <<= 1;
                            if (bits.b(cellX, row)) {
                                currentByte |= 1;
                            }
                            // Bits are packed most significant first, and every 8 data modules
                            // complete one codeword.
                            if (bitsRead == 8) {
                                codewords[resultOffset] = (byte) currentByte;
                                resultOffset++;
                                bitsRead = 0;
                                currentByte = 0;
                            }
                        }
                    }
                    step++;
                    offset = 0;
                }
                readingUp ^= 1;
                column -= 2;
                offset = 0;
            }
            // Reading must produce exactly the version's codeword count, or the matrix is a format
            // error.
            if (resultOffset != totalCodewords) {
                throw o8.c_2.a();
            }
            if (totalCodewords != version.d) {
                throw new IllegalArgumentException();
            }
            int ordinal = ecLevel.ordinal();
            androidx.appcompat.app.j_2 ecBlocks = version.c[ordinal];
            p0.k_2[] blockGroups = (p0.k_2[]) ecBlocks.b;
            // Block count is the sum over groups; groups of 2 and 2 blocks give 4.
            int blockCount = 0;
            for (p0.k_2 group : blockGroups) {
                blockCount += group.a;
            }
            b7.g_2[] blocks = new b7.g_2[blockCount];
            int blockIndex = 0;
            for (p0.k_2 group : blockGroups) {
                int n = 0;
                while (n < group.a) {
                    int dataCount = group.b;
                    int blockLength = ecBlocks.a + dataCount;
                    // Each block holds its data codewords followed by ecBlocks.a error-correction
                    // codewords.
                    blocks[blockIndex] = new b7.g_2(dataCount, new byte[blockLength]);
                    n++;
                    blockIndex++;
                }
            }
            // Later blocks may be one codeword longer; longerStart is the first of them, or
            // blockCount when all lengths match.
            int shorterLength = blocks[0].b.length;
            int longer;
            // Finds the last block that is as long as the first one.
            for (longer = blockCount - 1; longer >= 0 && blocks[longer].b.length != shorterLength; longer--) {}
            int longerStart = longer + 1;
            // Codewords are interleaved: position i of every block in turn, for as many data
            // positions as all blocks share.
            int position = shorterLength - ecBlocks.a;
            int rawOffset = 0;
            for (int i = 0; i < position; i++) {
                int j = 0;
                while (j < blockIndex) {
                    blocks[j].b[i] = codewords[rawOffset];
                    j++;
                    rawOffset++;
                }
            }
            // Only the longer blocks take one extra data codeword, in block order.
            int longBlock = longerStart;
            while (longBlock < blockIndex) {
                blocks[longBlock].b[position] = codewords[rawOffset];
                longBlock++;
                rawOffset++;
            }
            boolean fnc1InEffect = false;
            int fullLength = blocks[0].b.length;
            // Error-correction codewords follow; in the longer blocks they sit one slot later
            // because their data is one codeword longer.
            for (; position < fullLength; position++) {
                int j = 0;
                while (j < blockIndex) {
                    int target = j < longerStart ? position : position + 1;
                    blocks[j].b[target] = codewords[rawOffset];
                    j++;
                    rawOffset++;
                }
            }
            int resultLength = 0;
            for (int i = 0; i < blockCount; i++) {
                resultLength += blocks[i].a;
            }
            byte[] resultBytes = new byte[resultLength];
            int resultIndex = 0;
            for (int i = 0; i < blockCount; i++) {
                b7.g_2 block = blocks[i];
                byte[] blockBytes = block.b;
                int blockLength = blockBytes.length;
                // Correction works on unsigned values 0 to 255, hence the 0xff mask.
                int[] ints = new int[blockLength];
                for (int k = 0; k < blockLength; k++) {
                    ints[k] = blockBytes[k] & 0xff;
                }
                int totalLength = blockBytes.length;
                int dataCount = block.a;
                int ecCount = totalLength - dataCount;
                int copied;
                try {
                    ((HelperDispatcher) this.delegate).correctErrors(ints, ecCount);
                    copied = 0;
                } catch (s8.b_2 unused) {
                    o8.b_2 checksumInstance = o8.b_2.c;
                    throw o8.f_2.a ? new o8.b_2() : o8.b_2.c;
                }
                // Only the corrected data part goes back into the block; its error-correction part
                // is dropped.
                for (; copied < dataCount; copied++) {
                    blockBytes[copied] = (byte) ints[copied];
                }
                int k = 0;
                while (k < dataCount) {
                    resultBytes[resultIndex] = blockBytes[k];
                    k++;
                    resultIndex++;
                }
            }
            r8.b_2 source = new r8.b_2(resultBytes);
            StringBuilder sb = new StringBuilder(50);
            ArrayList byteSegments = new ArrayList<>(1);
            int parity = -1;
            int sequenceNumber = -1;
            r8.c_2 charset = null;
            try {
                u8.e_2 mode;
                u8.e_2 terminator;
                // Segments repeat as a 4-bit mode plus payload until a terminator; fewer than 4
                // bits left also counts as the terminator.
                do {
                    if (source.a() < 4) {
                        mode = u8.e_2.TERMINATOR;
                    } else {
                        mode = u8.e_2.forBits(source.b(4));
                    }
                    terminator = u8.e_2.TERMINATOR;
                    if (mode != terminator) {
                        // FNC1 modes carry no payload and only set fnc1InEffect for later
                        // alphanumeric segments.
                        if (mode != u8.e_2.FNC1_FIRST_POSITION && mode != u8.e_2.FNC1_SECOND_POSITION) {
                            if (mode == u8.e_2.STRUCTURED_APPEND) {
                                // Structured append needs 16 bits: 8 for the sequence number, then
                                // 8 for parity.
                                if (source.a() < 16) {
                                    throw o8.c_2.a();
                                }
                                sequenceNumber = source.b(8);
                                parity = source.b(8);
                            } else if (mode == u8.e_2.ECI) {
                                // The ECI value takes 1, 2 or 3 bytes by its leading bits (0, 10,
                                // 110), giving 7, 14 or 21 bits; bytes 0x81 0x00 give 256, and any
                                // other prefix is a format error.
                                int firstByte = source.b(8);
                                int value;
                                if ((firstByte & 0x80) == 0) {
                                    value = firstByte & 0x7f;
                                } else if ((firstByte & 0xc0) == 128) {
                                    value = (firstByte & 0x3f) << 8 | source.b(8);
                                } else {
                                    if ((firstByte & 0xe0) != 192) {
                                        throw o8.c_2.a();
                                    }
                                    value = (firstByte & 0x1f) << 16 | source.b(16);
                                }
                                // The charset stays in force for all later byte segments until
                                // another ECI replaces it; an unknown value is an error.
                                charset = r8.c_2.getCharacterSetECIByValue(value);
                                if (charset == null) {
                                    throw o8.c_2.a();
                                }
                            } else if (mode == u8.e_2.HANZI) {
                                int subset = source.b(4);
                                int count = source.b(mode.getCharacterCountBits(version));
                                // Only subset 1 is decoded; for other subsets just the count is
                                // read.
                                if (subset == 1) {
                                    okio.w_2.l(source, sb, count);
                                }
                            } else {
                                int count = source.b(mode.getCharacterCountBits(version));
                                if (mode == u8.e_2.NUMERIC) {
                                    okio.w_2.n(source, sb, count);
                                } else if (mode == u8.e_2.ALPHANUMERIC) {
                                    okio.w_2.j(source, sb, count, fnc1InEffect);
                                } else if (mode == u8.e_2.BYTE) {
                                    okio.w_2.k(source, sb, count, charset, byteSegments);
                                } else {
                                    // Any mode not handled above is a format error.
                                    if (mode != u8.e_2.KANJI) {
                                        throw o8.c_2.a();
                                    }
                                    okio.w_2.m(source, sb, count);
                                }
                            }
                        } else {
                            fnc1InEffect = true;
                        }
                    }
                } while (mode != terminator);
            } catch (IllegalArgumentException unused2) {
                // An IllegalArgumentException from segment parsing is reported as a format error.
                throw o8.c_2.a();
            }
            w.t_2 result;
            // byteSegments becomes null when none were collected; sequenceNumber and parity stay
            // -1 without structured append.
            result = new w.t_2(resultBytes, sb.toString(), byteSegments.isEmpty() ? null : byteSegments, ecLevel.toString(), sequenceNumber, parity);
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void handleUncaughtException(v1.l_2 settings, Thread thread, Throwable th) {
        a7.l_2 controller = (a7.l_2) this.delegate;
        // Holding the controller's monitor makes concurrent crashes run one at a time; an
        // exception from the wait is logged, not propagated.
        synchronized (controller) {
            Objects.toString(th);
            thread.getName();
            Log.isLoggable("FirebaseCrashlytics", 3);
            Date date = new Date();
            l5.q_2 task = controller.e.b(new a7.i_2(controller, date, th, thread, settings));
            try {
                a7.a0_2.a(task);
            } catch (Exception e) {
                Log.e("MARLOW", "ERROR", e);
            }
        }
    }

    /**
     * Maps column 0 to column 1 for each row, the last duplicate key winning; a null cursor or no
     * rows give an empty map, and the cursor is always closed.
     */
    public final Object queryValues() {
        w1_2 provider = (w1_2) this.delegate;
        Cursor query = provider.a.query(provider.b, w1_2.h, null, null, null);
        if (query == null) {
            return Collections.emptyMap();
        }
        try {
            int count = query.getCount();
            if (count == 0) {
                return Collections.emptyMap();
            }
            // Up to 256 rows use t.b_2; more use a HashMap sized to count with load factor 1, so
            // it never resizes.
            Map map = count <= 256 ? new t.b_2(count) : new HashMap<>(count, 1.0f);
            while (query.moveToNext()) {
                map.put(query.getString(0), query.getString(1));
            }
            return map;
        } finally {
            query.close();
        }
    }

    @Override
    public final void p(MenuNode menu, MenuItem menuItem) {
        ((EntryQueue) this.delegate).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public final void f(MenuNode menu, MenuNodeItem item) {
        EntryQueue queue = (EntryQueue) this.delegate;
        Handler handler = queue.handler;
        QueueEntry queueEntry = null;
        // A null token clears every pending callback, so an unknown menu leaves nothing scheduled.
        handler.removeCallbacksAndMessages(null);
        int size = queue.entries.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (menu == ((QueueEntry) queue.entries.get(i)).node) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        // queueEntry is the following entry, or null when the menu is last.
        int next = index + 1;
        if (next < queue.entries.size()) {
            queueEntry = (QueueEntry) queue.entries.get(next);
        }
        HoverTask task = new HoverTask(this, queueEntry, item, menu, 0);
        // Posted with the menu as token so p() can cancel it within the 200 ms delay.
        queue.handler.postAtTime(task, menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public final void g(NestedScrollView view) {
    }

    /**
     * Builds a relative URI from the bundle and stores it with the current time, only when
     * component.i() is false; an empty bundle stores nothing. Bundle {a=1} with an empty str gives
     * "auto?a=1".
     */
    public final void saveBundleUri(Bundle bundle, String str) {
        j3_2 component = (j3_2) this.delegate;
        i3_2 scheduler = component.j;
        j3_2.o(scheduler);
        scheduler.m();
        if (!component.i()) {
            String uri;
            if (bundle.isEmpty()) {
                uri = null;
            } else {
                String path = str.isEmpty() ? "auto" : str;
                Uri.Builder builder = new Uri.Builder();
                builder.path(path);
                for (String key : bundle.keySet()) {
                    builder.appendQueryParameter(key, bundle.getString(key));
                }
                uri = builder.build().toString();
            }
            if (!TextUtils.isEmpty(uri)) {
                a3_2 prefs = component.h;
                j3_2.m(prefs);
                prefs.z.k(uri);
                a3_2 prefs2 = component.h;
                j3_2.m(prefs2);
                long currentTimeMillis = System.currentTimeMillis();
                prefs2.A.b(currentTimeMillis);
            }
        }
    }

    public final boolean isTimestampExpired() {
        if (!hasTimestamp()) {
            return false;
        }
        j3_2 component = (j3_2) this.delegate;
        long currentTimeMillis = System.currentTimeMillis();
        a3_2 prefs = component.h;
        j3_2.m(prefs);
        // Elapsed time must exceed the configured limit; a clock set back gives a negative
        // difference and so never expires.
        return currentTimeMillis - prefs.A.a() > component.g.q(null, i2_2.R);
    }

    @Override
    public final Object k(l5.i_2 task) {
        // Completes the target with the task's result or its exception; the return value is always
        // null.
        boolean successful = task.h();
        Object target = this.delegate;
        if (successful) {
            ((l5.j_2) ((u4_2) target).c).b(task.g());
        } else {
            ((l5.j_2) ((u4_2) target).c).a(task.f());
        }
        return null;
    }

    public final boolean hasTimestamp() {
        a3_2 prefs = ((j3_2) this.delegate).h;
        j3_2.m(prefs);
        // A stored value of 0 or less counts as no timestamp.
        return prefs.A.a() > 0L;
    }

    @Override
    public final Object n() {
        return new ArrayDeque<>();
    }

    @Override
    public final void onSuccess(Object obj) {
        RemoteConfigManager._lambda$triggerFirebaseRemoteConfigFetchAndActivateOnSuccessfulFetch$0((RemoteConfigManager) this.delegate, (Boolean) obj);
    }

    public DelegatingHandler(d3_2 scion) {
        u0_2.m(scion);
        this.delegate = scion;
    }

    public DelegatingHandler() {
        // decode() needs a HelperDispatcher delegate, which only this constructor creates.
        this.delegate = new HelperDispatcher(s8.a_2.h, 20);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable escape unchanged; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
