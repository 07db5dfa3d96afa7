package d.e.a.a;

/**
 * Stand-in for the JsBridge library (not served): a native handler that the page calls by name.
 */
public interface a {
    /** Takes the page's data; the callback hands the answer back to the page. */
    void a(String data, e callback);
}
