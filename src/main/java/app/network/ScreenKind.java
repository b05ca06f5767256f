/*
 * Names four kinds of screen: main, result, browser and any other.
 */
package app.network;

public enum ScreenKind {
    Main,
    Result,
    Browser,
    Other
}
