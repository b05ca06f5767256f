/*
 * Holds one shared Retrofit client in a static field.
 */
package app.network;

import retrofit2.Retrofit;

public abstract class RetrofitHolder {
    public static Retrofit retrofit;
}
