package com.alterel.lotterysdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alterel.lotterysdk.ui.widget.LotteryEnterView;
import com.alterel.lotterysdk.ui.widget.LotteryEntranceView;
import com.photogrid.lite.R;

/**
 * Shows the lottery entrance: the prize wheel plays its rich show and the entrance icon its
 * built-in animation while the screen is in front.
 */
public class LotteryActivity extends Activity {
    private LotteryEntranceView wheel;
    private LotteryEnterView icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery);
        wheel = (LotteryEntranceView) findViewById(R.id.lottery_wheel);
        icon = (LotteryEnterView) findViewById(R.id.lottery_icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wheel.show(LotteryEntranceView.STYLE_RICH_SHOW);
        icon.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wheel.stop();
        icon.stop();
    }
}
