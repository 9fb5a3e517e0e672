package jp.belsafen.pushapp.kabonet2;

public final class Manifest {

    public static final class permission {
        /**
         * プッシュ通知の設定をしている。
         */
        public static final String C2D_MESSAGE = "jp.belsafen.pushapp.kabonet3.permission.C2D_MESSAGE";
    }
}
