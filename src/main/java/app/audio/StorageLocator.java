/*
 * Discovers mounted storage volumes and orders their root paths for picking where files go. The
 * constructor runs one scan. The scan asks getVolumes for volumes, through StorageManager on API
 * 24 and up, or below that from environment variables, the app's external files dirs, a USB probe
 * and an OTG check. It then keeps every path in allPaths and ranks the writable ones by total
 * size, largest first, in sortedPaths. getPathsWithPrimaryFirst reads the same allPaths together
 * with the shared G.defaultPath, and may reset that default. scanVolumes is private and runs only
 * in the constructor, so an instance's results do not change after it is built.
 */
package app.audio;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import app.common.AppUtils;
import storage.StorageInfo;
import storage.StorageLabels;
import storage.VolumePathResolver;
import otg.OtgManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class StorageLocator {
    /**
     * Splits a path into its folder names; the legacy scan uses it to read the last folder of the
     * external storage directory.
     */
    public static final Pattern slashPattern = Pattern.compile("/");
    private volatile int version = 0;
    /**
     * Every discovered volume path, plus the app's private files directory on Android 11 and up;
     * set once by scanVolumes.
     */
    private String[] allPaths;
    /**
     * Number of volumes returned by getVolumes, not counting the app files directory appended on
     * Android 11 and up.
     */
    public int volumeCount;
    /**
     * Writable volumes from largest to smallest total size, followed by the remaining paths of
     * allPaths in their original order.
     */
    public String[] sortedPaths;

    public StorageLocator() {
        scanVolumes();
    }

    public static boolean isReadableDir(File dir) {
        return dir.canRead() && dir.isDirectory();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalStorageDirs(Context context) {
        List<String> sdList = new ArrayList<>();
        // Each entry is an app-specific folder on one volume; an entry is null when that volume is
        // unavailable, so it is skipped.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("LOG", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    // Cutting at the last "/Android/data" yields the volume root, e.g.
                    // "/storage/emulated/0/Android/data/pkg/files/external" becomes
                    // "/storage/emulated/0".
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // The canonical form is what the legacy scan compares against its list; if
                        // resolving fails, the raw prefix is kept.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    sdList.add(path);
                }
            }
        }
        // When no entry gives a root, a fixed fallback path is returned, so callers always get at
        // least one path.
        if (sdList.isEmpty()) {
            sdList.add("/storage/sdcard1");
        }
        return sdList.toArray(new String[0]);
    }

    private void scanVolumes() {
        ArrayList<StorageInfo> volumes = getVolumes();
        ArrayList<String> paths = new ArrayList<>();
        List<String> writablePaths = new ArrayList<>();
        version = 0;
        int count = 0;
        for (StorageInfo volume : volumes) {
            String absolutePath = volume.path;
            paths.add(absolutePath);
            writablePaths.add(absolutePath);
            count++;
        }
        volumeCount = count;
        allPaths = writablePaths.toArray(new String[writablePaths.size()]);
        // The same list is reused to hold only the paths that AppUtils.isDirectoryWritable
        // accepts.
        writablePaths.clear();
        for (String path : allPaths) {
            if (AppUtils.isDirectoryWritable(path)) writablePaths.add(path);
        }
        // Total size of each writable volume mapped to its index, so the largest comes first
        Hashtable<Long, Integer> sizes = new Hashtable<>();
        for (int sdCounter = 0; sdCounter < writablePaths.size(); sdCounter++) {
            StatFs sm = new StatFs(writablePaths.get(sdCounter));
            long blockSize = sm.getBlockSize();
            // Total bytes of the volume, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000.
            long size = (sm.getBlockCount() * blockSize);
            // Two volumes of equal size share one key, so only the later index stays here; the
            // other one is placed by the loop over allPaths below.
            sizes.put(size, sdCounter);
        }
        List<Long> total_sizes = new ArrayList<>(sizes.keySet());
        // Descending order, so the largest volume is ranked first.
        Collections.sort(total_sizes, Collections.reverseOrder());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and up the app's own files directory is appended after the writable
            // set is built, so it is never size-ranked and lands after the ranked paths in
            // sortedPaths.
            String[] copy = Arrays.copyOf(allPaths, allPaths.length + 1);
            copy[allPaths.length] = G.appContext.getFilesDir().getPath();
            allPaths = copy;
        }
        sortedPaths = new String[allPaths.length];
        int sortedCount = 0;
        for (Long sizeL : total_sizes) {
            // Each size maps back to its index in writablePaths; e.g. 64 GB at index 1 and 32 GB
            // at index 0 put the path at index 1 first.
            sortedPaths[sortedCount] = writablePaths.get(sizes.get(sizeL));
            sortedCount++;
        }
        for (String path : allPaths) {
            // Paths not yet placed are appended in allPaths order; this covers non-writable
            // volumes and the app files directory.
            if (!Arrays.asList(sortedPaths).contains(path)) {
                sortedPaths[sortedCount] = path;
                sortedCount++;
            }
        }
    }

    public boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(G.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a copy of allPaths with G.defaultPath first and the others in scan order. If the
     * stored default is not among allPaths, it is reset to the first path, which changes the
     * shared value for the rest of the app; allPaths must then be non-empty.
     */
    public String[] getPathsWithPrimaryFirst() {
        String[] result = new String[allPaths.length];
        int i = 0;
        if (Arrays.asList(allPaths).indexOf(G.defaultPath) == -1) {
            G.defaultPath = allPaths[0];
        }
        result[0] = G.defaultPath;
        i++;
        for (int j = 0; j < allPaths.length; j++) {
            if (!allPaths[j].equals(G.defaultPath)) {
                result[i] = allPaths[j];
                i++;
            }
        }
        return result;
    }

    public synchronized ArrayList<StorageInfo> getVolumes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getVolumesApi24() : getVolumesLegacy();
    }

    /**
     * Builds the volume list for devices below API 24 from environment variables, then adds
     * external roots, a USB folder and an OTG entry. Each path is labelled through StorageLabels.
     */
    public synchronized ArrayList<StorageInfo> getVolumesLegacy() {
        List<String> rv = new ArrayList<>();
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        final boolean noEmulatedStorageTarget = TextUtils.isEmpty(rawEmulatedStorageTarget);
        // Without an emulated target, the primary path is EXTERNAL_STORAGE; when that is unset, it
        // is /storage/sdcard0 if that folder exists, or else the platform's external storage
        // directory.
        if (noEmulatedStorageTarget) {
            if (TextUtils.isEmpty(rawExternalStorage))
                //noinspection deprecation
                rv.add(new File("/storage/sdcard0").exists() ? "/storage/sdcard0" : Environment.getExternalStorageDirectory().getAbsolutePath());
            else rv.add(rawExternalStorage);
        } else {
            final String rawUserId;
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // With an emulated target, a numeric last folder of the external storage directory is
            // taken as the user id, e.g. "/storage/emulated/0" gives "0" and the path target +
            // "/0"; a non-numeric last folder gives the bare target.
            final String[] folders = slashPattern.split(path);
            final String lastFolder = folders[folders.length - 1];
            boolean isDigit = false;
            try {
                Integer.valueOf(lastFolder);
                isDigit = true;
            } catch (NumberFormatException ignored) {
            }
            rawUserId = isDigit ? lastFolder : "";
            if (TextUtils.isEmpty(rawUserId)) rv.add(rawEmulatedStorageTarget);
            else rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
        }
        // SECONDARY_STORAGE may list several paths joined by the path separator, and each one is
        // added.
        if (!TextUtils.isEmpty(rawSecondaryStorage))
            Collections.addAll(rv, rawSecondaryStorage.split(File.pathSeparator));
        // On Android 6 and up, when write permission is granted, every environment-derived path is
        // dropped, so the list comes only from the steps below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWritePermission()) {
            rv.clear();
        }
        String[] paths = getExternalStorageDirs(G.appContext);

        for (String path : paths) {
            File dir = new File(path);
            // An external root is added only when it is not already listed and is a readable
            // directory.
            if (!(rv.contains(path) || !isReadableDir(dir))) rv.add(path);
        }
        File usbStorage = findUsbStorage();
        // The USB folder is added once, compared by its path string.
        if (usbStorage != null && !rv.contains(usbStorage.getPath())) rv.add(usbStorage.getPath());
        if (OtgManager.getInstance().isAvailable()) {
            rv.add("OTGUtil.PREFIX_OTG/");
        }
        ArrayList<StorageInfo> volumes = new ArrayList<>();
        for (String file : rv) {
            File f = new File(file);
            String name = StorageLabels.getLabel(G.appContext, f);
            volumes.add(new StorageInfo(file, name, R.drawable.ic_launcher));
        }
        return volumes;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public synchronized ArrayList<StorageInfo> getVolumesApi24() {
        final StorageManager sm = G.appContext.getSystemService(StorageManager.class);
        List<StorageVolume> svs = sm.getStorageVolumes();
        ArrayList<StorageInfo> results = new ArrayList<>();
        for (StorageVolume storageVolume : svs) {
            // Only volumes in the mounted or mounted-read-only state are kept; each takes its path
            // from VolumePathResolver and its name from the system description.
            if (!storageVolume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)
                    && !storageVolume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY))
                continue;
            File f = VolumePathResolver.getVolumePath(storageVolume);
            String name = storageVolume.getDescription(G.appContext);
            // The system's English label for internal storage is replaced with the fixed string
            // below; every other label is kept as given.
            if ("Internal shared storage".equalsIgnoreCase(name)) name = "\u062e\u0627\u0641\u0638\u0647 \u062f\u0627\u062e\u0644\u06cc";
            StorageInfo info = new StorageInfo(f.getPath(), name, R.drawable.ic_launcher);
            results.add(info);
        }
        return results;
    }

    /**
     * Returns the first entry under /storage that exists, is executable and has "usb" in its name
     * in any case. Failing that, it returns one of two fixed folders under /mnt/sdcard, or null.
     */
    public File findUsbStorage() {
        File root = new File("/storage");
        // A null listing makes the loop throw, and the catch lets the fixed folders still be
        // tried.
        try {
            File[] paths = root.listFiles();
            for (File f : paths) {
                if (f.exists() && f.getName().toLowerCase().contains("usb") && f.canExecute())
                    return f;
            }
        } catch (Exception ig) {
        }
        File file = new File("/mnt/sdcard/usbStorage");
        if (file.exists() && file.canExecute()) return file;
        file = new File("/mnt/sdcard/usb_storage");
        if (file.exists() && file.canExecute()) return file;
        return null;
    }
}
