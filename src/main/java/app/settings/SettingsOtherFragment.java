/*
 * Builds a settings screen where each control starts from a value on G and writes every change to
 * G.prefs under its own key; some handlers also update G, the storage folders, or ask for a
 * restart. The storage spinner and refresh icon read and replace G.storageHelper and
 * G.defaultPath, and the free-space label is recomputed from G.defaultPath. The download-all
 * button works out which audio files are missing, then downloadFiles fetches them one at a time,
 * each FileDownloader completion starting the next. The static fields currentIndex, totalCount and
 * cancelled carry one batch's state between the button handler, the progress dialog's cancel
 * button and the download callbacks.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.MenuActivity;
import ir.drararia.SmartNahjAlbalaghe.R;

import app.audio.Doa;
import app.audio.FileDownloader;
import app.audio.StorageLocator;
import app.common.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingsOtherFragment extends Fragment
{
    /**
     * Download batch state is static, so it is shared by every instance of this fragment and
     * outlives a recreated view; the anonymous listeners read it through the class name.
     */
    private static boolean paused=false;
    private static boolean cancelled=false;
    private static boolean downloadFailed=false;
    /**
     * Position in the file list of the file now downloading; the button handler sets it to 0 and
     * each onComplete advances it by one.
     */
    private static int currentIndex;
    /**
     * Size of the list being downloaded, fixed when the batch starts; onComplete compares
     * currentIndex against it and the progress message shows it as the denominator.
     */
    private static int totalCount;
    public static AppCompatSpinner orientationSpinner;
    Button downloadAllButton;
    ArrayList<String> selectedFiles;

    private AppCompatSpinner languageSpinner;
    private AppCompatSpinner storagePathSpinner;
    private AppCompatCheckBox fullscreenCheckBox;
    private AppCompatCheckBox screenOnCheckBox;
    private AppCompatCheckBox playSplashCheckBox;
    private AppCompatCheckBox playFlipCheckBox;
    private AppCompatCheckBox saveToGalleryCheckBox;
    private AppCompatCheckBox vibrateTouchCheckBox;
    /**
     * Names already present under G.appFolder on the roots from getPathsWithPrimaryFirst, reloaded
     * on each download-all click.
     */
    ArrayList<String> existingFiles = new ArrayList<>();
    private ProgressDialog progressDialog;

    public SettingsOtherFragment() {}

    /**
     * Shows the custom_dialog layout with a transparent, untitled window; its OK button relaunches
     * the app so a setting that needs a fresh start, such as fullscreen, takes effect.
     */
    private void showRestartDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        TextView textView = (TextView) dialog.findViewById(R.id.txtDetailText);
        textView.setText(getString(R.string.پیام_تغییر_زبان_برنامه));

        Button btn = (Button) dialog.findViewById(R.id.btnOK);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // All activities are finished before the package's own launch intent is started,
                // so the app comes back through its launcher entry.
                G.finishAllActivities();

                Context context=G.appContext;
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Computes free and total space on the volume holding G.defaultPath, so it must be called
     * again whenever G.defaultPath changes.
     */
    private String getAvailableSpaceText()
    {
        StatFs stat = new StatFs(G.defaultPath);
        double sdAvailSize = (double) stat.getAvailableBlocks()
                * (double) stat.getBlockSize();
        // 1073741824 is 1024 cubed, so bytes become GiB; for example 262144 free blocks of 4096
        // bytes give 1073741824 bytes and the label shows 1.00.
        double gbAvailSize = sdAvailSize / 1073741824;
        double sdTotalSize = (double) stat.getBlockSize() * (double) stat.getBlockCount();
        double gbTotalSize = sdTotalSize / 1073741824;

        return getString(R.string.فضای_خالی_کارت_حافظه, String.format("%.2f", gbAvailSize), String.format("%.2f", gbTotalSize));
    }

    /**
     * Starts the download of fileNames[currentIndex]; the next file is started from this
     * download's onComplete, so a batch is a chain of calls rather than a loop, and the static
     * index and count must be set before the first call.
     */
    private void downloadFiles(Activity activity, ProgressDialog progressDialog, String baseUrl, ArrayList<String> fileNames)
    {
        // When the index is already past the end nothing is fetched; for example an empty
        // missing-file list gives totalCount 0, and the first call goes straight to the success
        // message.
        if (fileNames.size() > currentIndex)
        {
            if (!paused)
            {
                // Cleared on each file so the flag left from an earlier batch cannot stop this
                // one.
                cancelled = false;
                FileDownloader downloader = new FileDownloader(activity, 1, baseUrl + fileNames.get(currentIndex), G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, fileNames.get(currentIndex));
                downloader.listener = new FileDownloader.DownloadListener()
                {
                    @Override
                    public void onError(String errMsg)
                    {
                        // Dialog work must run on the UI thread. No further downloadFiles call is
                        // made here, so an error ends the batch.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                                AppUtils.showMessageDialogAndFinish(activity, errMsg, false);
                            }
                        });
                    }

                    @Override
                    public void onComplete(int resultCode, File result)
                    {
                        // The index is advanced before the check, so with totalCount 3 the third
                        // completion makes it 3 and the chain stops.
                        SettingsOtherFragment.currentIndex++;

                        // Passes G.baseUrl, the same value the button handler started the batch
                        // with.
                        if ((SettingsOtherFragment.currentIndex < SettingsOtherFragment.totalCount) && (!SettingsOtherFragment.cancelled))
                            downloadFiles(activity, progressDialog, G.baseUrl, fileNames);
                        else
                        {
                            progressDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // A cancelled batch ends silently; otherwise downloadFailed
                                    // picks the failure or success message.
                                    if (!SettingsOtherFragment.cancelled)
                                    {
                                        int messageId = SettingsOtherFragment.downloadFailed ? R.string.دانلود_ناموفق: R.string.دانلود_موفق;
                                        AppUtils.showMessageDialogAndFinish(activity, activity.getString(messageId), false);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(long totalSize, long totalDownloaded)
                    {
                        // Integer percent of the current file only; 512 of 2048 bytes gives
                        // 512*100/2048 = 25.
                        int progress = (int) (totalDownloaded * 100 / totalSize);
                        progressDialog.setProgress(progress);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The shown count is 1-based, so the first of 3 files reads as 1
                                // of 3.
                                progressDialog.setMessage(activity.getString(R.string.درحال_دانلود_آیه_از) + (SettingsOtherFragment.currentIndex + 1) + activity.getString(R.string.از) + SettingsOtherFragment.totalCount);
                                // The cancel button only sets the flag, so the running download is
                                // actually stopped here, on the next progress report after the
                                // click.
                                if (SettingsOtherFragment.cancelled)
                                    downloader.cancel();
                            }
                        });
                    }

                    @Override
                    public void onStart()
                    {
                        // Reset at the start of each file, so only a failure on the last file can
                        // choose the failure message.
                        downloadFailed=false;
                        if (!SettingsOtherFragment.cancelled)
                            progressDialog.show();
                    }
                };
                downloader.start();
            } else
            {
                // While paused no download is started; the dialog is only shown again.
                progressDialog.show();
            }
        } else
        {
            progressDialog.dismiss();
            AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.دانلود_موفق), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // The first selection callback comes from the initial setSelection and is skipped
    private int orientationSelectionCount=0;
    /**
     * Inflates the layout and wires each control to its preference. Checkboxes get setChecked
     * before their listener is attached, so restoring a saved value does not write it back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setting_fragment_other, container, false);

        languageSpinner = (AppCompatSpinner) view.findViewById(R.id.spinLanguage);
        String[] items = getResources().getStringArray(R.array.LanguageTitles);
        new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // Drop-down rows are built through getView, so they use the same spinner_item
                // layout as the closed spinner.
                return super.getView(position, convertView, parent);
            }
        };

        TextView txtSDCardCapacity = (TextView) view.findViewById(R.id.txtAvailableSize);
        storagePathSpinner = (AppCompatSpinner) view.findViewById(R.id.spinSD);
        LinearLayout pSDCard=(LinearLayout)view.findViewById(R.id.pSDCard);
        // The storage picker row appears only when more than one volume is found.
        if (G.storageHelper.volumeCount>1)
            pSDCard.setVisibility(View.VISIBLE);
        else
            pSDCard.setVisibility(View.GONE);

        txtSDCardCapacity.setText(getAvailableSpaceText());

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, G.storageHelper.sortedPaths)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                return super.getView(position, convertView, parent);
            }
        };

        storagePathSpinner.setAdapter(dataAdapter);
        // Shows the current G.defaultPath as the selected root.
        storagePathSpinner.setSelection(Arrays.asList(G.storageHelper.sortedPaths).indexOf(G.defaultPath));

        storagePathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Uses the spinner's current position to make the app folder on that root; if the
                // folder cannot be made, nothing is saved and the selection goes back to the
                // current default path.
                if (!AppUtils.makeFolder(G.storageHelper.sortedPaths[storagePathSpinner.getSelectedItemPosition()] + G.appFolder))
                {
                    AppUtils.showMessageDialogAndFinish(SettingsOtherFragment.this.getActivity(), getResources().getString(R.string.برو_کپی_کن), false);
                    storagePathSpinner.setSelection(Arrays.asList(G.storageHelper.sortedPaths).indexOf(G.defaultPath));
                    return;
                }
                // G.defaultPath must change before the label is refreshed, because
                // getAvailableSpaceText reads it.
                G.defaultPath = G.storageHelper.sortedPaths[storagePathSpinner.getSelectedItemPosition()];
                txtSDCardCapacity.setText(getAvailableSpaceText());

                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putString("DefaultPath", G.defaultPath);
                editor.apply();

                // Called with the current gallery setting so the folder on the newly chosen root
                // matches it.
                AppUtils.createNoMediaFiles(G.saveToGallery);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        ImageView btnRefresh = (ImageView) view.findViewById(R.id.imgRefreshSD);
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On Android 11 and later, without all-files access, the access dialog is shown,
                // but the rebuild below still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
                    MenuActivity.showAllFilesAccessDialog(SettingsOtherFragment.this.getActivity(), true);

                // Rebuilds the volume list and the adapter. Neither the selection nor
                // G.defaultPath is changed here, unless that root is gone (then the first root).
                G.storageHelper = new StorageLocator();
                final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SettingsOtherFragment.this.getActivity(), R.layout.spinner_item, G.storageHelper.sortedPaths)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        return super.getView(position, convertView, parent);
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        return super.getView(position, convertView, parent);
                    }
                };
                storagePathSpinner.setAdapter(dataAdapter);
                // Selects whichever root getPathsWithPrimaryFirst puts first.
                storagePathSpinner.setSelection(Arrays.asList(G.storageHelper.sortedPaths).indexOf(G.storageHelper.getPathsWithPrimaryFirst()[0]));
            }
        });

        playSplashCheckBox = (AppCompatCheckBox) view.findViewById(R.id.chkPlaySplash);
        playSplashCheckBox.setChecked(G.playSplash);
        // Writes only the preference; G.playSplash is not changed here.
        playSplashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putBoolean("PlaySplash", isChecked);
                editor.apply();

            }
        });

        fullscreenCheckBox = (AppCompatCheckBox) view.findViewById(R.id.chkFullscreen);
        fullscreenCheckBox.setChecked(G.fullscreen);
        fullscreenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putBoolean("Fullscreen", isChecked);
                editor.apply();
                // Applied first so the preference is saved before the restart dialog can relaunch
                // the app.
                showRestartDialog();
            }
        });

        screenOnCheckBox = (AppCompatCheckBox) view.findViewById(R.id.chkScreenOn);
        screenOnCheckBox.setChecked(G.keepScreenOn);
        screenOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putBoolean("keepScreenOn", isChecked);
                editor.apply();
            }
        });

        playFlipCheckBox = (AppCompatCheckBox) view.findViewById(R.id.chkPlayFlip);
        playFlipCheckBox.setChecked(G.playFlip);
        playFlipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putBoolean("PlayFlip", isChecked);
                editor.apply();
            }
        });

        saveToGalleryCheckBox = (AppCompatCheckBox) view.findViewById(R.id.chkSaveToGallery);
        saveToGalleryCheckBox.setChecked(G.saveToGallery);
        saveToGalleryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The .nomedia files are updated before G.saveToGallery and the preference, so the
                // flag changes only after the files reflect it.
                AppUtils.createNoMediaFiles(isChecked);
                G.saveToGallery = isChecked;
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putBoolean("saveToGallery", isChecked);
                editor.apply();
            }
        });

        vibrateTouchCheckBox = (AppCompatCheckBox) view.findViewById(R.id.chkVibrateTouch);
        vibrateTouchCheckBox.setChecked(G.vibrateOnTouch);
        vibrateTouchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putBoolean("VibrateTouch", isChecked);
                editor.apply();
            }
        });

        orientationSpinner = (AppCompatSpinner) view.findViewById(R.id.spinOrientationTypes);
        String[] orientationTitles = getResources().getStringArray(R.array.OrientationTypesTitles);
        ArrayAdapter<String> orientationTypesDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, orientationTitles)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                return super.getView(position, convertView, parent);
            }
        };

        orientationSpinner.setAdapter(orientationTypesDataAdapter);
        try
        {
            // Restores the saved orientation index into the spinner.
            orientationSpinner.setSelection(G.orientationType);
        }catch (Exception e)  //orientationType may be larger than the number of orientation titles
        {
            orientationSpinner.setSelection(0);
        }

        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only callbacks after the first one store the position, to G.orientationType and
                // to the OrientationTypesID preference; the counter is incremented on every call,
                // including the skipped one.
                if (orientationSelectionCount>0)
                {
                    G.orientationType=orientationSpinner.getSelectedItemPosition();
                    SharedPreferences.Editor editor = G.prefs.edit();
                    editor.putInt("OrientationTypesID", G.orientationType);
                    editor.apply();
                }
                orientationSelectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        downloadAllButton = (Button) view.findViewById(R.id.imgDownloadAll);
        downloadAllButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // When G.smartNahjEnabled is false, a message is shown and no dialog or download
                // is started.
                if (!G.smartNahjEnabled)
                {
                    AppUtils.showMessageDialog(SettingsOtherFragment.this.getActivity(), SettingsOtherFragment.this.getString(R.string.محدودیت_دانلود));
                    return;
                }

                existingFiles = AppUtils.listFileNames(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder);

                // The missing list comes from comparing the expected audio files with the names
                // found on disk; only these are downloaded.
                selectedFiles=Doa.getMissingAudioFiles(existingFiles, -1, -1);

                progressDialog = new ProgressDialog(getActivity());

                progressDialog.setMessage(getString(R.string.درحال_دانلود));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                // Back and outside taps cannot close the dialog, so the cancel button is the only
                // way out while files download.
                progressDialog.setCancelable(false);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.انصراف), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Only the flag is set here; the running download stops in the next
                        // onProgress, and onComplete then ends the chain without a message.
                        cancelled = true;
                        progressDialog.setProgress(0);
                        dialogInterface.dismiss();
                    }
                });
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Both statics must be set before downloadFiles, which reads them to pick the
                // first file and to decide when the batch is done.
                currentIndex = 0;
                totalCount = selectedFiles.size();
                downloadFiles(getActivity(), progressDialog, G.baseUrl, selectedFiles);
            }
        });
        return view;
    }
}
