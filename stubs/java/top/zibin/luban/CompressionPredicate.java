/* Stand-in for Luban's filter callback (top.zibin.luban): false keeps a file uncompressed. */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
