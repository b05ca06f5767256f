/*
 * Sends a photo from a content URI to an image search engine and builds links for searching by an
 * image URL. The constructor picks a Retrofit base URL from the engine's upload address, and
 * createSearchCall matches the same address to choose the upload encoding. Yandex gets a JPEG file
 * part plus width and height, Bing a Base64 form field with size metadata, and any other address a
 * Lens encoded_image part. The static helpers choose among Yandex, Bing and Lens from the
 * activity's current engine and the Yandex preference.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import app.download.ImageFiles;

import io.appmetrica.analytics.AppMetrica;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityWithSearch;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class ImageSearchClient {
    public final Retrofit retrofit;
    public final String engineUrl;

    
    /**
     * Returns an unexecuted Retrofit call, or null when opening, decoding or compressing the image
     * throws, so callers must check for null before running it. Every branch re-encodes the
     * decoded bitmap as JPEG at quality 80, so the uploaded bytes differ from the file behind the
     * URI.
     */
    public final Call createSearchCall(FragmentActivity activity, Uri uri) {
        if ("https://yandex.ru/images/search?rpt=imageview&prg=1&cbird=3".equals(this.engineUrl)) {
            long mTime = System.currentTimeMillis();
            ImageRetrofit.ImageRestApi api = retrofit.create(ImageRetrofit.ImageRestApi.class);

            RequestBody rx_in, rx_line;
            MultipartBody.Part partFile;
            try {
                InputStream stream = activity.getContentResolver().openInputStream(uri);
                Bitmap bitmap = ImageFiles.decodeRotatedBitmap(activity.getApplicationContext(), uri, ImageFiles.readStreamBytes(stream));
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                
                // The width and height sent are those of the decoded bitmap, not read from the
                // original file.
                int rx = bitmap.getWidth();
                int ry = bitmap.getHeight();
                
                byte[] imgBytes = bos.toByteArray();
                
                RequestBody payload = RequestBody.create(MediaType.parse("image/*"), imgBytes);
                rx_in = RequestBody.create(MultipartBody.FORM, String.valueOf(rx));
                rx_line = RequestBody.create(MultipartBody.FORM, String.valueOf(ry));
                partFile = MultipartBody.Part.createFormData("upfile", "image.jpg", payload);
                
                
                long mTime2 = System.currentTimeMillis();
                
            } catch (Exception ie) {
                ie.printStackTrace();
                return null;
            }
            
            return api.searchImageInNetYandex("imageview", 1, 3, rx_in, rx_line, partFile);
        } else if ("https://www.bing.com/images/search".equals(this.engineUrl)) {
            long mTime = System.currentTimeMillis();
            ImageRetrofit.ImageRestApi api = retrofit.create(ImageRetrofit.ImageRestApi.class);

            MultipartBody.Part content;
            int nRxww, nRyww;
            long imageLength;
            String qs_single; 
            try {
                InputStream stream = activity.getContentResolver().openInputStream(uri);
                Bitmap bitmap = ImageFiles.decodeRotatedBitmap(activity.getApplicationContext(), uri, ImageFiles.readStreamBytes(stream));

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                
                nRxww = bitmap.getWidth();
                nRyww = bitmap.getHeight();
                
                byte[] myBytes = bos.toByteArray();
                // NO_WRAP keeps the Base64 text on one line, so the form field carries no line
                // breaks.
                String imgBytes = Base64.encodeToString(myBytes, Base64.NO_WRAP);
                
                content = MultipartBody.Part.createFormData("imageBin", imgBytes);
                
                // imageLength is the length of the Base64 text, not of the JPEG bytes, and kB uses
                // integer division: an 800 by 600 image whose text is 102400 characters long gives
                // "800 x 600 · 100 kB · jpeg".
                imageLength = imgBytes.length();
                qs_single = nRxww + " x " + nRyww + " · " + (imageLength / 1024L) + " kB · jpeg";
                
                long mTime2 = System.currentTimeMillis();
            } catch (Exception ie) {
                ie.printStackTrace();
                return null;
            }
                    
            return  api.searchImageInNetBing("detailv2", "sbiupload",
                    "SBIHMP", "ImgPicker", "1", "image.jpg", nRxww, nRyww, nRxww,
                     nRyww, imageLength, qs_single, null, null, content);
        } else {
            
            ImageRetrofit.ImageRestApi api = retrofit.create(ImageRetrofit.ImageRestApi.class);

            MultipartBody.Part partFile;
            try {
                InputStream stream = activity.getContentResolver().openInputStream(uri);
                Bitmap bitmap = ImageFiles.decodeRotatedBitmap(activity.getApplicationContext(), uri, ImageFiles.readStreamBytes(stream));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                byte[] imageByteArray = bos.toByteArray();
                // Lens receives the JPEG bytes directly under encoded_image with an explicit
                // image/jpeg type.
                partFile = MultipartBody.Part.createFormData("encoded_image", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), imageByteArray));
            } catch (Exception ie) {
                ie.printStackTrace();
                return null;
            }
            return api.searchImageInNet(partFile);
        }
    }

    /**
     * Reports an ImageSearch event to AppMetrica, then links to Yandex or Lens search for the
     * percent-encoded image URL. Unlike engineUrlFor there is no Bing case, so a Bing engine lands
     * on Yandex when Yandex is preferred and on Lens otherwise.
     */
    public static String buildSearchUrl(FragmentActivity activity, String imageUrl) {

        String shortName = "";
        // An activity that is not an ActivityWithSearch has no current engine, so the empty name
        // leaves the choice to the Yandex preference alone.
        if (activity instanceof ActivityWithSearch) {
            shortName = ((ActivityWithSearch) activity).currentEngine().getShortName();
        }
        HashMap<String, Object> params = new HashMap<>();

        params.put("from", "context_menu");
        params.put("type", "image");
        AppMetrica.reportEvent("ImageSearch", params);

        if (usesYandexEngine(activity, shortName)) {
            return "https://yandex.ru/images/search?rpt=imageview&url=" + Uri.encode(imageUrl);
        }
        return "https://lens.google.com/v3/upload?url=" + Uri.encode(imageUrl);

    }

    /**
     * The upload address (engineUrl) of the current engine's image search, the engine taken as
     * buildSearchUrl takes it: Bing's for Bing, Yandex's when usesYandexEngine, else Lens's.
     */
    public static String engineUrlFor(FragmentActivity activity) {
        String shortName = activity instanceof ActivityWithSearch ? ((ActivityWithSearch) activity).currentEngine().getShortName() : "";
        if ("Bing".equals(shortName)) {
            return "https://www.bing.com/images/search";
        }
        return usesYandexEngine(activity, shortName) ? "https://yandex.ru/images/search?rpt=imageview&prg=1&cbird=3" : "https://lens.google.com/v3/upload";
    }

    /**
     * With Yandex preferred, Yandex is used for every name except Google or Images, an empty name
     * included; without the preference it is used only for the three Yandex names listed. E.g.
     * preferred with "Bing" gives true, not preferred with "" gives false.
     */
    public static boolean usesYandexEngine(Context context, String shortName) {
        boolean isYandex = true;
        if (AppUtils.isYandexPreferred(context)) {
            if (!StringUtils.isEmpty(shortName) && (shortName.equals("Google") || shortName.equals("Images"))) {
                isYandex = false;
            }

            return isYandex;
        } else if (StringUtils.isEmpty(shortName) || !shortName.equals("Yandex") && !shortName.equals("Yandex.Images") && !shortName.equals("Яндекс.Картинки")) {
            return false;
        }

        return true;
    }


    /**
     * Both timeouts are 60 seconds and redirects are followed. Any engine string other than the
     * exact Yandex or Bing upload address falls back to the Lens base URL, matching the last
     * branch of createSearchCall.
     */
    public ImageSearchClient(String engine) {
        OkHttpClient log = (new OkHttpClient.Builder())
                .connectTimeout((long)60, TimeUnit.SECONDS)
                .readTimeout((long)60, TimeUnit.SECONDS).followRedirects(true)
                .build();
        
        this.engineUrl = engine;
        String baseUrl;

        if ("https://yandex.ru/images/search?rpt=imageview&prg=1&cbird=3".equals(engine)) {
            baseUrl =  "https://yandex.ru/";
        } else if ("https://www.bing.com/images/search".equals(engine)) {
            baseUrl = "https://www.bing.com/images/";
        } else {
            baseUrl = "https://lens.google.com/v3/";
        }
                
        this.retrofit = (new Retrofit.Builder()).client(log).baseUrl(baseUrl).build();
    }

}
