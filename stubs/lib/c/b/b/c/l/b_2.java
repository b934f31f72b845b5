// Stand-in for Play services' OnSuccessListener under an obfuscated name.
package c.b.b.c.l;

public interface b_2<T> {
    void a(T result);
}
