// Stand-in for Play services' LocationSettingsResponse under an obfuscated name.
package c.b.b.c.i;

public class c_2 {
}
