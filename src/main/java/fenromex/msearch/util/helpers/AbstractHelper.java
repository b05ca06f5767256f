/*
 * Empty abstract base type for helpers, declaring no members.
 */
package fenromex.msearch.util.helpers;

public abstract class AbstractHelper {}
