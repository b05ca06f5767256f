/*
 * An upload component that checks connectivity and opens HTTP connections. isNetworkConnected
 * requires the component to be initialized and queries ConnectivityManager through the host
 * AppComponent's context. openConnection returns an HttpURLConnection with caching off, a 60000 ms
 * connect timeout, a 61000 ms read timeout, redirects not followed and input enabled.
 */
package app.tasks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class NetworkHelper extends UploadComponent {
  public NetworkHelper(UploadManager owner) {
    super(owner);
  }
  @Override
  public final void onInitialize() {
  }

  public final boolean isNetworkConnected() {
    checkInitialized();
    // The host must be an AppComponent, or this cast throws.
    ConnectivityManager manager = (ConnectivityManager) ((AppComponent) this.host).context.getSystemService("connectivity");
    NetworkInfo info = null;
    if (manager != null) {
      try {
        info = manager.getActiveNetworkInfo();
      } catch (SecurityException ignored) {}
    }

    // Info stays null when there is no manager, no active network, or the call was refused, and
    // each of these gives false.
    return info == null ? false : info.isConnected();
  }

  public final HttpURLConnection openConnection(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    if (connection instanceof HttpURLConnection) {
      HttpURLConnection httpConnection = (HttpURLConnection) connection;

      httpConnection.setDefaultUseCaches(false);
      Object host = this.host;

      ((AppComponent) host).getClass();
      httpConnection.setConnectTimeout(60000);

      ((AppComponent) host).getClass();
      httpConnection.setReadTimeout(61000);

      // Redirects are not followed, so callers receive any 3xx response themselves.
      httpConnection.setInstanceFollowRedirects(false);
      httpConnection.setDoInput(true);
      return httpConnection;
    } else {
      // A non-HTTP URL, such as a file URL, ends here with an IOException.
      throw new IOException("Failed to obtain HTTP connection");
    }
  }

}
