/*
 * Builds a settings screen where the user picks fonts, font sizes, text colors and several modes,
 * previewing each choice on sample TextViews and saving it to G.prefs at once. Current values come
 * from static fields on G and from G.prefs. Each listener writes its preference with apply()
 * before any redraw, because applyTextStyle reads the Arabic sample's font, colors and size back
 * from the preferences rather than from the views. Some spinner listeners count their callbacks
 * and skip the first one, since a Spinner reports its initial selection once it is laid out. All
 * three color buttons share one picker dialog, and each button's tag carries its current color
 * into it.
 */
package app.settings;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import app.common.AppUtils;

/**
 * Keeps only view references and three counters as its own state, so the whole screen can be
 * rebuilt from G and G.prefs each time onCreateView runs.
 */
public class TextSettingsFragment extends Fragment {

    /**
     * Each onCreateView replaces them with the newest views.
     */
    public AppCompatSpinner playModeSpinner;
    public AppCompatSpinner fontNameSpinner;
    public AppCompatSpinner tarjomeFontNameSpinner;
    public AppCompatSpinner smartActionSpinner;
    public AppCompatSpinner fontMenuSpinner;
    public AppCompatSpinner translateTypeSpinner;

    /**
     * Preview views: farsiSample shows the translation font, arabicSample the main text style, and
     * menuSample the menu font.
     */
    private TextView farsiSample, arabicSample, menuSample;
    /**
     * Visible only while the translate type spinner is on a position other than 0.
     */
    private LinearLayout tafsirTarjomeLayout;

    private AppCompatSeekBar fontSizeSeekBar, tarjomeFontSizeSeekBar;

    // Counters used to ignore the first selection callback fired while the spinners are set up
    private int detailSelectionCount = 0;
    /**
     * The counters are fragment fields and onCreateView does not reset them, so each one skips
     * only the first callback in the fragment's lifetime, not the first after each view rebuild.
     */
    private int fontNameSelectionCount = 0;
    private int tarjomeFontNameSelectionCount = 0;

