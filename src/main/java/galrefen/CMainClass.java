package galrefen;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.Locale;

import javax.swing.UIManager;

import com.evnetor.swingontabletpc.SwingOnTabletPc;

import ralvabex.SerialFunction;

/**
 * Start of the main program. The working folder is the home folder: config.xml, the language
 * file, images, presets, plugins and logs are found there.
 *
 * Arguments (any order): usb, bluetooth (link instead of the serial port), presets (Preset button),
 * notabs (one panel, no tab bar), simulation (no device needed), log (data log in logs/),
 * port=NAME (serial port for this start), call=TEMPLATE (URL launcher), local=PATH (local update
 * folder), and a .vbr file to load at the start.
 */
public class CMainClass {

    /** Home folder, absolute. */
    public static String home_path = new File(System.getProperty("user.dir")).getAbsolutePath();
    public static String config_path = "config.xml";
    public static String config_path_crypt = "config.sec";
    /** Parameter file loaded at start, or null. */
    public static String autoload_path = null;
    public static boolean UseUsb = false;
    public static boolean UseBluetooth = false;
    public static boolean UsePresets = false;
    public static boolean NoTabs = false;
    public static boolean PortSimulationMode = false;
    /** Port name used once instead of the selected one, or null. */
    public static String overridePort = null;
    /** URL launcher: [S] url, [A] quote, [B] space; null for the Windows start command. */
    public static String CallString = null;
    public static String sLocalPath = null;
    /** Cipher of the edit-mode password and the .sec files. */
    public static CStringKrypter sc = new CStringKrypter("DES", "galrefen configuration");
    /** Checksum of the loaded language file. */
    public static int lang_csum = 0;
    /** Main window, parent of dialogs. */
    public static CMainFrame frame;

    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean useLog = false;
        for (String arg : args) {
            String a = arg.toLowerCase();
            if (a.equals("usb")) UseUsb = true;
            else if (a.equals("bluetooth")) UseBluetooth = true;
            else if (a.equals("presets")) UsePresets = true;
            else if (a.equals("notabs")) NoTabs = true;
            else if (a.equals("simulation")) PortSimulationMode = true;
            else if (a.equals("log")) useLog = true;
            else if (a.startsWith("port=")) overridePort = arg.substring(5);
            else if (a.startsWith("call=")) CallString = arg.substring(5);
            else if (a.startsWith("local=")) sLocalPath = arg.substring(6);
            else if (a.endsWith(".vbr")) autoload_path = arg;
            else System.out.println("Unknown argument: " + arg);
        }

        Ci18nString.LoadLang(Locale.getDefault().getLanguage());

        CSplashScreen splash = new CSplashScreen();
        splash.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        splash.setLocation((screenSize.width - splash.getWidth()) / 2, (screenSize.height - splash.getHeight()) / 2);
        splash.setVisible(true);

        SwingOnTabletPc.init();
        SerialFunction.Init();

        if (UseBluetooth)
            new CBluetoothSubsystem();
        else if (UseUsb)
            new CUsbSubsystem();
        else
            new CSerialSubsystem();
        if (useLog)
            new CLogSubsystem();

        frame = new CMainFrame();
        frame.validate();
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        frame.setVisible(true);
        splash.dispose();
    }
}
