package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Display names of storage roots found without StorageManager (before API 24).
 */
public class StorageLabels {

    // The primary external storage is the internal memory; any other root is named by its folder.
    public static String getLabel(Context context, File root) {
        if (root.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            return "حافظه داخلی";
        return root.getName();
    }
}
