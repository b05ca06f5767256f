/*
 * Mutable link record whose constructor always sets enabled to true and stores the tag with spaces
 * replaced by underscores, so "top news" becomes "top_news".
 */
package fenromex.msearch.data.item;

import fenromex.msearch.util.helpers.StringUtils;

public final class LinkItem {
  public String title = "";
  public String url = "";
  public String description = "";
  public boolean enabled = true;
  public String source = "";
  public String tagName = "";
  public long timestamp = 0;

  public LinkItem(String title, String url, String description, String source, String tag, long timestamp) {
    this.title = title;
    this.url = url;
    this.description = description;
    this.enabled = true;
    this.source = source;
    // An empty tag leaves tagName at its empty-string default.
    if (!StringUtils.isEmpty(tag))
      this.tagName = tag.replace(" ", "_");
    this.timestamp = timestamp;
  }
}
