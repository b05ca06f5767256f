package parsing;

/**
 * The parts of a "data:" URI, as in "image/png;base64,AAAA": type "image", subtype "png",
 * encoding "base64" and the data.
 */
public final class Base64DataUri {
    public String type;
    public String subtype;
    public String encoding;
    public String data;
}
