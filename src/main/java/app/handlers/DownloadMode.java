/*
 * Names three download modes; no behaviour is attached to them here.
 */
package app.handlers;

public enum DownloadMode {
    None,
    WithRadio,
    ChooseDirectory
}
