package jp.belsafen.pushapp.okushima;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * メイン画面
 */
public class MainActivity extends BaseActivity {

    public TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleText = (TextView) findViewById(R.id.main_toolbar_title);
        mTitleText.setText(R.string.app_name);

        // テーマ色を各画面が読む設定に保存
        getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit()
                .putInt("BACKGROUNDCOLOR", ContextCompat.getColor(this, R.color.backgroundColor))
                .putInt("FONTCOLOR", ContextCompat.getColor(this, R.color.fontColor))
                .putInt("LIGHTFONTCOLOR", ContextCompat.getColor(this, R.color.lightFontColor))
                .apply();
    }
}
