package com.evnetor.swingontabletpc;

/**
 * Enables the Tablet PC input panel for Swing text components.
 * Main entry point; loading the class installs the support.
 */
public class SwingOnTabletPc
{
    private static String JAVA_VERSION = System.getProperty("java.version");
    private static String JAVA_VENDOR  = System.getProperty("java.vendor");
    private static String OS_NAME      = System.getProperty("os.name");


    public static void init() {}

    // we work in Java 1.2 or later
    public static boolean isJava12OrLater() {
        // Any version string not starting with 1.0 or 1.1 counts as 1.2 or later.
        if (JAVA_VERSION.startsWith("1.0") || JAVA_VERSION.startsWith("1.1")) {
            return false;
        }
        return true;
    }

    //we only work on sun jvm's
    public static boolean isSunJvm() {
        if (JAVA_VENDOR.indexOf("Sun") != -1) {
            return true;
        }
        return false;
    }

    //we only work on Windows
    public static boolean isWindows() {
        if (OS_NAME.indexOf("Windows") != -1) {
            return true;
        }
        return false;
    }

    //detects the Tablet PC input panel through the registry
    public static boolean isTabletPc() {
        // The key is checked only on Windows because the query runs the Windows reg command.
        if (isWindows() && WindowsRegistry.containsKey("HKCR\\TabletTip.GeneralProperties\\CLSID")) {
            return true;
        }
        return false;
    }

    static {
        // Loading SwingOnTabletPc is enough to install the support; the empty init method only
        // forces the class to load.
        JTextComponentFloatingTipEnabler.init();
    }
}
