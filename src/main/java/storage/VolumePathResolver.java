package storage;

import android.os.Build;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Root directory of a StorageVolume: getDirectory() on API 30+, the hidden getPathFile() before.
 */
public class VolumePathResolver {

    public static File getVolumePath(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return volume.getDirectory();
        try {
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }
}
