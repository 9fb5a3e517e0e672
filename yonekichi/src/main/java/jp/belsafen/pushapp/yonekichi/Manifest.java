/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package jp.belsafen.pushapp.yonekichi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.belsafen.pushapp.yonekichi.permission.C2D_MESSAGE";
    }
}
