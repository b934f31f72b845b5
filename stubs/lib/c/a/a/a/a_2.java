// Stand-in for the store's InstallReferrerClient under an obfuscated name.
package c.a.a.a;

public abstract class a_2 {
    /** Starts the connection; the outcome goes to the listener. */
    public abstract void a(c_2 listener);
}