    /**
     * Redraws arabicSample from stored preferences, using the G values only as defaults when a key
     * is missing, so callers must write their new value with apply() before calling this.
     */
    private void applyTextStyle() {
        int textFontId = G.prefs.getInt("FontNameID", G.fontNameId);
        int highLightTextColor = G.prefs.getInt("HighLightTextColor", G.highlightTextColor);
        int textColor = G.prefs.getInt("TextColor", G.textColor);
        int fontSize = G.prefs.getInt("fontSize", G.arabicFontSize);
        // The stored font id indexes R.array.FontNames, so it must be within that array's bounds
        // or the lookup throws ArrayIndexOutOfBoundsException.
        arabicSample.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getStringArray(R.array.FontNames)[textFontId]));
        // TextView.setTextSize(float) takes scaled pixels, so a stored size of 20 plus
        // G.defaultLineSpacing is applied in sp.
        arabicSample.setTextSize(fontSize + G.defaultLineSpacing);
        Spannable taghvimMatn = new SpannableString(getString(R.string.متن_نمونه_قرآن));
        // Colors characters 0 to 14 with the highlight color, so the sample string must be at
        // least 14 characters long or setSpan throws IndexOutOfBoundsException.
        taghvimMatn.setSpan(new ForegroundColorSpan(highLightTextColor), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The base color set here covers every character after the highlighted span, because the
        // span overrides it only inside its range.
        arabicSample.setTextColor(textColor);
        arabicSample.setText(taghvimMatn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the preview views first, because applyTextStyle and the spinner callbacks write to
     * them. It then wires each control so that a change saves a preference and updates a preview.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment_text, container, false);

        tafsirTarjomeLayout = (LinearLayout) view.findViewById(R.id.pTafsirTarjomeSetting);

        farsiSample = (TextView) view.findViewById(R.id.txtFarsiSample);
        arabicSample = (TextView) view.findViewById(R.id.txtArabiSample);
        menuSample = (TextView) view.findViewById(R.id.txtMenuSample);

        applyTextStyle();

        farsiSample.setTypeface(G.tarjomeFont);
        // Uses the same +4 offset as the translation size seek bar, so a stored size of 14
        // previews at 18sp both here and while sliding.
        farsiSample.setTextSize(G.tarjomeFontSize + 4);
        farsiSample.setTextColor(G.textColor);

        arabicSample.setBackgroundColor(G.backgroundColor);
        farsiSample.setBackgroundColor(G.backgroundColor);


        // The menu font is picked by G.fontMenuId as an index into R.array.FontMenuNames.
        menuSample.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "fonts/" + getResources().getStringArray(R.array.FontMenuNames)[G.fontMenuId]));

        playModeSpinner = (AppCompatSpinner) view.findViewById(R.id.spinPlayMode);
        String[] playModes = getResources().getStringArray(R.array.PlayModeTitles);
        // Both overrides call super.getView, so the dropdown rows reuse the spinner_item layout
        // and get G.defaultFont just like the closed spinner.
        ArrayAdapter<String> playModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                playModes) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.defaultFont);
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(G.defaultFont);
                return v;

            }
        };

        playModeSpinner.setAdapter(playModeAdapter);
        // The selection is set before the listener, but the Spinner still calls onItemSelected
        // once after layout, so the stored value is written back once on opening.
        playModeSpinner.setSelection(G.playMode);
        playModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = G.prefs.edit();
                // Writes only the preference, so G.playMode is not updated here.
                editor.putInt("PlayModeID", playModeSpinner.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        translateTypeSpinner = (AppCompatSpinner) view.findViewById(R.id.spinTranslateType);
        String[] translateTypes = getResources().getStringArray(R.array.TarnslateTypeTitles);
        // Each override returns super.getView, so dropdown rows use the same spinner_item layout
        // as the closed view.
        ArrayAdapter<String> translateTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                translateTypes) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };

        translateTypeSpinner.setAdapter(translateTypeAdapter);

        // Sets the initial visibility here, because the listener leaves visibility alone on its
        // first callback.
        if (G.detailNoneAyePage == 0) {
            tafsirTarjomeLayout.setVisibility(View.GONE);
        } else {
            tafsirTarjomeLayout.setVisibility(View.VISIBLE);
        }
        translateTypeSpinner.setSelection(G.detailNoneAyePage);
        translateTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = G.prefs.edit();
                // Updates the shared G field and the preference together, so other screens reading
                // either one see the same value.
                G.detailNoneAyePage = translateTypeSpinner.getSelectedItemPosition();
                editor.putInt("DetailNoneAyePage", G.detailNoneAyePage);
                editor.apply();

                // Runs on every callback, the initial one included, so the Arabic sample always
                // reflects the current preferences.
                applyTextStyle();
                // The layout toggle and G.saveTarjomePosition run only from the second callback
                // on, so opening the screen triggers neither.
                if (detailSelectionCount > 0) {
                    tafsirTarjomeLayout.setVisibility(translateTypeSpinner.getSelectedItemPosition() == 0 ? View.GONE : View.VISIBLE);
                    G.saveTarjomePosition();
                }
                detailSelectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fontMenuSpinner = (AppCompatSpinner) view.findViewById(R.id.spinFontMenu);
        String[] fontMenuTitles = getResources().getStringArray(R.array.FontMenuTitles);
        ArrayAdapter<String> fontMenuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                fontMenuTitles) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        fontMenuSpinner.setAdapter(fontMenuAdapter);
        fontMenuSpinner.setSelection(G.fontMenuId);
        fontMenuSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The font is looked up from the spinner's position in R.array.FontMenuNames, so
                // both arrays must list entries in the same order.
                menuSample.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "fonts/" + getResources().getStringArray(R.array.FontMenuNames)[fontMenuSpinner.getSelectedItemPosition()]));
                SharedPreferences.Editor editor = G.prefs.edit();
                // Only the preference is written; G.fontMenuId keeps its old value, so
                // onCreateView will show the old menu font until G is refreshed.
                editor.putInt("fontMenuID", fontMenuSpinner.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fontNameSpinner = (AppCompatSpinner) view.findViewById(R.id.spinFontName);
        String[] fontTitles = getResources().getStringArray(R.array.FontTitles);

        ArrayAdapter<String> fontNameAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                fontTitles) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        fontNameSpinner.setAdapter(fontNameAdapter);
        // Clearing the listener keeps setSelection from reaching an old listener. The counter
        // below is still needed because the new listener gets the layout-time callback.
        fontNameSpinner.setOnItemSelectedListener(null);
        fontNameSpinner.setSelection(G.fontNameId);
        fontNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (fontNameSelectionCount > 0) {
                    // From the second callback on, the choice goes into both G.fontNameId and the
                    // FontNameID preference.
                    G.fontNameId = fontNameSpinner
                            .getSelectedItemPosition();
                    SharedPreferences.Editor editor = G.prefs.edit();
                    editor.putInt("FontNameID", G.fontNameId);
                    editor.apply();
                    // Reapplies the menu font read from the fontMenuID preference, defaulting to
                    // index 0 when that key was never written.
                    menuSample.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getStringArray(R.array.FontMenuNames)[G.prefs.getInt("fontMenuID", 0)]));
                    // apply() updates the in-memory preferences at once, so applyTextStyle reads
                    // the FontNameID just written even before the disk write finishes.
                    applyTextStyle();
                }
                fontNameSelectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        smartActionSpinner = (AppCompatSpinner) view.findViewById(R.id.spinSmartShortAction);
        String[] smartActionTitle = getResources().getStringArray(R.array.SmartActionTitles);
        ArrayAdapter<String> smartActionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                smartActionTitle) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        smartActionSpinner.setAdapter(smartActionAdapter);
        // As with play mode, the layout-time callback writes the initial position back to
        // SmartShortActionID.
        smartActionSpinner.setSelection(G.smartShortActionId);

        smartActionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("SmartShortActionID", smartActionSpinner.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A single dialog serves all three color buttons. Each button click rebinds its OK action,
        // so the dialog always edits the button that opened it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.color_picker);
        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        final SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
        final OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
        final View.OnClickListener colorButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Button clickedButton = (Button) v;
                // The bars are attached to the picker on every open, before the color is set, so
                // the picker and its bars show the same color.
                picker.addSVBar(svBar);
                picker.addOpacityBar(opacityBar);

                // The tag holds the button's current color as an Integer. It is set when the
                // buttons are initialized below and again after each OK, and a button without a
                // tag would fail on unboxing.
                int oldColor = (int) clickedButton.getTag();
                // Giving the old and new center the same color makes the picker open showing no
                // change, with the current color as the starting point.
                picker.setNewCenterColor(oldColor);
                picker.setOldCenterColor(oldColor);
                picker.setColor(oldColor);

                Button okButton = (Button) dialog.findViewById(R.id.btnOK);
                // A new listener replaces the previous one on each open, capturing this
                // clickedButton rather than the button from an earlier open.
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swatch, tag and text color are all updated, so the next open starts
                        // from the newly chosen color.
                        clickedButton.setCompoundDrawablesWithIntrinsicBounds(AppUtils.createCircleDrawable(12, picker.getColor()), null, null, null);
                        clickedButton.setTag(picker.getColor());
                        clickedButton.setTextColor(picker.getColor());
                        SharedPreferences.Editor editor = G.prefs.edit();
                        // Maps the button id to both its G field and its preference key. Any other
                        // id changes nothing, though the editor is still applied.
                        switch (clickedButton.getId()) {
                            case R.id.btnSetTextColor:
                                G.textColor = picker.getColor();
                                editor.putInt("TextColor", G.textColor);
                                break;
                            case R.id.btnSetHighlightTextColor:
                                G.highlightTextColor = picker.getColor();
                                editor.putInt("HighLightTextColor", G.highlightTextColor);
                                break;
                            case R.id.btnSetBackgroundColor:
                                G.backgroundColor = picker.getColor();
                                editor.putInt("BackgroundColor", G.backgroundColor);
                                break;
                        }
                        editor.apply();
                        // farsiSample takes the text color directly from G, while arabicSample's
                        // text and highlight colors come from applyTextStyle below.
                        farsiSample.setTextColor(G.textColor);
                        arabicSample.setBackgroundColor(G.backgroundColor);
                        farsiSample.setBackgroundColor(G.backgroundColor);
                        dialog.dismiss();
                        // Runs after the editor is applied, so it reads the new TextColor or
                        // HighLightTextColor from the preferences.
                        applyTextStyle();
                    }
                });

                Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };

        Button textColorButton = (Button) view.findViewById(R.id.btnSetTextColor);
        Button highlightColorButton = (Button) view.findViewById(R.id.btnSetHighlightTextColor);
        Button backgroundColorButton = (Button) view.findViewById(R.id.btnSetBackgroundColor);

        textColorButton.setOnClickListener(colorButtonClickListener);
        // Each button shows its color twice, as text color and as a 12-size circle drawable from
        // AppUtils.createCircleDrawable, and also stores it in its tag for the picker.
        textColorButton.setTextColor(G.textColor);
        textColorButton.setCompoundDrawablesWithIntrinsicBounds(AppUtils.createCircleDrawable(12, G.textColor), null, null, null);
        textColorButton.setTag(G.textColor);

        highlightColorButton.setOnClickListener(colorButtonClickListener);
        highlightColorButton.setTextColor(G.highlightTextColor);
        highlightColorButton.setCompoundDrawablesWithIntrinsicBounds(AppUtils.createCircleDrawable(12, G.highlightTextColor), null, null, null);
        highlightColorButton.setTag(G.highlightTextColor);

        backgroundColorButton.setOnClickListener(colorButtonClickListener);
        backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(AppUtils.createCircleDrawable(12, G.backgroundColor), null, null, null);
        // The background button's text is drawn in the background color itself, matching how the
        // other two buttons show their own colors.
        backgroundColorButton.setTextColor(G.backgroundColor);
        backgroundColorButton.setTag(G.backgroundColor);

        fontSizeSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekBarfont);
        // The progress is set before any listener is attached, so this initial value triggers no
        // save.
        fontSizeSeekBar.setProgress(G.arabicFontSize);

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser is ignored, so any progress change, including one made in code, is
                // saved to fontSize.
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("fontSize", progress);
                editor.apply();
                // The preview adds 10 to the progress, so a progress of 20 shows the Arabic sample
                // at 30sp.
                arabicSample.setTextSize(progress + 10);
            }
        });

        tarjomeFontNameSpinner = (AppCompatSpinner) view.findViewById(R.id.spinFontTarjomeName);
        String[] fontTitlesTarjome = getResources().getStringArray(R.array.FontTarjomeTitles);

        ArrayAdapter<String> tarjomeFontNameAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                fontTitlesTarjome) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        tarjomeFontNameSpinner.setAdapter(tarjomeFontNameAdapter);

        tarjomeFontNameSpinner.setOnItemSelectedListener(null);
        // Same pattern as the main font spinner: the listener is cleared, the stored font id is
        // selected, and the counter skips the layout-time callback.
        tarjomeFontNameSpinner.setSelection(G.tarjomeFontId);
        tarjomeFontNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (tarjomeFontNameSelectionCount > 0) {
                    G.tarjomeFontId = tarjomeFontNameSpinner
                            .getSelectedItemPosition();
                    SharedPreferences.Editor editor = G.prefs.edit();
                    editor.putInt("FontTarjomeNameID", G.tarjomeFontId);
                    editor.apply();
                    // Reads back the id just stored and replaces the shared G.tarjomeFont, so
                    // other views using that field get the new font. The id must be within
                    // R.array.FontTarjomeNames.
                    G.tarjomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getStringArray(R.array.FontTarjomeNames)[G.prefs.getInt("FontTarjomeNameID",
                            G.tarjomeFontId)]);
                    farsiSample.setTypeface(G.tarjomeFont);
                }
                tarjomeFontNameSelectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tarjomeFontSizeSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekBarfontTarjome);

        // Set before the listener, so opening the screen does not rewrite fontSizeTarjome.
        tarjomeFontSizeSeekBar.setProgress(G.tarjomeFontSize);

        tarjomeFontSizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        SharedPreferences.Editor editor = G.prefs.edit();
                        editor.putInt("fontSizeTarjome", progress);
                        editor.apply();
                        // Uses the same +4 offset as onCreateView: a progress of 14 previews the
                        // translation at 18sp.
                        farsiSample.setTextSize(progress + 4);
                    }
                });

        return view;
    }
}
