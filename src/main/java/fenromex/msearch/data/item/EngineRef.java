/*
 * Immutable pairing of an integer id with a SearchEngine, fixed at construction.
 */
package fenromex.msearch.data.item;

public final class EngineRef {
  public final int id;
  public final fenromex.msearch.data.item.SearchEngine engine;

  public EngineRef(int id, fenromex.msearch.data.item.SearchEngine engine) {
    this.id = id;
    this.engine = engine;
  }
}
