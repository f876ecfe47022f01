/*
 * Shows one page of a document as right-to-left word lines with a translation pane, and plays
 * recitation or translation audio that tracks the highlighted row. refreshPage loads the page's
 * records into rows and renderVerses lays them out. selectRow highlights a row, fills the
 * translation pane and saves the position in G.prefs. playVerse fetches the track through
 * FileDownloader, VerseDownloadListener hands the file back to playFile, and progressUpdater then
 * ticks on the main handler, moving the highlight or switching tracks as the playback time crosses
 * row boundaries.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import ir.drararia.SmartNahjAlbalaghe.libs.SplitView;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;
import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.audio.Doa;
import app.audio.FileDownloader;
import app.audio.MadahRecord;
import app.audio.TextRecord;
import app.audio.TimeFormatter;
import app.common.AppUtils;
import app.common.DatabaseHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The activity is registered in G.pageActivity from onStart until onDestroy, and the static
 * instance field points at the last one created.
 */
public class PageActivity extends Activity {

    /**
     * The download in progress; each playVerse call replaces it, and the download dialog's cancel
     * button cancels it.
     */
    public FileDownloader downloader;
    /**
     * Shared MediaPlayer. DownloadFinishedHandler replaces it with a reset player before every
     * playFile, and progressUpdater polls its position.
     */
    MediaPlayer player;
    /**
     * The current document, loaded in onCreate from G.currentDoa. Its files, mIds and mTitles
     * arrays are indexed by the 15 slots of the track panel, and selectedIndex names the chosen
     * slot.
     */
    public Doa pageData;
    /**
     * Records of the page on screen, loaded by refreshPage. Callers index it with a row number
     * minus TextRecord.firstRow(rows), so it must be reloaded whenever G.currentPage changes.
     */
    ArrayList<TextRecord> rows;
    /**
     * Set in onCreate; playFile uses it as the context for its messages.
     */
    static Activity instance;
    /**
     * Panels found in onCreate. playerLayout and searchFooter are toggled together, one visible
     * and the other gone, so the footer shows while no audio plays.
     */
    LinearLayout rightPanel, leftPanel, upPanel, bottomPanel, helpPanel, madahPanel, panMain, searchFooter, quranTextPanel,playerLayout;    RelativeLayout mainLayout;
    ImageView madahImage, handleImage, playButton, languageImage, bookmarkImage;
    /**
     * Views of the 15 track slots, matched by index to madahTexts, madahRows and the pageData
     * arrays; each view's tag holds its index.
     */
    private ImageView[] madahImages = new ImageView[15];
    TextView nextPageText, prePageText, doaFaslText, doaNameText, spaceUpText, searchText, detailText, currentTimeText,
            totalTimeText;
    private TextView[] madahTexts = new TextView[15];
    private TableRow[] madahRows = new TableRow[15];
    Button topLeftButton, bottomRightButton, bottomLeftButton;
    SplitView splitView;
    ScrollView translateScroll;
    private SeekBar seekBar;
    // true while the user's finger is on the seek bar
    private boolean seekBarDragged;
    ProgressDialog downloadDialog;
    int selectMode = 0;
    /**
     * In play mode 2, tells which track is playing: false for the recitation, true for the
     * translation. progressUpdater flips it at each row boundary.
     */
    boolean playingTranslation = false;
    /**
     * Shown by playVerse instead of playback when G.smartNahjEnabled is off and the document is
     * not in G.menuIds. Built once in onCreate.
     */
    private Dialog premiumDialog;
    /**
     * Playback window, in milliseconds, of the row progressUpdater last found. playVerse resets
     * both ends to 0, and that 0..0 pair marks a freshly started track.
     */
    private int rangeStart = 0;
    private int rangeEnd = 0;
    /**
     * True between playFile and stopPlayback. It keeps progressUpdater from being posted twice,
     * and it decides whether word taps and slot picks start playback.
     */
    private boolean playing;
    /**
     * Player position and track length in milliseconds, refreshed by playFile and progressUpdater
     * and shown by the seek bar listener.
     */
    private long currentPosition = 0;
    private long duration = 0;
    /**
     * Created with the activity on the main thread, so progressUpdater runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Looks for fileName plus .mp3 under G.appFolder in the storage paths, primary first. A file
     * that is found is offered to the chooser as a file Uri; otherwise the not-found message goes
     * through AppUtils.showMessageDialogAndFinish.
     */
    public static void shareAudio(Activity context, String fileName) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("audio/*");
        File outputFile = AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder,
                fileName + ".mp3");
        if (outputFile != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.اشتراک_گذاری_از_طریق)));
        } else {
            AppUtils.showMessageDialogAndFinish(context, context.getString(R.string.فایل_یافت_نشد), false);
        }
    }

    /**
     * Sends text as text/plain through the system chooser, with a localized chooser title.
     */
    public static void shareText(Activity context, String text) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.اشتراک_گذاری_از_طریق)));
    }

    /**
     * True shows the play icon, hides the player bar and shows the search footer; false does the
     * opposite with the stop icon. It only sets the playing flag, so callers must handle the
     * player and progressUpdater themselves, as stopPlayback does.
     */
    private void setPlayButtonState(Boolean isStopped) {

        if (isStopped) {
            playButton.setImageResource(R.drawable.play);
            playerLayout.setVisibility(View.GONE);
            searchFooter.setVisibility(View.VISIBLE);
            playing = false;
        } else {
            playButton.setImageResource(R.drawable.stop);
            playing = true;
            playerLayout.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.GONE);
        }

    }

    /**
     * Completion listener for the current track: removes all highlights and stops, leaving
     * G.currentRow unchanged.
     */
    private void onPlaybackComplete(MediaPlayer mp) {
        clearHighlights();
        stopPlayback();
    }

    /**
     * Sets the mode toggle image: slot 0's artwork for play mode 0 and slot 4's for mode 1. The
     * disabled artwork set is used when that slot's mp3 is not on storage, and any other mode
     * leaves the image as it is.
     */
    private void updateReciterImage() {
        switch (G.playMode) {
            case 0:
                if (AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder,
                        pageData.files[0] + ".mp3") == null) {
                    languageImage.setImageBitmap(Doa.loadAssetBitmap("reciter_dis/a" + pageData.mIds[0] + ".png"));
                } else {
                    languageImage.setImageBitmap(Doa.loadAssetBitmap("reciter/a" + pageData.mIds[0] + ".png"));
                }
                break;
            case 1:
                if (AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder,
                        pageData.files[4] + ".mp3") == null) {
                    languageImage.setImageBitmap(Doa.loadAssetBitmap("reciter_dis/a" + pageData.mIds[4] + ".png"));
                } else {
                    languageImage.setImageBitmap(Doa.loadAssetBitmap("reciter/a" + pageData.mIds[4] + ".png"));
                }
                break;
        }
    }

    /**
     * Rebuilds parentLayout as lines of word views that fit the panel width. Words collect in TVs
     * along with their running width. When a word would reach the width, or carries a newline, the
     * collected words are added in reverse, so the first word sits at the right edge, and a new
     * line begins with that word. Each word view is tagged with its TextRecord, which selectRow
     * and clearHighlights read later.
     */
    private void renderVerses(LinearLayout parentLayout, ArrayList<TextRecord> rows) {
        parentLayout.removeAllViews();

        Typeface tf = Typeface
                .createFromAsset(getAssets(), "fonts/" + getResources().getStringArray(R.array.FontNames)[G.fontNameId]);

        // Available width is the screen width minus the panel margin on both sides; e.g. 1080 px
        // with a margin of 24 px leaves 1032 px.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenWidth -= 2 * AppUtils.dpToPx(getResources().getInteger(R.integer.panel_margin), this);
        if (rows.size() > 0) {
            LinearLayout layRow = new LinearLayout(this);
            LayoutParams prm = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            prm.setMargins(0, 0, 0, 0);
            prm.gravity = Gravity.CENTER;
            layRow.setLayoutParams(prm);
            layRow.setGravity(Gravity.CENTER);
            layRow.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<TextView> TVs = new ArrayList<>();
            int rowWidth = 0;
            for (TextRecord textRecord : rows) {
                // A record of row 1 starts the document. The pending line is flushed, even when it
                // is empty, and the title view and a spacer are added before this record's words.
                if (textRecord.row == 1) {
                    for (int j = TVs.size() - 1; j > -1; j--) {
                        layRow.addView(TVs.get(j));
                    }
                    parentLayout.addView(layRow);

                    TVs.clear();

                    // create row
                    layRow = new LinearLayout(this);
                    prm = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    prm.gravity = Gravity.CENTER;
                    prm.setMargins(0, 1, 3, 0);
                    layRow.setLayoutParams(prm);
                    layRow.setGravity(Gravity.CENTER);
                    layRow.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout rowSpace = new LinearLayout(this);
                    LayoutParams prmSpace = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    prmSpace.gravity = Gravity.CENTER;
                    prmSpace.setMargins(0, 1, 3, 0);
                    rowSpace.setLayoutParams(prmSpace);
                    rowSpace.setGravity(Gravity.CENTER);
                    rowSpace.setOrientation(LinearLayout.HORIZONTAL);

                    View v = getLayoutInflater().inflate(R.layout.page_doa_title, null);
                    TextView sn = (TextView) v.findViewById(R.id.textViewSuraName);
                    sn.setTypeface(tf);
                    sn.setText(pageData.title);
                    parentLayout.addView(v);
                    parentLayout.addView(rowSpace);
                    rowWidth = 0;

                }

                // Splitting on single spaces gives each word its own view, so words wrap
                // independently.
                String[] words = textRecord.text.split(" ");
                ArrayList<String> wordList = new ArrayList<>();
                for (String word : words) {
                    wordList.add(word);
                }

                // Main-text records other than the page's last row keep a trailing space on their
                // last word, which separates rows that share a line.
                if (textRecord.mainText == 0 && textRecord.row != TextRecord.lastRow(rows)) {
                    wordList.set(wordList.size() - 1,
                            wordList.get(wordList.size() - 1) + " ");
                }

                for (int i = 0; i < wordList.size(); i++) {

                    TextView tv = new TextView(this, null,
                            android.R.attr.textColorLink);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    tv.setLayoutParams(params);
                    tv.setGravity(Gravity.RIGHT);
                    tv.setTextSize(G.arabicFontSize + G.defaultLineSpacing);
                    tv.setTag(textRecord);
                    tv.setPadding(2, 1, 1, 1);
                    tv.setTextColor(G.textColorStates);
                    // mainText 0 marks selectable text: its $ markers are dropped and it gets tap
                    // and long-press handlers. Other records are drawn as non-interactive brown
                    // text in the translation font.
                    if (textRecord.mainText == 0) {
                        tv.setText(wordList.get(i).replace("$", ""));
                        tv.setTypeface(tf);
                        tv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                TextRecord record = (TextRecord) v.getTag();

                                // smartShortActionId 1 plays from the tapped row. Otherwise the
                                // tap only moves the selection, and it is ignored while audio
                                // plays.
                                if (G.smartShortActionId == 1) {
                                    playVerse(G.playMode, record.row);
                                } else {
                                    if (!playing) {
                                        selectRow(record.row);
                                    }
                                }
                                if(G.vibrateOnTouch){
                                    Vibrator v1 = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                                    v1.vibrate(50);
                                }
                            }
                        });
                        tv.setOnLongClickListener(new BookmarkLongClickListener(this, textRecord, rows));
                    } else {
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setTextColor(Color.parseColor("#7e4d01"));
                        tv.setText(wordList.get(i));
                        tv.setTypeface(G.tarjomeFont);
                    }

                    // measure(0, 0) measures without constraints, which gives the word's natural
                    // width. Example with 1032 px available: words of 300, 400 and 350 px sum to
                    // 300, 700, then 1050, so the third word opens a new line and rowWidth
                    // restarts at 350.
                    tv.measure(0, 0);
                    rowWidth += tv.getMeasuredWidth();
                    String text = tv.getText().toString();
                    if (rowWidth < screenWidth && !text.contains("\n")) {
                        TVs.add(tv);
                    } else {
                        // A newline inside a word forces a line break; the newline is removed and
                        // the word opens the next line.
                        if (text.contains("\n")) {
                            tv.setText(text.replace("\n", ""));
                        }
                        for (int j = TVs.size() - 1; j > -1; j--) {
                            layRow.addView(TVs.get(j));
                        }
                        parentLayout.addView(layRow);
                        TVs.clear();

                        // create row
                        layRow = new LinearLayout(this);
                        prm = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        prm.gravity = Gravity.CENTER;
                        prm.setMargins(0, 0, 0, 0);
                        layRow.setLayoutParams(prm);
                        layRow.setGravity(Gravity.CENTER);
                        layRow.setOrientation(LinearLayout.HORIZONTAL);

                        TVs.add(tv);
                        rowWidth = tv.getMeasuredWidth();
                    }
                }
            }
            // Flushes the last, partly filled line.
            for (int j = TVs.size() - 1; j > -1; j--) {
                layRow.addView(TVs.get(j));
            }
            parentLayout.addView(layRow);
        }

    }

    /**
     * Sets the layout weight of the space above the text to 66 in portrait and to 115 otherwise.
     * Nothing happens before spaceUpText has been found.
     */
    public void adjustSplitWeight(Configuration newConfig) {
        View page;
        LayoutParams l = null;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (spaceUpText != null) {
                page = spaceUpText;
                l = new LayoutParams(page.getLayoutParams());
                l.weight = page == spaceUpText ? 66 : 36;
            } else {
                return;
            }
        } else {
            if (spaceUpText != null) {
                page = spaceUpText;
                l = new LayoutParams(page.getLayoutParams());
                l.weight = page == spaceUpText ? 115 : 33;
            } else {
                return;
            }
        }
        page.setLayoutParams(l);
    }

    /**
     * Removes the pending progress tick first, so progressUpdater no longer polls, then resets the
     * controls. The player is only paused; the next track's DownloadFinishedHandler resets it.
     */
    void stopPlayback() {
        handler.removeCallbacks(progressUpdater);
        setPlayButtonState(Boolean.TRUE);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump, so views inflated by this activity pass through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings may have changed in another screen, so they and the requested orientation are
        // reloaded before the result is handled.
        G.loadSettings(this);
        switch (G.orientationType) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        switch (requestCode) {
            // Request 1 comes back from the settings screen: the page is rebuilt with the new
            // fonts and colours and the current row is selected again.
            case 1:
                rows = TextRecord.loadPage(G.currentDoa, G.currentPage);
                refreshPage();
                selectRow(G.currentRow);
                break;
            // Request 550 comes back from the search screen. On success its Row extra chooses the
            // row and the page is derived from it; a cancelled search changes nothing.
            case 550:
                if (resultCode != RESULT_OK)
                    return;
                int Row = data.getIntExtra("Row", 0);
                G.currentPage = TextRecord.pageOfRow(Row, G.currentDoa);
                refreshPage();
                selectRow(Row);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Background drawables are cleared and then set again, so the views load them anew after
        // the rotation.
        rightPanel.setBackgroundResource(0);
        leftPanel.setBackgroundResource(0);
        upPanel.setBackgroundResource(0);
        upPanel.setBackgroundResource(R.drawable.bg2);
        bottomPanel.setBackgroundResource(0);
        bottomPanel.setBackgroundResource(R.drawable.bg8_1);
        handleImage.setImageBitmap(null);
        handleImage.setImageResource(R.drawable.line);
        super.onConfigurationChanged(newConfig);

        // The words are laid out again because the available width has changed.
        refreshPage();
        adjustSplitWeight(newConfig);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        G.screenHeight = displaymetrics.heightPixels;
        G.screenWidth = displaymetrics.widthPixels;

        // When the orientation differs from the one stored with the split position, the position
        // is scaled by the new height over the new width. Example: 1248 on a 1920-pixel-tall
        // portrait screen becomes 1080 × 1248 / 1920 = 702 in landscape, still 65 percent.
        if (G.prefs.getInt("Orientation", AppUtils.getScreenOrientation(PageActivity.this)) != AppUtils
                .getScreenOrientation(PageActivity.this)) {
            G.tarjomePosition = (int) (G.screenHeight
                    * ((float) G.tarjomePosition / (float) G.screenWidth));
            SharedPreferences.Editor editor = G.prefs.edit();
            editor.putFloat("TarjomePos", G.tarjomePosition);
            editor.putInt("Orientation", AppUtils.getScreenOrientation(PageActivity.this));
            editor.apply();
        }
        // Selecting the row again restores the highlight and translation that the rebuild removed.
        selectRow(G.currentRow);
        AppUtils.sizeImageToScreenWidth(this, R.id.imgHelp_Page_bottom,
                (float) getResources().getDrawable(R.drawable.help_bottom).getIntrinsicHeight()
                        / (float) getResources().getDrawable(R.drawable.help_bottom).getIntrinsicWidth());
    }

    /**
     * Applies the saved display settings, wires every control, then reads the target position from
     * a data Uri or from the extras and draws the page. With neither, it returns right after the
     * track-panel lookups, before pageData is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadSettings(this);
        instance = this;
        if (G.fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (G.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        switch (G.orientationType) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
        setContentView(R.layout.page_activity);

        leftPanel = (LinearLayout) findViewById(R.id.panLeft);
        rightPanel = (LinearLayout) findViewById(R.id.panRight);
        bottomPanel = (LinearLayout) findViewById(R.id.panBottom);
        upPanel = (LinearLayout) findViewById(R.id.panUp);
        panMain = (LinearLayout) findViewById(R.id.pan_main);
        quranTextPanel = (LinearLayout) findViewById(R.id.panQuranText);
        handleImage = (ImageView) findViewById(R.id.handle);
        spaceUpText = (TextView) findViewById(R.id.txtSpaceUp);
        mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);

        seekBar = findViewById(R.id.barDownloader);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The time text is refreshed on every change, including the ones progressUpdater
                // makes while playing.
                currentTimeText.setText(TimeFormatter.formatDuration(currentPosition) + "/" + TimeFormatter.formatDuration(duration));
                // Only user drags act. In timing mode (G.timingMode) the drag seeks the player
                // directly; otherwise playback restarts from the start of the row at the dragged
                // time of the track playing, so seeking goes by whole rows, once the drag ends.
                if (fromUser == true) {
                    if (G.timingMode) {
                        player.seekTo(progress);
                    } else if (!seekBarDragged) {
                        stopPlayback();
                        playVerse(G.playMode, G.playMode == 1 || (G.playMode == 2 && playingTranslation)
                                ? TextRecord.rowAtTranslateTime(progress, pageData.docId)
                                : TextRecord.rowAtTime(progress, pageData.selectedIndex, pageData.docId));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarDragged = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarDragged = false;
                // Releasing the thumb replays the final position as a user change, now with
                // seekBarDragged false, so the row jump happens once per drag.
                onProgressChanged(seekBar, seekBar.getProgress(), true);
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Only the height is stored here; the bottom-panel long press below depends on it.
        G.screenHeight = displaymetrics.heightPixels;

        AppUtils.applyTypeface(this, this.findViewById(android.R.id.content),
                G.defaultFont);
        ((SplitView) findViewById(R.id.split_view)).collapse();
        AppUtils.sizeImageToScreenWidth(this, R.id.imgHelp_Page_bottom,
                (float) getResources().getDrawable(R.drawable.help_bottom).getIntrinsicHeight()
                        / (float) getResources().getDrawable(R.drawable.help_bottom).getIntrinsicWidth());
        helpPanel = (LinearLayout) findViewById(R.id.pHelp);
        AppUtils.applyTypeface(this, this.findViewById(R.id.pHelp), G.tarjomeFont);
        // HELP_PageInt counts page openings and is incremented on every creation, so the help
        // overlay shows only when the stored count is 1: hidden on the first opening (0), shown on
        // the second (1), hidden from then on.
        if (G.prefs.getInt("HELP_PageInt", 0) == 1) {
            helpPanel.setVisibility(View.VISIBLE);
            mainLayout.setClickable(false);
            helpPanel.setClickable(true);
        } else {
            helpPanel.setVisibility(View.GONE);
        }
        int res = G.prefs.getInt("HELP_PageInt", 0);
        G.prefs.edit().putInt("HELP_PageInt", ++res).commit();
        // A long press on the bottom panel resets the split to 65 percent of the screen height,
        // e.g. 1248 on a 1920-pixel screen. It stores that value with the current orientation for
        // the rescaling in onConfigurationChanged.
        bottomPanel.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                G.tarjomePosition = G.screenHeight * 65 / 100;
                splitView.setSplitPosition(G.tarjomePosition);
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putFloat("TarjomePos", G.tarjomePosition);
                editor.putInt("Orientation", AppUtils.getScreenOrientation(PageActivity.this));
                editor.apply();
                return true;
            }
        });

        splitView = (SplitView) findViewById(R.id.split_view);
        splitView.collapse();
        translateScroll = (ScrollView) findViewById(R.id.content_translate);
        translateScroll.setVisibility(View.GONE);
        playerLayout = this.findViewById(R.id.pPlayerLayout);
        playerLayout.setVisibility(View.GONE);
        searchFooter = this.findViewById(R.id.pFooterSearch);
        searchFooter.setVisibility(View.VISIBLE);
        premiumDialog = new Dialog(this);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        premiumDialog.setContentView(R.layout.premium_dialog);
        LinearLayout ll = premiumDialog.findViewById(R.id.premium_dialog_layout);
        AppUtils.applyTypeface(G.appContext, ll, G.defaultFont);
        final Button disableButton = premiumDialog.findViewById(R.id.btnDisableSmartAction);
        // The second explanation text and the disable button appear only while smartShortActionId
        // is non-zero.
        premiumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                int visibility = View.GONE;
                if (G.smartShortActionId == 0) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                premiumDialog.findViewById(R.id.txtDetail2).setVisibility(visibility);
                disableButton.setVisibility(visibility);
            }
        });
        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the id to 0 makes word taps select the row again instead of playing it.
                G.smartShortActionId = 0;
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("SmartShortActionID", G.smartShortActionId);
                editor.apply();
                premiumDialog.dismiss();
                AppUtils.showMessageDialog(PageActivity.this, getString(R.string.غیرفعال_شدن_قلم_هوشمند));
            }
        });
        Button gotoBuy = premiumDialog.findViewById(R.id.btnGoPurchace);
        gotoBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumDialog.dismiss();
                Intent i = new Intent(PageActivity.this, MahsulatActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        Button gotoSpecialDoa = premiumDialog.findViewById(R.id.btnDemo);
        // The demo opens document 1 at page 1, row 1, finishing this activity before starting the
        // new one so only one stays open.
        gotoSpecialDoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumDialog.dismiss();
                Intent i = new Intent(PageActivity.this, PageActivity.class);
                i.putExtra("Row", 1);
                i.putExtra("Page", 1);
                i.putExtra("Doa", 1);
                i.putExtra("PlayLoad", false);
                i.putExtra("Select", 0);
                finish();
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        final Button close = premiumDialog.findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumDialog.dismiss();
            }
        });

        topLeftButton = (Button) findViewById(R.id.btnTL);
        topLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpPanel.setVisibility(View.VISIBLE);
                mainLayout.setClickable(false);
                helpPanel.setClickable(true);
            }
        });

        bottomRightButton = (Button) findViewById(R.id.btnBR);
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SettingActivity.class);
                // Request code 1 makes onActivityResult reload the settings and redraw the page.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });

        playButton = (ImageView) findViewById(R.id.btnPlay);

        bottomLeftButton = (Button) findViewById(R.id.btnBL);
        // The play button toggles: it stops when playing, and otherwise plays from G.currentRow in
        // G.playMode.
        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playing) {
                    stopPlayback();
                } else {
                    playVerse(G.playMode, G.currentRow);
                }
            }
        });

        detailText = (TextView) findViewById(R.id.txtDetail);
        detailText.setTypeface(G.tarjomeFont);
        detailText.setTextSize(G.tarjomeFontSize + G.defaultGridSize);
        // A long press on the translation pane offers three actions: share the current row, share
        // the whole page with translations, or open the search screen on tab 0 for this document.
        // The search result comes back as request 550.
        detailText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BottomSheet.Builder builder = new BottomSheet.Builder(PageActivity.this);
                builder.sheet(R.menu.tarjome_menu);
                builder.listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent in;
                        switch (i) {
                            case (R.id.itemShareTarjomeFaraz):
                                // The rows list starts at the page's first row (firstRow, as in
                                // showDetail), so the index is the offset into the page. Example:
                                // the page starts at row 12 and the current row is 14, giving
                                // rows.get(2).
                                shareText(PageActivity.this, rows.get(G.currentRow - TextRecord
                                        .firstRow(rows)).text + "\n" + rows
                                        .get(G.currentRow - TextRecord
                                                .firstRow(rows))
                                        .translate);
                                break;
                            case (R.id.itemShareTarjomePage):
                                String m = "";

                                for (int k = 0; k < rows.size(); k++) {
                                    // Each record contributes its text, its translation and a
                                    // blank line.
                                    m = m + rows.get(k).text + "\n" + rows.get(k).translate + "\n\n";
                                }
                                shareText(PageActivity.this, m);
                                break;
                            case (R.id.itemSearchTarjome):
                                in = new Intent(getApplicationContext(), SearchActivity.class);
                                in.putExtra("ACTIVE_TAB", 0);
                                in.putExtra("DOA_ID", rows.get(0).docId);
                                startActivityForResult(in, 550);
                                break;
                        }
                    }
                });
                builder.title(rows.get(0).docTitle);
                builder.show();
                return true;
            }
        });

        searchText = (TextView) findViewById(R.id.txtSearch);

        // Tapping the search field opens the search screen on tab 1 for this document; its result
        // is handled as request 550.
        searchText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), SearchActivity.class);
                in.putExtra("ACTIVE_TAB", 1);
                in.putExtra("DOA_ID", rows.get(0).docId);
                startActivityForResult(in, 550);
            }
        });

        quranTextPanel = (LinearLayout) findViewById(R.id.panQuranText);
        bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
        bookmarkImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The bookmark is matched by page and document only. Tapping on a bookmarked page
                // clears all three values to 0; otherwise the current row, page and document
                // replace any earlier bookmark. Either way the values are saved at once.
                if (G.currentPage == G.bookmarkPage
                        && G.currentDoa == G.bookmarkDoa) {
                    bookmarkImage.setImageResource(R.drawable.bookmarked_handset);
                    G.bookmarkPage = 0;
                    G.bookmarkDoa = 0;
                    G.bookmarkRow = 0;
                } else {
                    bookmarkImage.setImageResource(R.drawable.bookmark_bookmarked);
                    G.bookmarkRow = G.currentRow;
                    G.bookmarkPage = G.currentPage;
                    G.bookmarkDoa = G.currentDoa;
                }
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("BookMarkDoa", G.bookmarkDoa);
                editor.putInt("BookMarkPage", G.bookmarkPage);
                editor.putInt("BookMarkRow", G.bookmarkRow);
                editor.apply();
            }
        });

        Typeface menuTextFont = Typeface
                .createFromAsset(G.appContext.getAssets(), "fonts/" + G.appContext.getResources()
                        .getStringArray(R.array.FontMenuNames)[G.fontMenuId]);
        doaFaslText = (TextView) findViewById(R.id.txtDoaFasl);
        doaFaslText.setTypeface(menuTextFont);
        doaNameText = (TextView) findViewById(R.id.txtDoaName);
        doaNameText.setTypeface(menuTextFont);

        currentTimeText = (TextView) findViewById(R.id.txtCurrentTime);
        currentTimeText.setText("");
        currentTimeText.setTypeface(G.defaultFont);
        totalTimeText = (TextView) findViewById(R.id.txtTotalTime);
        totalTimeText.setText("");
        totalTimeText.setTypeface(G.defaultFont);

        nextPageText = (TextView) findViewById(R.id.textViewNextPage);
        nextPageText.setTypeface(G.defaultFont);
        nextPageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Next and previous move one page and select the row TextRecord.findRowOnPage
                // gives for it. refreshPage hides the arrows on the last and first pages.
                goToPage(G.currentPage + 1, Boolean.TRUE, G.currentDoa, TextRecord.findRowOnPage(G.currentPage + 1, G.currentDoa));
            }
        });

        prePageText = (TextView) findViewById(R.id.textViewPrePage);
        prePageText.setTypeface(G.defaultFont);
        prePageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToPage(G.currentPage - 1, Boolean.TRUE, G.currentDoa, TextRecord.findRowOnPage(G.currentPage - 1, G.currentDoa));
            }
        });

        madahPanel = (LinearLayout) findViewById(R.id.panSelectMadah);
        madahPanel.setVisibility(View.GONE);
        mainLayout.setClickable(true);
        madahImage = (ImageView) findViewById(R.id.imgMadah);

        madahImages[0] = (ImageView) findViewById(R.id.imgMadah1);
        madahImages[1] = (ImageView) findViewById(R.id.imgMadah2);
        madahImages[2] = (ImageView) findViewById(R.id.imgMadah3);
        madahImages[3] = (ImageView) findViewById(R.id.imgMadah4);
        madahImages[4] = (ImageView) findViewById(R.id.imgMadah5);
        madahImages[5] = (ImageView) findViewById(R.id.imgMadah6);
        madahImages[6] = (ImageView) findViewById(R.id.imgMadah7);
        madahImages[7] = (ImageView) findViewById(R.id.imgMadah8);
        madahImages[8] = (ImageView) findViewById(R.id.imgMadah9);
        madahImages[9] = (ImageView) findViewById(R.id.imgMadah10);
        madahImages[10] = (ImageView) findViewById(R.id.imgMadah11);
        madahImages[11] = (ImageView) findViewById(R.id.imgMadah12);
        madahImages[12] = (ImageView) findViewById(R.id.imgMadah13);
        madahImages[13] = (ImageView) findViewById(R.id.imgMadah14);
        madahImages[14] = (ImageView) findViewById(R.id.imgMadah15);

        madahTexts[0] = (TextView) findViewById(R.id.txtMadah1);
        madahTexts[1] = (TextView) findViewById(R.id.txtMadah2);
        madahTexts[2] = (TextView) findViewById(R.id.txtMadah3);
        madahTexts[3] = (TextView) findViewById(R.id.txtMadah4);
        madahTexts[4] = (TextView) findViewById(R.id.txtMadah5);
        madahTexts[5] = (TextView) findViewById(R.id.txtMadah6);
        madahTexts[6] = (TextView) findViewById(R.id.txtMadah7);
        madahTexts[7] = (TextView) findViewById(R.id.txtMadah8);
        madahTexts[8] = (TextView) findViewById(R.id.txtMadah9);
        madahTexts[9] = (TextView) findViewById(R.id.txtMadah10);
        madahTexts[10] = (TextView) findViewById(R.id.txtMadah11);
        madahTexts[11] = (TextView) findViewById(R.id.txtMadah12);
        madahTexts[12] = (TextView) findViewById(R.id.txtMadah13);
        madahTexts[13] = (TextView) findViewById(R.id.txtMadah14);
        madahTexts[14] = (TextView) findViewById(R.id.txtMadah15);

        madahRows[0] = (TableRow) findViewById(R.id.tblRow1);
        madahRows[1] = (TableRow) findViewById(R.id.tblRow2);
        madahRows[2] = (TableRow) findViewById(R.id.tblRow3);
        madahRows[3] = (TableRow) findViewById(R.id.tblRow4);
        madahRows[4] = (TableRow) findViewById(R.id.tblRow5);
        madahRows[5] = (TableRow) findViewById(R.id.tblRow6);
        madahRows[6] = (TableRow) findViewById(R.id.tblRow7);
        madahRows[7] = (TableRow) findViewById(R.id.tblRow8);
        madahRows[8] = (TableRow) findViewById(R.id.tblRow9);
        madahRows[9] = (TableRow) findViewById(R.id.tblRow10);
        madahRows[10] = (TableRow) findViewById(R.id.tblRow11);
        madahRows[11] = (TableRow) findViewById(R.id.tblRow12);
        madahRows[12] = (TableRow) findViewById(R.id.tblRow13);
        madahRows[13] = (TableRow) findViewById(R.id.tblRow14);
        madahRows[14] = (TableRow) findViewById(R.id.tblRow15);
        // A data Uri carries the document id as its first path segment and opens page 1, row 1;
        // the data and the intent are cleared afterwards. Otherwise the Page, Doa, Row and Select
        // extras are used.
        if (getIntent().getData() != null) {
            String arg = getIntent().getData().getPathSegments().get(0);
            G.currentPage = 1;
            G.currentDoa = Integer.valueOf(arg);
            G.currentRow = 1;
            getIntent().setData(null);
            setIntent(null);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // Without a target the screen stays wired but empty: pageData, the page and the
                // track panel are never filled.
                return;
            } else {
                G.currentPage = extras.getInt("Page");
                G.currentDoa = extras.getInt("Doa");
                G.currentRow = extras.getInt("Row");
                selectMode = extras.getInt("Select");
            }
        }
        // The opened position is saved immediately as the current position.
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("CurrentPage", G.currentPage);
        editor.putInt("CurrentDoa", G.currentDoa);
        editor.putInt("CurrentRow", G.currentRow);
        editor.apply();

        pageData = Doa.loadDoc(G.currentDoa);
        doaFaslText.setText(pageData.faslTitle);
        doaFaslText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PageActivity.this, MenuActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                finish();
            }
        });
        doaNameText.setText(pageData.shortTitle);

        LinearLayout timingPanels = (LinearLayout) findViewById(R.id.panTiming);
        // Timing mode records row times into the text table while the track plays. The column
        // written is t_time followed by the stored R<doa>_Sel preference plus one, e.g. a
        // preference of 2 writes t_time3.
        if (G.timingMode) {
            timingPanels.setVisibility(View.VISIBLE);
            Button btnSet = (Button) findViewById(R.id.btnCut);
            btnSet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (player != null) {
                        // finalValue is the player position in milliseconds.
                        int finalValue = Math.round(player.getCurrentPosition());
                        Toast.makeText(G.appContext,
                                "برای فراز " + G.currentRow + " زمان  " + finalValue + " ثانیه ثبت شد",
                                Toast.LENGTH_SHORT).show();
                        // The row counter advances before the update, so the captured time is
                        // written to the row after the one named in the toast.
                        G.currentRow++;
                        selectRow(G.currentRow);
                        DatabaseHelper.database.execSQL(
                                "update text set t_time" + (G.prefs.getInt("R" + G.currentDoa + "_Sel", 0)
                                        + 1) + "=" + finalValue + "  where d_id=" + G.currentDoa + " and t_row="
                                        + G.currentRow);
                    }
                }
            });
            Button btnSkip = (Button) findViewById(R.id.btnSkip);
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        // Skip advances the row and clears that row's time without moving the
                        // selection.
                        G.currentRow++;
                        DatabaseHelper.database.execSQL(
                                "update text set t_time" + (G.prefs.getInt("R" + G.currentDoa + "_Sel", 0)
                                        + 1) + "=null  where d_id=" + G.currentDoa + " and t_row="
                                        + G.currentRow);
                    }
                }
            });
            Button btnClearAll = (Button) findViewById(R.id.btnClearAll);
            btnClearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRow(G.currentRow);
                    // Clear all empties every time of this document in the column, then sets row 1
                    // to start at 0.
                    DatabaseHelper.database.execSQL(
                            "update text set t_time" + (G.prefs.getInt("R" + G.currentDoa + "_Sel", 0)
                                    + 1) + "=null  where d_id=" + G.currentDoa);
                    DatabaseHelper.database.execSQL(
                            "update text set t_time" + (G.prefs.getInt("R" + G.currentDoa + "_Sel", 0)
                                    + 1) + "=0  where d_id=" + G.currentDoa + "  and t_row=1");
                }
            });

        } else {
            timingPanels.setVisibility(View.GONE);
        }

        // The header image shows the selected slot. Tapping it refreshes all 15 slot images,
        // enabled or disabled depending on whether each mp3 is on storage, then opens the panel
        // and makes the main layout unclickable.
        madahImage.setImageBitmap(MadahRecord.loadAsset("reciter/a" + pageData.mIds[pageData.selectedIndex] + ".png"));
        madahImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < 15; i++) {
                    if (AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder,
                            pageData.files[i] + ".mp3") != null) {
                        madahImages[i].setImageBitmap(MadahRecord.loadAsset("reciter/a" + pageData.mIds[i] + ".png"));
                    } else {
                        madahImages[i].setImageBitmap(MadahRecord.loadAsset("reciter_dis/a" + pageData.mIds[i] + ".png"));
                    }
                }
                madahPanel.setVisibility(View.VISIBLE);
                mainLayout.setClickable(false);
                madahPanel.setClickable(true);
            }
        });

        languageImage = (ImageView) findViewById(R.id.imgLanguage);
        updateReciterImage();
        languageImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Toggles between recitation (0) and translation (1); any other mode becomes 0. If
                // audio is playing, it restarts at the current row in the new mode.
                G.playMode = G.playMode != 0 ? 0 : 1;
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("PlayModeID", G.playMode);
                editor.apply();
                updateReciterImage();
                if (playing) {
                    playVerse(G.playMode, G.currentRow);
                }
            }
        });
        // Slots whose mIds entry is 0 are hidden. Other slots show their title and the track's
        // whole minutes (integer division, e.g. 754000 ms gives 12), dark text if the file is on
        // storage and grey text if not, with a grey background on the selected slot.
        for (int iCounter = 0; iCounter < 15; ++iCounter) {
            madahImages[iCounter].setTag(iCounter);
            madahTexts[iCounter].setTag(iCounter);
            madahRows[iCounter].setTag(iCounter);
            madahRows[iCounter].setPadding(30, 10, 30, 10);
            if (pageData.mIds[iCounter] != 0) {
                madahRows[iCounter].setVisibility(View.VISIBLE);
                madahImages[iCounter].setVisibility(View.VISIBLE);
                madahTexts[iCounter].setVisibility(View.VISIBLE);
                madahTexts[iCounter].setText(
                        pageData.mTitles[iCounter] + " (" + Doa.getTrackTime(pageData.docId, iCounter + 1) / 60000 + " دقیقه)");
                madahTexts[iCounter].setTextSize(16);
                if (AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder,
                        pageData.files[iCounter] + ".mp3") != null) {
                    madahImages[iCounter].setImageBitmap(MadahRecord.loadAsset("reciter/a" + pageData.mIds[iCounter] + ".png"));
                    madahTexts[iCounter].setTextColor(Color.parseColor("#111111"));
                } else {
                    madahImages[iCounter].setImageBitmap(MadahRecord.loadAsset("reciter_dis/a" + pageData.mIds[iCounter] + ".png"));
                    madahTexts[iCounter].setTextColor(Color.parseColor("#999999"));
                }
                madahRows[iCounter]
                        .setBackgroundColor((iCounter == pageData.selectedIndex) ? Color.LTGRAY : Color.WHITE);
                madahRows[iCounter].setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Picking a different slot stops the current track and replays from the
                        // current row when G.smartNahjEnabled is set or the document is in
                        // G.menuIds. Picking the selected slot only starts playback if nothing is
                        // playing. Either way the panel closes.
                        if (G.currentRow < 1)
                            G.currentRow = 1;
                        if (pageData.selectedIndex != (int) v.getTag()) {
                            pageData.select((int) v.getTag());
                            for (int i = 0; i < 15; i++) {
                                madahRows[i].setBackgroundColor(
                                        i == pageData.selectedIndex ? Color.LTGRAY : Color.WHITE);
                            }
                            stopPlayback();
                            if (G.smartNahjEnabled || Arrays.asList(G.menuIds)
                                    .contains(String.valueOf(G.currentDoa))) {
                                playVerse(G.playMode, G.currentRow);
                            }
                        } else {
                            if (!playing && (G.smartNahjEnabled || Arrays.asList(G.menuIds)
                                    .contains(String.valueOf(G.currentDoa)))) {
                                playVerse(G.playMode, G.currentRow);
                            }
                        }
                        madahPanel.setVisibility(View.GONE);
                        mainLayout.setClickable(true);
                        madahImage.setImageBitmap(MadahRecord
                                .loadAsset("reciter/a" + pageData.mIds[pageData.selectedIndex] + ".png"));
                    }
                });
            } else {
                madahImages[iCounter].setVisibility(View.GONE);
                madahRows[iCounter].setVisibility(View.GONE);
            }

        }
        // Slot 4 is hidden after the loop, whatever its mIds value.
        madahRows[4].setVisibility(View.GONE);

        // A Configuration holding only the orientation is enough, because adjustSplitWeight reads
        // nothing else.
        Configuration newConfig = new Configuration();
        newConfig.orientation = AppUtils.getScreenOrientation(PageActivity.this);
        adjustSplitWeight(newConfig);

        // A row of 1 or below just draws the page. A later row goes through goToPage, which also
        // selects that row and plays the flip sound.
        if (G.currentRow > 1) {
            goToPage(G.currentPage, Boolean.TRUE, G.currentDoa, G.currentRow);
        } else {
            refreshPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by any path stops the track and its progress updates.
        stopPlayback();
        // Pairs with onStart, which registers the activity.
        G.pageActivity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes an open overlay first, the track panel before the help panel. Only when
            // neither is open does it stop playback and leave the screen.
            case KeyEvent.KEYCODE_BACK:
                if (madahPanel.getVisibility() == View.VISIBLE) {
                    madahPanel.setVisibility(View.GONE);
                    mainLayout.setClickable(true);
                    return true;
                } else if (helpPanel.getVisibility() == View.VISIBLE) {
                    helpPanel.setVisibility(View.GONE);
                    mainLayout.setClickable(true);
                    return true;
                } else {
                    stopPlayback();
                    finish();
                    // exit
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new data Uri restarts the screen on that document at page 1, row 1, replacing this
        // instance.
        if (intent.getData() != null) {
            List<String> pathSegments = intent.getData().getPathSegments();

            Intent in = new Intent(this, PageActivity.class);
            in.putExtra("Row", 1);
            in.putExtra("Page", 1);
            in.putExtra("Doa", Integer.valueOf(pathSegments.get(0)));
            in.putExtra("PlayLoad", false);
            in.putExtra("Select", 0);

            finish();
            startActivity(in);

            overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        G.pageActivity = this;
    }

    public void pause(View view) {
        player.pause();
    }

    /**
     * Makes Row current. When Row lies outside the rows on screen, the page holding it is loaded
     * with a flip sound. Then the old highlight is cleared, the translation pane is updated and
     * the position is saved. Every word view tagged with that row gets the highlight colour.
     */
    void selectRow(int Row) {
        if (Row > TextRecord.lastRow(rows) || Row < TextRecord.firstRow(rows)) {
            new FlipSoundTask().execute("");
            G.currentPage = TextRecord.pageOfRow(Row, G.currentDoa);
            refreshPage();
        }

        clearHighlights();

        G.currentRow = Row;

        showDetail(G.currentRow, G.currentDoa, G.currentPage);

        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("CurrentDoa", G.currentDoa);
        editor.putInt("CurrentRow", G.currentRow);
        editor.putInt("CurrentPage", G.currentPage);
        editor.apply();

        for (int i = quranTextPanel.getChildCount() - 1; i >= 0; i--) {
            LinearLayout myrow = (LinearLayout) quranTextPanel.getChildAt(i);
            for (int j = 0, children = myrow.getChildCount(); j < children; j++) {
                TextRecord textRecord = (TextRecord) myrow.getChildAt(j).getTag();
                if (textRecord != null) {
                    TextView sn = (TextView) myrow.getChildAt(j);
                    // Each matching word takes focus in turn. The scan runs from the last line
                    // back, and words within a line were added in reverse, so focus ends on the
                    // row's first word, which the scroll view brings into view. Focusability is
                    // then removed again.
                    if (textRecord.row == Row) {
                        sn.setFocusable(true);
                        sn.setFocusableInTouchMode(true);
                        sn.requestFocus();
                        sn.setFocusable(false);
                        sn.setFocusableInTouchMode(false);
                        sn.setTextColor(G.highlightTextColor);
                    }
                }
            }
        }
    }

    /**
     * Resets only views of main-text records (mainText 0) to G.textColorStates.
     */
    void clearHighlights() {
        for (int i = 0, cnt = quranTextPanel.getChildCount(); i < cnt; i++) {
            LinearLayout myrow = (LinearLayout) quranTextPanel.getChildAt(i);
            for (int j = 0, children = myrow.getChildCount(); j < children; j++) {
                TextRecord text = (TextRecord) myrow.getChildAt(j).getTag();
                if (text != null && text.mainText == 0) {
                    TextView sn = (TextView) myrow.getChildAt(j);
                    sn.setTextColor(G.textColorStates);
                }
            }
        }
    }

    /**
     * Loads the page, selects row on it and plays the flip sound. If audio was playing, it
     * restarts from that row in the current mode.
     */
    public void goToPage(int Page, Boolean StartPlay, int doa, int row) {
        G.currentPage = Page;
        G.currentDoa = doa;
        refreshPage();
        selectRow(row);
        new FlipSoundTask().execute("");
        if (playing) {
            stopPlayback();
            playVerse(G.playMode, row);
        }
    }

    /**
     * Reloads rows for G.currentDoa and G.currentPage and redraws the page. The next arrow shows
     * while the page is below pageData.pageCount and the previous arrow from page 2 on; otherwise
     * each side panel switches to its end artwork.
     */
    public void refreshPage() {
        panMain.setBackgroundColor(G.backgroundColor);

        rows = TextRecord.loadPage(G.currentDoa, G.currentPage);

        if (G.currentPage < pageData.pageCount) {
            nextPageText.setVisibility(View.VISIBLE);
            findViewById(R.id.panLeft).setBackgroundResource(R.drawable.bg4);
        } else {
            findViewById(R.id.panLeft).setBackgroundResource(R.drawable.bg4_4);
            nextPageText.setVisibility(View.GONE);
        }
        if (G.currentPage > 1) {
            findViewById(R.id.panRight).setBackgroundResource(R.drawable.bg6);
            prePageText.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.panRight).setBackgroundResource(R.drawable.bg6_6);
            prePageText.setVisibility(View.GONE);
        }

        renderVerses(quranTextPanel, rows);

        if (G.currentPage == G.bookmarkPage
                && G.currentDoa == G.bookmarkDoa) {
            bookmarkImage.setImageResource(R.drawable.bookmark_bookmarked);
        } else {
            bookmarkImage.setImageResource(R.drawable.bookmarked_handset);
        }

    }

    /**
     * Fills the translation pane for a positive Row according to G.detailNoneAyePage: 0 hides the
     * pane, 1 shows that row's translation, and 2 shows every translation on the page with the
     * row's part coloured. Example: on a page starting at row 20, Row 22 colours the third
     * translation.
     */
    public void showDetail(int Row, int doa, int Page) {
        if (Row > 0) {
            if (G.detailNoneAyePage == 0) {
                splitView.collapse();
                translateScroll.setVisibility(View.GONE);
            } else {
                if (G.detailNoneAyePage == 1)
                    detailText.setText(TextRecord.loadText(Row, doa).translate);
                if (G.detailNoneAyePage == 2) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    ArrayList<TextRecord> rows = TextRecord.loadPage(doa, Page);
                    int fR = TextRecord.firstRow(rows);
                    for (int i = 0; i < rows.size(); i++) {
                        int curLen = sb.length();
                        String sou = rows.get(i).translate + " ";
                        sb.append(sou);
                        if (i + fR == Row) {
                            ForegroundColorSpan fcsRed = new ForegroundColorSpan(G.highlightTextColor);
                            sb.setSpan(fcsRed, curLen, curLen + sou.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    detailText.setText(sb);
                }
                detailText.setTypeface(G.tarjomeFont);
                detailText.setTextColor(G.textColor);
                detailText.setTextSize(G.tarjomeFontSize + G.defaultGridSize);
                splitView.setSplitPosition(G.tarjomePosition);
                translateScroll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects a freshly reset player. A seekTime of -1 shows a message and stops playback without
     * touching the player.
     */
    public void playFile(File soundFile, int seekTime) {
        if (seekTime == -1) {
            Crouton.makeText(instance, R.string.توسط_مداح_قرائت_نشده, G.secondaryToastStyle).show();
            stopPlayback();
            return;
        }

        // The player must be freshly reset, which DownloadFinishedHandler does. A file it cannot
        // open gives a message and stops playback, so an unprepared player is never started.
        try {
            player.setDataSource(soundFile.toString());
            player.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            Crouton.makeText(instance, R.string.خطای_دانلود_فایل_صوتی, G.errorToastStyle).show();
            stopPlayback();
            return;
        }
        player.setOnCompletionListener(mediaPlayer -> onPlaybackComplete(mediaPlayer));
        // Seeking before start makes playback begin at the selected row's time.
        player.seekTo(seekTime);
        if (!player.isPlaying()) {
            player.start();
        }
        duration = player.getDuration();
        currentPosition = player.getCurrentPosition();
        // The seek bar's range is the track length in milliseconds, so its progress values are
        // playback positions.
        seekBar.setMax((int) duration);
        totalTimeText.setText(TimeFormatter.formatDuration(duration));
        seekBar.setProgress((int) currentPosition);

        // progressUpdater is posted only when it is not already ticking. After stopPlayback the
        // flag is false, so a new chain starts one second later.
        if (!playing) {
            handler.postDelayed(progressUpdater, 1000);
            playing = true;
        }
        setPlayButtonState(Boolean.FALSE);
    }

    /**
     * Main-thread tick that follows playback. While the position stays inside rangeStart..rangeEnd
     * nothing changes; once it leaves, the row at the new position and its window are looked up,
     * and an end of -1 means up to the track's end. Example: after playVerse the window is 0..0,
     * so a first tick at 5000 ms in row 3 (4000..9000) only records the window; a tick at 9500 ms
     * then finds row 4 and selects it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            currentPosition = player.getCurrentPosition();
            int oldStart = rangeStart;
            int oldEnd = rangeEnd;
            if (rangeStart > currentPosition || currentPosition > rangeEnd) {
                int row = 0;
                // play mode 0: recitation, 1: translation, 2: both in turn
                if (G.playMode == 1 || (G.playMode == 2
                        && playingTranslation)) {
                    row = TextRecord.rowAtTranslateTime(currentPosition, pageData.docId);
                    rangeStart = TextRecord.translateTimeOfRow(row, pageData.docId);
                    rangeEnd = TextRecord.nextTranslateTimeAfterRow(row, pageData.docId);
                } else if (G.playMode == 0
                        || (G.playMode == 2 && !playingTranslation)) {
                    row = TextRecord.rowAtTime(currentPosition, pageData.selectedIndex, pageData.docId);
                    rangeStart = TextRecord.timeOfRow(row, pageData.selectedIndex, pageData.docId);
                    rangeEnd = TextRecord.nextTimeAfterRow(row, pageData.selectedIndex, pageData.docId);
                }
                if (rangeEnd == -1) {
                    rangeEnd = player.getDuration();
                }
                android.util.Log.d("Update_B",
                        "isPlayTranslate:" + playingTranslation + "   ROW:" + row + " G.CurrentRow:" + G.currentRow
                        + "  G.PlayModeID:" + G.playMode);
                // a range of 0..0 means playback has just started, so the row is not changed yet
                if (oldStart != 0 || oldEnd != 0) {
                    android.util.Log.d("Update_C",
                            "isPlayTranslate:" + playingTranslation + "   ROW:" + row + " G.CurrentRow:" + G.currentRow
                            + "  G.PlayModeID:" + G.playMode);
                    // Mode 2 alternates at each row boundary: after a recitation row, the
                    // translation of G.currentRow plays; after a translation row, the recitation
                    // resumes at the row reached.
                    if (G.playMode == 2) {
                        stopPlayback();
                        playingTranslation = !playingTranslation;
                        if (playingTranslation) {
                            android.util.Log.d("Update_D", "Tarjome");
                            playVerse(1, G.currentRow);
                        } else {
                            android.util.Log.d("Update_D", "Mant Badi");
                            playVerse(0, row);
                        }
                    } else {
                        selectRow(row);
                    }
                }
            }
            // the thumb stays under the user's finger during a drag
            if (!seekBarDragged)
                seekBar.setProgress((int) currentPosition);
            // The tick re-posts itself every G.progressIntervalMs until stopPlayback removes it.
            handler.postDelayed(this, G.progressIntervalMs);
        }
    };

    /**
     * Plays iRow in playMode, or shows the premium dialog instead. It resets the row window, shows
     * a non-cancelable dialog whose button cancels the download, and selects the row. It then
     * takes the selected slot's track for modes 0 and 2, or the translation track for mode 1, with
     * the row's time in that track. Both go to FileDownloader, and VerseDownloadListener carries
     * on once the file is available.
     */
    public void playVerse(int playMode, final int iRow) {
        if (G.smartNahjEnabled || (Arrays.asList(G.menuIds).contains(String.valueOf(G.currentDoa)))) {
            rangeStart = 0;
            rangeEnd = 0;
            downloadDialog = new ProgressDialog(PageActivity.this);
            downloadDialog.setMessage(getString(R.string.درحال_دانلود));
            downloadDialog.setIndeterminate(false);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setMax(100);
            downloadDialog.setProgress(0);
            downloadDialog.setCancelable(false);
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.انصراف),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloader.cancel();
                        }
                    });
            downloadDialog.show();

            selectRow(iRow);

            String fileName = null;
            int seekTime = 0;
            switch (playMode) {
                case 0:
                case 2:
                    fileName = pageData.files[pageData.selectedIndex] + ".mp3";
                    seekTime = TextRecord.timeOfRow(iRow, pageData.selectedIndex, pageData.docId);
                    break;
                case 1:
                    fileName = pageData.translateFile + ".mp3";
                    seekTime = TextRecord.translateTimeOfRow(iRow, pageData.docId);
                    break;
            }
            // The URL is G.baseUrl plus the file name, and the same name is used for the local
            // copy under G.appFolder.
            downloader = new FileDownloader(PageActivity.this, 1, G.baseUrl + fileName,
                    G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, fileName);
            downloader.listener = new VerseDownloadListener(this, seekTime);
            downloader.start();
        } else {
            premiumDialog.show();
        }
    }

    /**
     * When the PlayFlip preference is on (default true), plays one of the raw sounds flip1 to
     * flip3 at random, since nextInt(3) + 1 gives 1, 2 or 3. Each player is released when it
     * finishes.
     */
    private class FlipSoundTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            if (G.prefs.getBoolean("PlayFlip", true)) {
                int i = new Random().nextInt(3) + 1;
                int flipResId = G.appContext.getResources().getIdentifier("flip" + i, "raw",
                        G.appContext.getPackageName());
                MediaPlayer playFlip = MediaPlayer.create(getApplicationContext(), flipResId);
                playFlip.setOnCompletionListener(MediaPlayer::release);
                playFlip.start();
            }
            return "Executed";
        }

        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
