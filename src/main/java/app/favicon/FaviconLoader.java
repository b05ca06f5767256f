/*
 * Puts site icons into ImageViews. load remembers which URL each view should show and applies a
 * memory-cache hit at once. Otherwise it shows a placeholder and queues a FaviconRequest on a
 * five-thread pool. downloadBitmap reads a bitmap from a disk-cache file or over HTTP, and isStale
 * tells whether a view has since been given another URL. applyBitmap sets a usable bitmap,
 * optionally framed by makeRoundIcon, and sends missing ones to loadFavicon. loadFavicon picks a
 * bundled drawable, a fresh download or a letter tile from createDefaultIcon.
 */
package app.favicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cache.DiskCache;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.tasks.TaskDispatcher;

import io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.view.ImageViewWithLoadListener;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.BookmarkManager;


public final class FaviconLoader {

    public static FaviconLoader instance;

    public final int placeholderRes;

    public final Context context;
    public final BitmapMemoryCache memoryCache;
    public final DiskCache diskCache;
    /**
     * Weak keys let a view drop out once nothing else references it; the value is the last URL
     * load was asked to show there, which isStale compares against.
     */
    public final Map<ImageView, String> viewUrls;
    public final ExecutorService executor;
    public final Handler mainHandler;

    /**
     * Pixel sizes read from resources, 0 until first read; makeRoundIcon loads each lazily, while
     * createDefaultIcon rewrites roundAngle on every call.
     */
    public static int iconSize = 0;
    public static int circleRadius = 0;
    public static int favIconSize = 0;
    public static int roundAngle = 0;

