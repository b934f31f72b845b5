// Stand-in for Google Mobile Ads' initialisation listener under an obfuscated name.
package c.b.b.c.a.q;

public interface c_2 {
    void a(b_2 initializationStatus);
}
