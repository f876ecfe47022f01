package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens: fonts, message dialogs, sizes, storage folders and files,
 * digits and media players.
 */
public class AppUtils {

    // Sets the typeface on root and on every TextView (Button, EditText, CheckBox ...) below it.
    public static void applyTypeface(Context context, View root, Typeface typeface) {
        if (root == null)
            return;
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                applyTypeface(context, group.getChildAt(i), typeface);
        }
    }

    // A filled circle of the given colour, sizeDp wide and high, for use as a compound drawable.
    public static Drawable createCircleDrawable(int sizeDp, int color) {
        int size = dpToPx(sizeDp, G.appContext);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        return circle;
    }

    // A ".nomedia" file in the app folder hides the audio from media players and the gallery.
    public static void createNoMediaFiles(boolean saveToGallery) {
        File noMedia = new File(G.defaultPath + G.appFolder, ".nomedia");
        try {
            if (saveToGallery)
                noMedia.delete();
            else if (noMedia.getParentFile().isDirectory())
                noMedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // The first root (in array order) whose folder holds the file, or null.
    public static File findFile(String[] roots, String folder, String fileName) {
        for (String root : roots) {
            File file = new File(root + folder, fileName);
            if (file.exists())
                return file;
        }
        return null;
    }

    // Index of the first root whose folder exists (it is created if missing) and is writable; -1 if none.
    public static int findWritablePathIndex(String[] roots, String folder) {
        for (int i = 0; i < roots.length; i++) {
            if (makeFolder(roots[i] + folder) && isDirectoryWritable(roots[i] + folder))
                return i;
        }
        return -1;
    }

    // A dimension resource in dp, as TextView.setTextSize(float) expects.
    public static float getDimensionDp(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId) / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenOrientation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels <= metrics.heightPixels ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDirectoryWritable(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            G.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Bare names ("x.mp3") of the files in the folder under every root.
    public static ArrayList<String> listFileNames(String[] roots, String folder) {
        ArrayList<String> names = new ArrayList<>();
        for (String root : roots) {
            File[] files = new File(root + folder).listFiles();
            if (files == null)
                continue;
            for (File file : files)
                if (file.isFile() && !names.contains(file.getName()))
                    names.add(file.getName());
        }
        return names;
    }

    // Creates the folder and its parents; true if it exists afterwards.
    public static boolean makeFolder(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.isDirectory();
    }

    // A player ready for setDataSource: a new one, or the given one reset.
    public static MediaPlayer resetMediaPlayer(MediaPlayer player) {
        if (player == null)
            return new MediaPlayer();
        player.reset();
        return player;
    }

    public static double roundTo(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    public static void showMessageDialog(Activity activity, String message) {
        showMessageDialogAndFinish(activity, message, false);
    }

    // Shows the message in the custom_dialog layout; closing it finishes the activity when finishActivity is true.
    public static void showMessageDialogAndFinish(final Activity activity, String message, final boolean finishActivity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);
        applyTypeface(activity, dialog.findViewById(R.id.custom_dialog_layout), G.defaultFont);
        TextView txtDetail = (TextView) dialog.findViewById(R.id.txtDetailText);
        txtDetail.setText(message);
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (finishActivity)
                    activity.finish();
            }
        });
        dialog.show();
    }

    // Gives the view the screen width and a height of width * heightPerWidth.
    public static void sizeImageToScreenWidth(Activity activity, int viewId, float heightPerWidth) {
        View view = activity.findViewById(viewId);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = (int) (width * heightPerWidth);
        view.setLayoutParams(params);
    }

    // Replaces 0-9 with the Persian digits; null stays null.
    public static String toPersianDigits(String text) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
        return new String(chars);
    }
}
