package com.velnelin.clockwidget_7mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The launcher entry, and where a tap on the widget falls back to: tells how to add the clock.
 */
public class Main extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView text = new TextView(this);
        text.setText(R.string.main_text);
        setContentView(text);
    }
}
