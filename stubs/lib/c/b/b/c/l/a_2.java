// Stand-in for Play services' OnFailureListener under an obfuscated name.
package c.b.b.c.l;

public interface a_2 {
    void a(Exception exception);
}
