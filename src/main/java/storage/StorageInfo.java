package storage;

/**
 * One storage volume: its root path, display name and icon resource.
 */
public class StorageInfo {
    public String path;
    public String name;
    public int iconResId;

    public StorageInfo(String path, String name, int iconResId) {
        this.path = path;
        this.name = name;
        this.iconResId = iconResId;
    }
}
