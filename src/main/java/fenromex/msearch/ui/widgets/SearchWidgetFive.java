/*
 * Another provider that reuses SearchWidget unchanged; the final onUpdate cannot be overridden
 * here.
 */
package fenromex.msearch.ui.widgets;

public class SearchWidgetFive extends SearchWidget {

}
