/*
 * Loads a URL into a BrowserPageFragment's WebView from the result value set before run is called.
 * Mode 0 loads the result unchanged; every other mode first strips a leading m., mobile., pda. or
 * touch. host prefix for http or https, then loads the rewritten URL.
 */
package fenromex.msearch.ui.fragments;

import app.tasks.ResultRunnable;

public final class MobileUrlLoader extends ResultRunnable {
   public final int mode;
   public final BrowserPageFragment owner;

   public MobileUrlLoader(BrowserPageFragment owner, int mode) {
      super(1);
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public void run() {
      int mode = this.mode;
      BrowserPageFragment fragment = this.owner;
      switch(mode) {
      case 0:
         fragment.webView.loadUrl((String)this.result);
         return;
      default:
         // Only the part before the path is rewritten; the rest is added back unchanged below
         String url = (String)this.result;
         // When the URL has no "://", indexOf gives -1 and the slash search starts at index 2;
         // with no slash after the host, pathStart is -1 and the whole URL is treated as the host
         // part.
         int pathStart = url.indexOf('/', url.indexOf("://") + 3);
         String rest = pathStart < 0 ? "" : url.substring(pathStart);
         this.result = pathStart < 0 ? url : url.substring(0, pathStart);
         // Strip a mobile subdomain so the desktop version of the page is loaded
         if (((String)this.result).startsWith("https://m.")) {
            this.result = ((String)this.result).replace("https://m.", "https://");
         } else if (((String)this.result).startsWith("http://m.")) {
            this.result = ((String)this.result).replace("http://m.", "http://");
         } else if (((String)this.result).startsWith("http://mobile.")) {
            this.result = ((String)this.result).replace("http://mobile.", "http://");
         } else if (((String)this.result).startsWith("https://mobile.")) {
            this.result = ((String)this.result).replace("https://mobile.", "https://");
         } else if (((String)this.result).startsWith("http://pda.")) {
            this.result = ((String)this.result).replace("http://pda.", "http://");
         } else if (((String)this.result).startsWith("https://pda.")) {
            this.result = ((String)this.result).replace("https://pda.", "https://");
         } else if (((String)this.result).startsWith("http://touch.")) {
            this.result = ((String)this.result).replace("http://touch.", "http://");
         } else if (((String)this.result).startsWith("https://touch.")) {
            this.result = ((String)this.result).replace("https://touch.", "https://");
         }
         this.result = (String)this.result + rest;

         fragment.webView.loadUrl((String)this.result);
      }
   }
}
