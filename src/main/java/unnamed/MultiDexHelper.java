package unnamed;

import android.content.Context;

/**
 * Multidex support: a runtime that loads every dex file of the app itself (ART, VM version 2.1 and
 * later) needs nothing; an older one cannot run this app.
 */
public final class MultiDexHelper {
    private MultiDexHelper() {
    }

    public static void install(Context context) {
        if (isVmMultidexCapable(System.getProperty("java.vm.version"))) {
            Logger2.info("VM has multidex support, MultiDex support library is disabled.");
            return;
        }
        throw new RuntimeException("Multidex installation failure: the VM cannot load secondary dex files");
    }

    static boolean isVmMultidexCapable(String versionString) {
        if (versionString == null) {
            return false;
        }
        String[] parts = versionString.split("[^0-9]+");
        int index = 0;
        while (index < parts.length && parts[index].isEmpty()) {
            index++;
        }
        if (index + 1 > parts.length) {
            return false;
        }
        try {
            int major = Integer.parseInt(parts[index]);
            int minor = index + 1 < parts.length && !parts[index + 1].isEmpty() ? Integer.parseInt(parts[index + 1]) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
