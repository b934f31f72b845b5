// Stand-in for the store's InstallReferrerStateListener under an obfuscated name: a(int) gives the setup outcome
// (0 connected, 1 service unavailable), a() a lost connection.
package c.a.a.a;

public interface c_2 {
    void a(int responseCode);

    void a();
}
