/*
 * Configuration screen shown when a widget is placed. It loads the last-used settings as defaults,
 * lets the user pick a text color through ColorPickerDialog and a font from a radio list, and on
 * OK stores each setting twice in default shared preferences: under a key suffixed with the widget
 * id and under the bare key. WidgetUpdater reads the suffixed keys, while onCreate reads the bare
 * keys to seed the next configuration. The result starts as cancelled and only OK turns it into
 * success; OK also drops the widget's cached state so the new values are read, may show the shared
 * interstitial, and closes.
 */
package com.velnelin.clockwidget_7mobile;

import app.ads.shared.Ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import b.b.b.a.a.d;
import b.b.b.a.f.a.p42;
import widget.render.core.ColorPickerDialog;
import widget.render.WidgetUpdater;

import com.google.android.gms.ads.AdView;

public class WidgetConfigure extends Activity {

    /**
     * Index of the chosen font as understood by WidgetUpdater.getTypeface and createViews; set
     * from preferences in onCreate and from the radio list in onClickFont.
     */
    public int fontIndex;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, in which case onCreate
     * calls finish.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Stored as chosen; the tint and WidgetUpdater OR in 0xff000000 to force it opaque, e.g.
     * 0x0000ff00 becomes 0xff00ff00.
     */
    public int color = Color.GREEN;

    public void tintColorButton() {
        // SRC_IN keeps each drawable's shape and fills it with the opaque color; null slots are
        // the sides that have no drawable.
        for (Drawable drawable: ((Button) findViewById(R.id.color_text)).getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(
                        new PorterDuffColorFilter(color | 0xff000000, PorterDuff.Mode.SRC_IN)
                );
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok: {
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // Returning RESULT_OK with the widget id tells the host to keep the new widget.
                setResult(RESULT_OK, resultValue);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
                // For widget id 7 the color goes to widget_color7, which WidgetUpdater reads, and
                // to widget_color, the default for the next configuration.
                editor.putInt("widget_color" + widgetId , color);
                editor.putInt("widget_color", color);
                editor.putBoolean("show_date" + widgetId, ((CheckBox) this.findViewById(R.id.show_date)).isChecked());
                editor.putBoolean("show_date", ((CheckBox) this.findViewById(R.id.show_date)).isChecked());
                editor.putBoolean("show_seconds" + widgetId, ((CheckBox) this.findViewById(R.id.show_seconds)).isChecked());
                editor.putBoolean("show_seconds", ((CheckBox) this.findViewById(R.id.show_seconds)).isChecked());
                editor.putBoolean("show_battery" + widgetId, ((CheckBox) this.findViewById(R.id.show_battery)).isChecked());
                editor.putBoolean("show_battery", ((CheckBox) this.findViewById(R.id.show_battery)).isChecked());
                editor.putInt("font_index" + widgetId, fontIndex);
                editor.putInt("font_index", fontIndex);

                // apply updates the in-memory preferences at once and writes to disk later, so the
                // state rebuilt after removeState already sees the new values.
                editor.apply();

                // show the interstitial only when it has finished loading
                p42 adInternal = Ads.interstitialAd.a_5;
                boolean loaded = false;
                // A RemoteException leaves loaded false, so the screen still saves and closes
                // without showing anything.
                try {
                    if (adInternal.e != null) {
                        loaded = adInternal.e.H();
                    }
                } catch (RemoteException e) {
                    Ads.logError("#008 Must be called on the main UI thread.", e);
                }
                if (loaded)
                    Ads.interstitialAd.a();

                // Forces WidgetUpdater to rebuild this widget's state from the keys just written,
                // with needsLayout set, on its next pass.
                WidgetUpdater.removeState(widgetId);
                finish();
                break;
            }

            case R.id.color_text: {

                // The dialog starts from the current color; the picked color is copied back and
                // the button retinted only from the OK handler set here.
                ColorPickerDialog colorPicker = new ColorPickerDialog(this, color, getString(R.string.color_text));
                colorPicker.builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        color = colorPicker.getColor();
                        tintColorButton();
                    }
                });
                colorPicker.builder.show();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_configure);

        // Set first so that backing out or an early finish reports cancellation.
        setResult(RESULT_CANCELED);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish only schedules closing, so the code below still runs.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        AdView adView = findViewById(R.id.adView);
        adView.a(new d.a_2().a());


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // With nothing stored yet, color keeps Color.GREEN, every checkbox starts ticked and font
        // 1 is used.
        color = preferences.getInt("widget_color", color);
        ((CheckBox) findViewById(R.id.show_date)).setChecked(preferences.getBoolean("show_date", true));
        ((CheckBox) findViewById(R.id.show_seconds)).setChecked(preferences.getBoolean("show_seconds", true));
        ((CheckBox) findViewById(R.id.show_battery)).setChecked(preferences.getBoolean("show_battery", true));

        fontIndex = preferences.getInt("font_index", 1);
        ((TextView) findViewById(R.id.font_preview)).setTypeface(WidgetUpdater.getTypeface(fontIndex));


        // Run after loading so the button shows the stored color, not the initial green.
        tintColorButton();
    }

    public void onClickFont(View view) {

        // Inflated without a parent because it becomes the dialog's content view.
        final View layout = getLayoutInflater().inflate(R.layout.font, null);
        RadioGroup rg = layout.findViewById(R.id.rg);

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        // Adds one radio button per font, previewing digits in that typeface; the button at the
        // current fontIndex starts checked.
        for (int i = 0; i < WidgetUpdater.fontCount; i++) {
            RadioButton rb = new RadioButton(layout.getContext());
            // getTextSize returns pixels, so the size is set in px to match the preview exactly.
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) findViewById(R.id.font_preview)).getTextSize());
            rb.setTypeface(WidgetUpdater.getTypeface(i));
            rb.setText("01234:56789");
            rg.addView(rb, lp);
            if(i == fontIndex)
                rg.check(rb.getId());
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.font);
        alert.setCancelable(true).setView(layout);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RadioGroup rg = layout.findViewById(R.id.rg);
                int checkedId = rg.getCheckedRadioButtonId();
                // Maps the checked button back to a font index by its position among the group's
                // children.
                fontIndex = rg.indexOfChild(rg.findViewById(checkedId));
                ((TextView) findViewById(R.id.font_preview)).setTypeface(WidgetUpdater.getTypeface(fontIndex));
            }
        });
        // Cancel leaves fontIndex and the preview unchanged.
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }
}
