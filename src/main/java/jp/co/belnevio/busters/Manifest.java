/*
 * Holds the app's cloud-messaging permission name as a constant.
 */
package jp.co.belnevio.busters;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.belnevio.busters.permission.C2D_MESSAGE";
    }
}
