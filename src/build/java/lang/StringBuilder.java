package java.lang;

/**
 * Compile-time signature only: javac turns string concatenation into StringBuilder calls, which
 * CLDC 1.1 lacks. Never packaged; the phone's JVM supplies the real class.
 */
public final class StringBuilder {
    public StringBuilder() { }
    public StringBuilder(String s) { }
    public StringBuilder append(String s) { return this; }
    public StringBuilder append(Object o) { return this; }
    public StringBuilder append(int i) { return this; }
    public StringBuilder append(long l) { return this; }
    public StringBuilder append(char c) { return this; }
    public StringBuilder append(boolean b) { return this; }
    public StringBuilder append(float f) { return this; }
    public StringBuilder append(double d) { return this; }
    public String toString() { return null; }
}