    public FaviconLoader(Context context) {
        placeholderRes = R.drawable.transparent_pixel;

        diskCache = new DiskCache(context);

        memoryCache = new BitmapMemoryCache();
        viewUrls = Collections.synchronizedMap(new WeakHashMap<>());
        executor = Executors.newFixedThreadPool(5);
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls build one loader; once it exists, the context
     * argument is ignored.
     */
    public static synchronized FaviconLoader getInstance(Context context) {
        if (instance == null)
            instance = new FaviconLoader(context);
        return instance;
    }

    /**
     * Decodes in two passes: the first reads only the image size, the second decodes pixels with a
     * power-of-two sample size that keeps both sides at or above 100 pixels where the source
     * allows. Returns null when the file is absent or reading fails.
     */
    public static Bitmap decodeFile(File f) {
        try {
            //decode image size
            final int requiredSize = 100;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            //Find the correct scale value. It should be the power of 2.
            int width = o.outWidth;
            int height = o.outHeight;
            int scale = 1;
            // Halves while both halves stay at least 100. For 450x300: 225x150 passes, 112x75
            // fails, so scale is 2 and the decode is about 225x150; a 32x32 icon keeps scale 1.
            while (true) {
                if (width / 2 >= requiredSize && height / 2 >= requiredSize) {
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                } else
                    break;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();

            return bitmap;
        } catch (FileNotFoundException ignored) {
        } catch (IOException io) {
            io.printStackTrace();
        }
        return null;
    }

    /**
     * Draws a bookmark-height square filled with a background color and a centered white capital:
     * the first letter of the bookmark name, else of the domain or host taken from url. Returns
     * null when no letter can be taken from url, which showIcon turns into the default favicon
     * drawable.
     */
    public static Bitmap createDefaultIcon(Context context, String url, Bookmark bookmark, boolean useToolbarColor, boolean forUrl) {
        Resources resources = context.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.bookmark_height);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Both canvases draw into the same bitmap, so the letter drawn later lands over the
        // background.
        Canvas canvasAll = new Canvas(bitmap);

        //запускаем рисование
        Paint paint = new Paint();
        String color;
        int colorInt = Color.BLUE;
        // Color order: toolbar color; otherwise the bookmark's stored color, generating and
        // storing a random one when empty; otherwise the domain color when forUrl; otherwise a
        // fixed hex value.
        if (useToolbarColor) {
            paint.setColor(StyleManager.getInstance(context).getToolbarColor());
        } else {
            if (bookmark != null) {
                color = bookmark.getBackColor();
                if (StringUtils.isEmpty(color)) {
                    color = Bookmark.getRandomColor();
                    bookmark.setBackColor(color);
                    BookmarkManager.getInstance(context).startLoading();
                }
            } else if (forUrl) {//если цвет из домена
                color = Bookmark.getDomainColor(url);
            } else {
                color = "1087d8";
            }
            try {
                // Stored colors lack the leading '#'; a value that fails to parse leaves the
                // default blue.
                colorInt = Color.parseColor("#" + color);
            } catch (Exception ignored) {
            }
            paint.setColor(colorInt);
        }
        paint.setAntiAlias(true);

        roundAngle = resources.getDimensionPixelSize(R.dimen.bookmark_round_angle);
        // The float-coordinate drawRoundRect overload exists only from API 21, so older versions
        // get square corners.
        if (Build.VERSION.SDK_INT >= 21)
            canvas.drawRoundRect(0, 0, size, size, roundAngle, roundAngle, paint);
        else
            canvas.drawRect(0, 0, size, size, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(context.getResources().getInteger(R.integer.bookmark_text_size));
        String text;
        if (bookmark != null && !StringUtils.isEmpty(bookmark.getName())) {
            text = bookmark.getName().substring(0, 1).toUpperCase();
        } else
            try {
                if (forUrl) {
                    text = StringUtils.domainName(url).substring(0, 1).toUpperCase();
                } else {
                    String host;
                    String urlPrefix = "https://favicon.yandex.net/favicon/";
                    if (url.startsWith(urlPrefix)) {
                        host = url.substring(urlPrefix.length());
                    } else
                        host = Uri.parse(url).getAuthority();
                    if (host.startsWith("www."))
                        host = host.substring(4);
                    text = host.substring(0, 1).toUpperCase();
                }
            } catch (Exception e) {
                // Any failure here, such as a null authority or an empty host, ends with null
                // instead of a bitmap.
                return null;
            }

        if (StringUtils.isEmpty(text)) {
            text = "F";
        }

        // rect is used twice: first for the canvas size, then overwritten with the text's glyph
        // bounds.
        Rect rect = new Rect();
        canvas.getClipBounds(rect);
        int cHeight = rect.height();
        int cWidth = rect.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), rect);
        // Glyph bounds are relative to the baseline origin, so subtracting left and bottom centers
        // the visible glyph. E.g. 96 px canvas, bounds left 2, width 40, height 44, bottom 0: x =
        // 48-20-2 = 26, y = 48+22-0 = 70.
        float x = cWidth / 2f - rect.width() / 2f - rect.left;
        float y = cHeight / 2f + rect.height() / 2f - rect.bottom;
        canvasAll.drawText(text, x, y, paint);

        return bitmap;
    }

    /**
     * Two fixed favicon-service URLs map to bundled drawables. A bookmark with a site URL whose
     * stored icon is not a favicon-service URL gets that icon replaced by StringUtils.faviconUrl
     * of the site's host, loaded through a new loader. Every other case goes to showIcon.
     */
    public static void loadFavicon(Context context, ImageView v, boolean isRoundedImage, String iconUrl, Bookmark bookmark) {
        if ("https://favicon.yandex.net/favicon/translate.googleusercontent.com".equals(iconUrl)) {
            v.setImageResource(R.drawable.google_translate);
            return;
        }
        if ("https://favicon.yandex.net/favicon/chat-ai.assistant.example".equals(iconUrl)) {
            v.setImageResource(R.drawable.chat_ai_icon);
            return;
        }
        if (bookmark != null && !StringUtils.isEmpty(bookmark.getIcon()) && !bookmark.getIcon().startsWith("https://favicon.yandex.net/favicon/") && !StringUtils.isEmpty(bookmark.getUrl())) {
            String host = StringUtils.faviconUrl(Uri.parse(bookmark.getUrl()).getAuthority());
            bookmark.setIcon(host);
            // This loader has its own empty memory cache and pool, apart from the shared instance.
            FaviconLoader loader = new FaviconLoader(context);
            loader.load(host, v, isRoundedImage, bookmark);
            // The one queued download still runs; the pool's threads then end instead of idling.
            loader.executor.shutdown();
            return;
        }
        showIcon(context, v, isRoundedImage, iconUrl, bookmark);
    }

