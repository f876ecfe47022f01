/*
 * A lazily created singleton that scans the devices the USB host sees. It reports true as soon as
 * any interface of any attached device has the mass-storage class.
 */
package otg;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import ir.drararia.SmartNahjAlbalaghe.G;

/**
 * Tells whether a USB mass-storage device is attached (USB On-The-Go).
 */
public class OtgManager {
    private static OtgManager instance;

    /**
     * Synchronized so that two threads arriving before the first instance exists cannot each
     * create one.
     */
    public static synchronized OtgManager getInstance() {
        if (instance == null)
            instance = new OtgManager();
        return instance;
    }

    public boolean isAvailable() {
        UsbManager usbManager = (UsbManager) G.appContext.getSystemService(Context.USB_SERVICE);
        // A missing USB service is treated the same as no attached storage.
        if (usbManager == null)
            return false;
        // Interfaces are checked rather than the device class, because a device may declare its
        // class per interface.
        for (UsbDevice device : usbManager.getDeviceList().values())
            for (int i = 0; i < device.getInterfaceCount(); i++)
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE)
                    return true;
        return false;
    }
}
