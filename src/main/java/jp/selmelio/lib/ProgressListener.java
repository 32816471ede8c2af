/*
 * Callback interface whose single method transferred receives a long count.
 */
package jp.selmelio.lib;

public interface ProgressListener {

    void transferred(long num);
}
