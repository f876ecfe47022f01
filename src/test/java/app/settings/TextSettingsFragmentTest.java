/*
 * Robolectric tests of SettingActivity's text options. Each spinner, seek bar and colour button
 * writes its key in G.prefs, updates the matching G field where there is one, and restyles the
 * sample TextViews. Colour buttons open a dialog holding a ColorPicker; pick sets a colour and
 * confirms with btnOK, while btnCancel keeps the saved colour. The last test opens settings from
 * PageActivity, changes values, returns a cancelled result and checks that the page is drawn from
 * what was saved.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.audio.TextRecord;
import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class TextSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static SettingActivity open(Intent intent) {
        // Set before setup; with 2 the translation panel starts visible, as the panel test checks
        // first.
        G.detailNoneAyePage = 2;
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static void choose(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    // Opens the picker from the button, picks the colour and confirms it.
    private static void pick(Activity a, int buttonId, int color) {
        a.findViewById(buttonId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The button must open the picker dialog, and confirming must close it.
        assertTrue(d.isShowing());
        ((ColorPicker) d.findViewById(R.id.picker)).setColor(color);
        d.findViewById(R.id.btnOK).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void spinnersSaveTheirChoiceAndSamplesFollow() {
        // Starting from 0 makes choosing position 2 a real change that the listener must save.
        G.tarjomeFontId = 0;
        SettingActivity a = open(null);
        TextView menu = a.findViewById(R.id.txtMenuSample);
        TextView arabic = a.findViewById(R.id.txtArabiSample);
        TextView farsi = a.findViewById(R.id.txtFarsiSample);

        choose(a, R.id.spinPlayMode, 2);
        assertEquals(2, G.prefs.getInt("PlayModeID", -1));

        Typeface before = menu.getTypeface();
        choose(a, R.id.spinFontMenu, 1);
        assertEquals(1, G.prefs.getInt("fontMenuID", -1));
        // A different Typeface instance shows the sample was restyled, without comparing font
        // files.
        assertNotSame(before, menu.getTypeface());

        before = arabic.getTypeface();
        choose(a, R.id.spinFontName, 3);
        assertEquals(3, G.prefs.getInt("FontNameID", -1));
        assertEquals(3, G.fontNameId);
        assertNotSame(before, arabic.getTypeface());

        choose(a, R.id.spinFontTarjomeName, 2);
        assertEquals(2, G.prefs.getInt("FontTarjomeNameID", -1));
        assertEquals(2, G.tarjomeFontId);
        // Identity comparison: the Farsi sample must use the very Typeface held in G.tarjomeFont.
        assertTrue(farsi.getTypeface() == G.tarjomeFont);

        choose(a, R.id.spinSmartShortAction, 0);
        assertEquals(0, G.prefs.getInt("SmartShortActionID", -1));
    }

    @Test
    public void translationModeTogglesItsPanelAndResetsThePane() {
        SettingActivity a = open(null);
        View panel = a.findViewById(R.id.pTafsirTarjomeSetting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A stored position that differs from the reset value proves that choosing mode 0
        // overwrites it.
        G.prefs.edit().putFloat("TarjomePos", 5).apply();

        choose(a, R.id.spinTranslateType, 0);
        assertEquals(0, G.detailNoneAyePage);
        assertEquals(0, G.prefs.getInt("DetailNoneAyePage", -1));
        assertEquals(View.GONE, panel.getVisibility());
        // The pane position is reset to 65% of the screen height; for a 1000-pixel screen that is
        // 650.
        assertEquals(G.screenHeight * 65 / 100, G.prefs.getFloat("TarjomePos", 0), 0);

        choose(a, R.id.spinTranslateType, 1);
        assertEquals(1, G.prefs.getInt("DetailNoneAyePage", -1));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void sizeBarsSaveAndResizeTheSamples() {
        SettingActivity a = open(null);
        ((SeekBar) a.findViewById(R.id.seekBarfont)).setProgress(20);
        assertEquals(20, G.prefs.getInt("fontSize", -1));
        // Progress 20 is expected to give a 30-pixel Arabic sample, and progress 14 below an
        // 18-pixel Farsi one.
        assertEquals(30, ((TextView) a.findViewById(R.id.txtArabiSample)).getTextSize(), 0.01);

        ((SeekBar) a.findViewById(R.id.seekBarfontTarjome)).setProgress(14);
        assertEquals(14, G.prefs.getInt("fontSizeTarjome", -1));
        assertEquals(18, ((TextView) a.findViewById(R.id.txtFarsiSample)).getTextSize(), 0.01);
    }

    @Test
    public void colourButtonsSaveTheirColoursAndSamplesFollow() {
        SettingActivity a = open(null);
        TextView arabic = a.findViewById(R.id.txtArabiSample);
        TextView farsi = a.findViewById(R.id.txtFarsiSample);

        pick(a, R.id.btnSetTextColor, 0xFF112233);
        assertEquals(0xFF112233, G.prefs.getInt("TextColor", 0));
        assertEquals(0xFF112233, G.textColor);
        assertEquals(0xFF112233, arabic.getCurrentTextColor());
        assertEquals(0xFF112233, farsi.getCurrentTextColor());
        // The button's tag keeps the current colour, which is where the picker starts.
        assertEquals(0xFF112233, a.findViewById(R.id.btnSetTextColor).getTag());

        pick(a, R.id.btnSetHighlightTextColor, 0xFF445566);
        assertEquals(0xFF445566, G.prefs.getInt("HighLightTextColor", 0));
        // The highlight colour appears as a ForegroundColorSpan covering the first character of
        // the Arabic sample.
        ForegroundColorSpan span = ((Spanned) arabic.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(0xFF445566, span.getForegroundColor());

        pick(a, R.id.btnSetBackgroundColor, 0xFF778899);
        assertEquals(0xFF778899, G.prefs.getInt("BackgroundColor", 0));
        assertEquals(0xFF778899, ((ColorDrawable) arabic.getBackground()).getColor());
        assertEquals(0xFF778899, ((ColorDrawable) farsi.getBackground()).getColor());
    }

    // The picker opens at the button's colour; cancel keeps what was saved.
    @Test
    public void pickerStartsAtTheSavedColourAndCancelKeepsIt() {
        // Saved before opening, so both the button tag and the picker must start from it.
        G.prefs.edit().putInt("BackgroundColor", 0xFF335577).apply();
        SettingActivity a = open(null);
        Button button = a.findViewById(R.id.btnSetBackgroundColor);
        button.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ColorPicker picker = d.findViewById(R.id.picker);
        assertEquals(0xFF335577, picker.getColor());
        picker.setColor(0xFF000000);
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
        assertEquals(0xFF335577, G.prefs.getInt("BackgroundColor", 0));
        assertEquals(0xFF335577, button.getTag());
    }

    // Settings opened from the reader: on return the page is drawn with what was saved.
    @Test
    public void readerPageUsesWhatIsSaved() {
        Intent i = new Intent(app, PageActivity.class);
        i.putExtra("Doa", 1);
        i.putExtra("Page", 1);
        i.putExtra("Row", 1);
        i.putExtra("Select", 0);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, i).setup().get();
        idle();
        page.findViewById(R.id.btnBR).performClick();
        // The intent the reader started for a result opens the settings screen. The same intent is
        // handed back with RESULT_CANCELED, and the page must still apply the saved colour and
        // size.
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;

        SettingActivity a = open(settings);
        pick(a, R.id.btnSetBackgroundColor, 0xFF123456);
        ((SeekBar) a.findViewById(R.id.seekBarfont)).setProgress(25);
        a.finish();
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(0xFF123456, ((ColorDrawable) page.findViewById(R.id.pan_main).getBackground()).getColor());
        // Font progress 25 is expected to give the page words a 35-pixel text size.
        assertEquals(35, word(page.findViewById(R.id.pan_main)).getTextSize(), 0.01);
    }

    // The first word of the page text (a TextView carrying its TextRecord).
    private static TextView word(View v) {
        if (v instanceof TextView && v.getTag() instanceof TextRecord) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView w = word(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
