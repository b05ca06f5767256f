package fenromex.msearch.util.helpers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The image-search uploads that ImageSearchClient makes. Each call is made on the Retrofit client
 * whose base URL belongs to its engine; the answer is read raw (the Lens page, or the redirect
 * that Yandex and Bing send to their results page).
 */
public final class ImageRetrofit {

    public interface ImageRestApi {
        /** Base https://yandex.ru/: images/search?rpt=imageview&prg=1&cbird=3 with upfile, width and height. */
        @Multipart
        @POST("images/search")
        Call<ResponseBody> searchImageInNetYandex(@Query("rpt") String rpt, @Query("prg") int prg,
                                                  @Query("cbird") int cbird, @Part("width") RequestBody width,
                                                  @Part("height") RequestBody height, @Part MultipartBody.Part upfile);

        /**
         * Base https://www.bing.com/images/: the upload of the image as Base64 text in imageBin,
         * with its size shown by Bing. A null query value is left out of the URL.
         */
        @Multipart
        @POST("search")
        Call<ResponseBody> searchImageInNetBing(@Query("view") String view, @Query("iss") String iss,
                                                @Query("FORM") String form, @Query("sbisrc") String sbisrc,
                                                @Query("idpbck") String idpbck, @Query("sbifnm") String fileName,
                                                @Query("thw") int thumbWidth, @Query("thh") int thumbHeight,
                                                @Query("expw") int width, @Query("exph") int height,
                                                @Query("dlen") long dataLength, @Query("sbifsz") String sizeText,
                                                @Query("ptime") String ptime, @Query("selectedindex") String selectedIndex,
                                                @Part MultipartBody.Part imageBin);

        /** Base https://lens.google.com/v3/: upload with encoded_image. */
        @Multipart
        @POST("upload")
        Call<ResponseBody> searchImageInNet(@Part MultipartBody.Part encodedImage);
    }
}
