/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package jp.belsafen.pushapp.okushima;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.belsafen.pushapp.okushima.permission.C2D_MESSAGE";
    }
}
