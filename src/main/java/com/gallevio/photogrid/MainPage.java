package com.gallevio.photogrid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alterel.base.crash.MyCrashHandler;
import com.alterel.lotterysdk.ui.LotteryActivity;
import com.photogrid.lite.R;

/**
 * The launcher screen. Its handler runs message 566 (page update) and 4656 (GL renderer name to cache).
 */
public class MainPage extends AppCompatActivity {
    public static final int MSG_UPDATE = 566;
    public static final int MSG_GL_CACHE = 4656;

    public interface Updater {
        void update();
    }

    public final MainPageHandler handler = new MainPageHandler(this);
    public Updater updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        updater = () -> handler.obtainMessage(MSG_GL_CACHE).sendToTarget();
        findViewById(R.id.main_lottery).setOnClickListener(v -> startActivity(new Intent(this, LotteryActivity.class)));
        findViewById(R.id.main_crash_logs).setOnClickListener(v -> MyCrashHandler.getInstance().showLastLogs());
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(MSG_UPDATE);
    }

    public void showGlRenderer(String renderer) {
        TextView view = findViewById(R.id.main_gl_renderer);
        view.setVisibility(renderer == null ? View.GONE : View.VISIBLE);
        view.setText(getString(R.string.main_gl_renderer, renderer));
    }
}
