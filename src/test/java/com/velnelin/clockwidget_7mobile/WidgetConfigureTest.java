/*
 * Drives the WidgetConfigure activity under Robolectric for a widget id, working its dialogs
 * through the latest AlertDialog and checking the saved preferences, the activity result and the
 * public fields of the ad classes. The HostAppWidgetManager shadow makes redraws land on real
 * views, so the last test can read what the widget shows after a save. WidgetUpdater.states is
 * static, so it is cleared before each test.
 */
package com.velnelin.clockwidget_7mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;

import app.ads.shared.Ads;
import b.b.b.a.a.d;
import b.b.b.a.f.a.s42;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import widget.render.WidgetUpdater;
import widget.render.core.InterstitialListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetConfigureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Drops any per-widget state cached by an earlier test, so a redraw reads its settings
        // from preferences again.
        WidgetUpdater.states.clear();
    }

    private WidgetConfigure open(int widgetId) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, so its views and prefilled
        // values exist on return.
        return Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
    }

    private static AlertDialog dialog() {
        // Always the dialog opened most recently, which is why each test opens a dialog just
        // before reading it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs the work the click posts to the main looper before the caller asserts on its
        // effect.
        shadowOf(getMainLooper()).idle();
    }

    private static PorterDuffColorFilter swatchTint(WidgetConfigure configure) {
        // The chosen colour is shown as an SRC_IN tint on the button's first compound drawable,
        // the one at the start side.
        return (PorterDuffColorFilter) ((Button) configure.findViewById(R.id.color_text)).getCompoundDrawables()[0].getColorFilter();
    }

    @Test
    public void appStartLoadsTheInterstitialWithItsListener() throws Exception {
        // Nothing here calls the SDK, so these values can only have been set by application start:
        // the app id, the unit id, a completed load (H() returns loaded) and the listener.
        assertEquals(app.getString(R.string.app_id), s42.a().appId);
        assertEquals(app.getString(R.string.adUnitId_interstitial), Ads.interstitialAd.unitId);
        assertTrue(Ads.interstitialAd.a_5.e.H());
        assertTrue(Ads.interstitialAd.listener instanceof InterstitialListener);
    }

    @Test
    public void opensCancelledAndPrefilledFromTheLastSavedSettings() {
        // The keys without a widget id are the last saved settings; show_seconds is left unset to
        // check it falls back to checked.
        preferences.edit().putBoolean("show_date", false).putBoolean("show_battery", false)
                .putInt("widget_color", 0xff0000ff).putInt("font_index", 3).apply();
        WidgetConfigure configure = open(7);
        // The result stays cancelled until OK is pressed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        assertFalse(((CheckBox) configure.findViewById(R.id.show_date)).isChecked());
        assertTrue(((CheckBox) configure.findViewById(R.id.show_seconds)).isChecked());
        assertFalse(((CheckBox) configure.findViewById(R.id.show_battery)).isChecked());
        assertEquals(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.SRC_IN), swatchTint(configure));
        assertEquals(WidgetUpdater.getTypeface(3), ((TextView) configure.findViewById(R.id.font_preview)).getTypeface());
        assertNotNull(((AdView) configure.findViewById(R.id.adView)).request);
        assertFalse(configure.isFinishing());

        // With no widget id extra the activity finishes at once, still cancelled.
        WidgetConfigure noWidget = Robolectric.buildActivity(WidgetConfigure.class).setup().get();
        assertTrue(noWidget.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noWidget).getResultCode());
    }

    @Test
    public void pickedColourTintsTheButtonAndIsSavedWhileDismissingKeepsTheOld() {
        WidgetConfigure configure = open(7);
        configure.findViewById(R.id.color_text).performClick();
        assertEquals(app.getString(R.string.color_text), shadowOf(dialog()).getTitle());
        // Child 0 is the swatch and children 1 to 3 the red, green and blue bars, so the default
        // 0xff00ff00 puts 255 on child 2. Setting red 0x12 and blue 0x34 then gives 0xff12ff34.
        ViewGroup picker = (ViewGroup) shadowOf(dialog()).getView();
        // red, green and blue of the default 0xff00ff00
        assertEquals(255, ((SeekBar) picker.getChildAt(2)).getProgress());
        ((SeekBar) picker.getChildAt(1)).setProgress(0x12);
        ((SeekBar) picker.getChildAt(3)).setProgress(0x34);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new PorterDuffColorFilter(0xff12ff34, PorterDuff.Mode.SRC_IN), swatchTint(configure));

        configure.findViewById(R.id.color_text).performClick();
        ((SeekBar) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1)).setProgress(0);
        // Cancelling discards the moved red bar, so OK still saves 0xff12ff34 under widget_color7.
        dialog().cancel();
        configure.findViewById(R.id.ok).performClick();
        assertEquals(0xff12ff34, preferences.getInt("widget_color7", 0));
    }

    @Test
    public void fontPickSetsTheIndexAndPreviewOnlyOnOk() {
        WidgetConfigure configure = open(7);
        TextView preview = configure.findViewById(R.id.font_preview);
        preview.performClick();
        RadioGroup fonts = dialog().findViewById(R.id.rg);
        assertEquals(WidgetUpdater.fontCount, fonts.getChildCount());
        // On first open the radio at position 1 is checked, the font index a new widget gets.
        assertEquals(fonts.getChildAt(1).getId(), fonts.getCheckedRadioButtonId());
        fonts.check(fonts.getChildAt(4).getId());
        press(DialogInterface.BUTTON_POSITIVE);
        // assertSame shows getTypeface hands back one cached instance per index.
        assertEquals(4, configure.fontIndex);
        assertSame(WidgetUpdater.getTypeface(4), preview.getTypeface());

        preview.performClick();
        fonts = dialog().findViewById(R.id.rg);
        fonts.check(fonts.getChildAt(0).getId());
        // The negative button discards the pick of font 0, leaving both the index and the preview
        // at 4.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, configure.fontIndex);
        assertSame(WidgetUpdater.getTypeface(4), preview.getTypeface());
    }

    @Test
    public void saveWritesBothKeySetsShowsTheInterstitialAndRedrawsTheWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.widget1);
        // This first update caches the widget's state under its default settings, so the later
        // check proves the save reaches the widget.
        WidgetUpdater.updateWidgets(app);
        // Kept to show that the save leads to a fresh load request.
        d firstRequest = Ads.interstitialAd.request;

        WidgetConfigure configure = open(id);
        ((CheckBox) configure.findViewById(R.id.show_seconds)).setChecked(false);
        // Set directly rather than through the pickers, which the tests above already cover.
        configure.color = 0xffff0000;
        configure.fontIndex = 2;
        configure.findViewById(R.id.ok).performClick();

        // Each setting is written twice: under the widget's own id, and under the bare key that
        // prefills the next configure screen.
        assertFalse(preferences.getBoolean("show_seconds" + id, true));
        assertFalse(preferences.getBoolean("show_seconds", true));
        assertEquals(0xffff0000, preferences.getInt("widget_color" + id, 0));
        assertEquals(0xffff0000, preferences.getInt("widget_color", 0));
        assertEquals(2, preferences.getInt("font_index" + id, 0));
        assertEquals(2, preferences.getInt("font_index", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(configure.isFinishing());
        // shown, closed, and the next one loaded by InterstitialListener
        assertNotSame(firstRequest, Ads.interstitialAd.request);
        assertTrue(Ads.interstitialAd.listener instanceof InterstitialListener && Ads.interstitialAd.a_5.e.loaded);

        WidgetUpdater.updateWidgets(app);
        TextView time = HostAppWidgetManager.textView(id, R.id.time);
        assertEquals(0xffff0000, time.getCurrentTextColor());
        assertEquals(WidgetUpdater.getTypeface(2), time.getTypeface());
        // With seconds off, the seconds view is left empty.
        assertEquals("", HostAppWidgetManager.textView(id, R.id.seconds).getText().toString());
    }
}