    /**
     * Non-rounded views get the toolbar-colored tile; a null tile falls back to the default
     * favicon drawable.
     */
    public static void showIcon(Context context, ImageView v, boolean isRoundedImage, String iconUrl, Bookmark bookmark) {
        Bitmap bitmap = FaviconLoader.createDefaultIcon(context, iconUrl, bookmark, !isRoundedImage, false);
        if (bitmap == null) {
            v.setImageResource(R.drawable.default_favicon);
            return;
        }
        v.setImageBitmap(bitmap);

        if (v instanceof ImageViewWithLoadListener) {
            ImageViewWithLoadListener imageViewWithLoadListener = (ImageViewWithLoadListener) v;
            if (imageViewWithLoadListener.loadListener != null) {
                // A load listener on this view type must be an ActivityChangeBookmark, since it is
                // cast directly; the color layout is shown only when the bookmark has a background
                // color.
                ActivityChangeBookmark activity = (ActivityChangeBookmark) imageViewWithLoadListener.loadListener;
                activity.iconFavColorLayout.setVisibility(StringUtils.isEmpty(activity.bookmark.getBackColor()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * The URL is recorded before any branch, so isStale treats this call as the latest for the
     * view. A cached bitmap is applied synchronously. A bookmark with a user-chosen background
     * color goes through loadFavicon instead of this loader's download. Any other case queues a
     * download task and shows the placeholder.
     */
    public final void load(String url, ImageView imageView, boolean isRoundedImage, Bookmark bookmark) {
        viewUrls.put(imageView, url);
        Bitmap bitmap = null;
        try {
            if (memoryCache.lruMap.containsKey(url))
                bitmap = memoryCache.lruMap.get(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (bitmap != null)
            applyBitmap(imageView, bitmap, isRoundedImage, url, bookmark);
            //если у бокмарка задан свой цвет то не грузим фавикон
        else if (bookmark != null && bookmark.isUserBackColor())
            FaviconLoader.loadFavicon(context, imageView, isRoundedImage, url, bookmark);
        else {
            FaviconRequest imageRequest = new FaviconRequest(this, url, imageView, isRoundedImage, bookmark);
            executor.submit(new TaskDispatcher(this, imageRequest, 23));
            imageView.setImageResource(placeholderRes);
        }
    }

    /**
     * Returns a downsampled bitmap from the disk-cache file if it decodes, else downloads the URL
     * into that file and decodes it; any failure returns null.
     */
    public final Bitmap downloadBitmap(String url) {
        DiskCache diskCache = this.diskCache;
        // The file name is the decimal url.hashCode(), so one URL always maps to the same file.
        File photo = new File((File) diskCache.cacheDir, String.valueOf(url.hashCode()));

        //from SD cache
        Bitmap b = decodeFile(photo);
        if (b != null)
            return b;

        //from web
        try {
            HttpURLConnection conn = openConnection2(url);
            int code = conn.getResponseCode();
            // setInstanceFollowRedirects does not follow redirects that change protocol, such as
            // http to https, so such a response is followed here by hand, one hop only.
            if (code == 302 || code == 301 || code == 303 || code == 307) {
                // new url
                String locationur = conn.getHeaderField("Location");
                if (!StringUtils.isEmpty(locationur))
                    conn = openConnection2(locationur);
            }

            // For HTTP error statuses getInputStream throws, which ends in the outer catch and a
            // null result.
            InputStream is = conn.getInputStream();
            try {
                OutputStream os = new FileOutputStream(photo);
                try {
                    IoUtils.copy(is, os);
                } finally {
                    os.close();
                }
            } catch (Throwable copyError) {
                // A partly written file would later be decoded as a cached icon.
                photo.delete();
                throw copyError;
            } finally {
                is.close();
                conn.disconnect();
            }

            // Decoding the saved file applies the same downsampling as a disk-cache hit.
            b = decodeFile(photo);
            return b;
        } catch (Throwable ex) {
            ex.printStackTrace();
            // An OutOfMemoryError also empties the memory cache and resets its byte total so those
            // bitmaps become collectable.
            if (ex instanceof OutOfMemoryError) {
                BitmapMemoryCache bitmapMemoryCache = memoryCache;
                // purge memory
                try {
                    bitmapMemoryCache.lruMap.clear();
                    bitmapMemoryCache.currentSize = 0;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Opens a connection wrapped by Firebase Performance instrumentation, with a generic
     * User-Agent, 30-second connect and read timeouts, and redirect following on.
     */
    public static HttpURLConnection openConnection2(String url) throws IOException {
        URL url1 = new URL(url);
        HttpURLConnection instrument = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
        instrument.addRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
        instrument.setConnectTimeout(30000);
        instrument.setReadTimeout(30000);
        instrument.setInstanceFollowRedirects(true);
        return instrument;
    }

    /**
     * True when the view has no recorded URL or when load has since recorded a different URL for
     * it.
     */
    public final boolean isStale(FaviconRequest request) {
        ImageView imageView = (ImageView) request.imageView;
        String tag = this.viewUrls.get(imageView);
        return tag == null || !tag.equals((String) request.url);
    }

    /**
     * Draws an iconSize square tinted with the icon's vibrant swatch, else its muted swatch, else
     * light gray. It adds a white circle of circleRadius at the center and scales raw into a
     * 2*favIconSize square on that center.
     */
    public final Bitmap makeRoundIcon(Bitmap raw) {
        Resources res = context.getResources();
        if (iconSize < 1) {
            iconSize = res.getDimensionPixelSize(R.dimen.bookmark_height);
        }
        int size = iconSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //generate color schema
        int color;
        int top = canvas.getHeight() / 2;
        Palette palette = Palette.from(raw).generate();
        Palette.Swatch swatch = palette.getSwatchForTarget(Target.VIBRANT);
        if (swatch != null) {
            color = swatch.getRgb();
        } else
            color = 0;
        // An RGB of 0 is handled like a missing swatch.
        if (color == 0) {
            swatch = palette.getSwatchForTarget(Target.MUTED);
            if (swatch != null)
                color = swatch.getRgb();
            else
                color = 0;
            if (color == 0) {
                color = res.getColor(R.color.light_gray);
            }
        }

        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        if (roundAngle < 1) {
            roundAngle = res.getDimensionPixelSize(R.dimen.bookmark_round_angle);
        }
        if (Build.VERSION.SDK_INT >= 21)
            canvas.drawRoundRect(0, 0, iconSize, iconSize, roundAngle, roundAngle, paint);
        else
            canvas.drawRect(0, 0, iconSize, iconSize, paint);

        if (circleRadius < 1) {
            circleRadius = res.getDimensionPixelSize(R.dimen.bookmark_circleR);
        }
        paint.setColor(res.getColor(android.R.color.white));
        canvas.drawCircle(top, top, circleRadius, paint);

        if (favIconSize < 1) {
            favIconSize = res.getDimensionPixelSize(R.dimen.bookmark_fav_icon);
        }
        int favSize = favIconSize;
        // E.g. a 96 px tile with favIconSize 24 places raw in the rect 24,24 to 72,72; half the
        // height is used for both center coordinates because the tile is square.
        canvas.drawBitmap(raw, null, new Rect(top - favSize, top - favSize, top + favSize, top + favSize), null);

        return bitmap;
    }

    /**
     * Bitmaps that are null or under 2 pixels high are treated as no icon and go to loadFavicon.
     * Rounded views showing a favicon URL get makeRoundIcon's tile; if building it throws, the
     * plain bitmap is shown instead.
     */
    public final void applyBitmap(ImageView imageView, Bitmap bitmap, boolean isRoundedImage, String url, Bookmark bookmark) {
        if (bitmap == null || bitmap.getHeight() < 2)
            FaviconLoader.loadFavicon(context, imageView, isRoundedImage, url, bookmark);
        else {
            if (isRoundedImage && url != null && url.contains("favicon.")) {
                try {
                    Bitmap bitmapRound = makeRoundIcon(bitmap);
                    imageView.setImageBitmap(bitmapRound);
                    return;
                } catch (Exception ignored) {
                }
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
