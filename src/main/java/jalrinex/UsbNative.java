/*
 * Declares static Java bindings to a native USB driver library, together with the driver's status
 * codes, string flags, queue states and size limits. Calling any of the native methods initializes
 * the class, which loads the library first; if the library cannot be found, that first call fails
 * with an UnsatisfiedLinkError. Callers identify a device by index, as CMainClass does with 0, and
 * compare SI_GetError results with SI_SUCCESS.
 */
package jalrinex;

/*
 * UsbNative.java
 *
 * Si Labs Type Library Declarations for Java Native.
 */

public class UsbNative
  {
    //-----------------------------------------------------------------------------
    // Definitions
    //-----------------------------------------------------------------------------

    public static final int  SI_SUCCESS                  =   0;
    /**
     * These are error codes for comparison with SI_GetError; only SI_SUCCESS is zero, and
     * device-not-found is 0xFF rather than part of the 0x01 to 0x0F sequence.
     */
    public static final int  SI_DEVICE_NOT_FOUND         =   0xFF;
    public static final int  SI_INVALID_HANDLE           =   0x01;
    public static final int  SI_READ_ERROR               =   0x02;
    public static final int  SI_RX_QUEUE_NOT_READY       =   0x03;
    public static final int  SI_WRITE_ERROR              =   0x04;
    public static final int  SI_RESET_ERROR              =   0x05;
    public static final int  SI_INVALID_PARAMETER        =   0x06;
    public static final int  SI_INVALID_REQUEST_LENGTH   =   0x07;
    public static final int  SI_DEVICE_IO_FAILED         =   0x08;
    public static final int  SI_INVALID_BAUDRATE         =   0x09;
    public static final int  SI_FUNCTION_NOT_SUPPORTED   =   0x0A;
    public static final int  SI_GLOBAL_DATA_ERROR        =   0x0B;
    public static final int  SI_SYSTEM_ERROR_CODE        =   0x0C;
    public static final int  SI_READ_TIMED_OUT           =   0x0D;
    public static final int  SI_WRITE_TIMED_OUT          =   0x0E;
    public static final int  SI_IO_PENDING               =   0x0F;

    /**
     * These flags choose which device string SI_GetProductString returns.
     */
    public static final int  SI_RETURN_SERIAL_NUMBER     =   0x00;
    public static final int  SI_RETURN_DESCRIPTION       =   0x01;
    public static final int  SI_RETURN_LINK_NAME         =   0x02;
    public static final int  SI_RETURN_VID               =   0x03;
    public static final int  SI_RETURN_PID               =   0x04;

    /**
     * These are receive-queue status values; NO_OVERRUN and EMPTY share the value 0, so a status
     * tested against zero matches both names.
     */
    public static final int  SI_RX_NO_OVERRUN            =   0x00;
    public static final int  SI_RX_EMPTY                 =   0x00;
    public static final int  SI_RX_OVERRUN               =   0x01;
    public static final int  SI_RX_READY                 =   0x02;

    /**
     * These are size limits for strings, reads and writes; CMainClass reads at most 256 bytes and
     * writes 3, both within the limits.
     */
    public static final int  SI_MAX_DEVICE_STRLEN        =   256;
    public static final int  SI_MAX_READ_SIZE            =   64*1024; // 64k Max read size
    public static final int  SI_MAX_WRITE_SIZE           =   4*1024; // 4k Max write size


    public native static int SI_GetError();
    public native static int SI_GetNumDevices();
    public native static String SI_GetProductString( int   deviceNum, int   flags);
    public native static boolean SI_Open( int  deviceNum);
    public native static boolean SI_Close( int   deviceNum);
    public native static int SI_Read(int   deviceNum, byte[] buffer, int     numBytesToRead);
    public native static int SI_Write(int   deviceNum, byte[] buffer, int numBytesToWrite);
    public native static boolean SI_FlushBuffers( int   deviceNum);
    public native static boolean SI_SetTimeouts( int   readTimeout, int   writeTimeout);
    public native static int SI_CheckRXQueue( int    deviceNum);
    public native static boolean SI_SetBaudRate(int deviceNum, int baudRate);
    public native static boolean SI_SetLineControl(int deviceNum, int lineControl);
    static {
      // System.loadLibrary maps the name to the platform file name, for example UsbNative.dll on
      // Windows or libUsbNative.so on Linux, and searches java.library.path for it.
      System.loadLibrary("UsbNative");
    }

  }
