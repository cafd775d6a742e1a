package com.alterel.base.crash;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the saved logs of MyCrashHandler.getTempLogs, newest first, and shows the tapped one
 * (at first the newest); send hands the shown log to an app that takes text.
 */
public class LogActivity extends ListActivity {
    File[] logs;
    String shown;

    /**
     * Callers pass the application context, so the activity starts in a new task.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.main);
        setTitle(R$string.crash_app_name);
        ((TextView) findViewById(R$id.title)).setText(R$string.crash_app_name);
        // Names start with the save time, so reverse name order is newest first.
        logs = MyCrashHandler.getInstance().getTempLogs();
        Arrays.sort(logs, Collections.reverseOrder());
        String[] names = new String[logs.length];
        for (int i = 0; i < logs.length; i++) {
            names[i] = logs[i].getName();
        }
        setListAdapter(new ArrayAdapter<>(this, R$layout.item, R$id.bt_item, names));
        findViewById(R$id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown != null) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shown);
                    startActivity(Intent.createChooser(send, getString(R$string.crash_app_name)));
                }
            }
        });
        if (logs.length > 0) {
            show(logs[0]);
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        show(logs[position]);
    }

    private void show(File log) {
        try (InputStream in = new FileInputStream(log)) {
            byte[] bytes = new byte[(int) log.length()];
            new DataInputStream(in).readFully(bytes);
            shown = new String(bytes, "UTF-8");
        } catch (IOException e) {
            shown = log.getName() + ": " + e;
        }
        ((TextView) findViewById(R$id.des)).setText(shown);
    }
}
