/*
 * Holds the fully qualified name of this package's C2D_MESSAGE permission as a constant.
 */
package jp.belsafen.pushapp.tenplussharoushi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.belsafen.pushapp.tenplussharoushi.permission.C2D_MESSAGE";
    }
}
