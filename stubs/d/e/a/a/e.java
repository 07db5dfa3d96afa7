package d.e.a.a;

/**
 * Stand-in for the JsBridge library (not served): receives an answer across the bridge.
 */
public interface e {
    void a(String data);
}
