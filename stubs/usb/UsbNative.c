/*
 * Stand-in for the vendor's USB driver wrapper (native library "UsbNative" loaded by
 * jalrinex.UsbNative): the 12 SI_* natives over a tty instead of the USB device.
 *   USBNATIVE_TTY   path of the tty; unset or missing = no device (that is how unplug is simulated)
 *   USBNATIVE_PID   product id returned for SI_RETURN_PID (default "85B5")
 *   USBNATIVE_DESC  description returned for SI_RETURN_DESCRIPTION (default "USB Device")
 * Only one device (number 0) exists.
 */
#include <jni.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>
#include <sys/ioctl.h>

#define SI_SUCCESS            0x00
#define SI_DEVICE_NOT_FOUND   0xFF
#define SI_INVALID_HANDLE     0x01
#define SI_READ_ERROR         0x02
#define SI_WRITE_ERROR        0x04
#define SI_INVALID_PARAMETER  0x06
#define SI_INVALID_BAUDRATE   0x09
#define SI_WRITE_TIMED_OUT    0x0E

static int last_error = SI_SUCCESS;
static int fd = -1;
static int read_timeout = 1000, write_timeout = 1000;

static const char *env_or(const char *name, const char *def)
{
    const char *v = getenv(name);
    return v && *v ? v : def;
}

static int present(void)
{
    const char *p = getenv("USBNATIVE_TTY");
    return p && *p && access(p, F_OK) == 0;
}

static int check(int dev)
{
    if (dev != 0 || fd < 0) { last_error = SI_INVALID_HANDLE; return 0; }
    return 1;
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_jalrinex_UsbNative_SI_1##name

FN(jint, GetError)(JNIEnv *env, jclass c) { return last_error; }

FN(jint, GetNumDevices)(JNIEnv *env, jclass c)
{
    int n = present();
    last_error = n ? SI_SUCCESS : SI_DEVICE_NOT_FOUND;
    return n;
}

FN(jstring, GetProductString)(JNIEnv *env, jclass c, jint dev, jint flags)
{
    const char *s;
    if (dev != 0 || !present()) { last_error = SI_DEVICE_NOT_FOUND; return (*env)->NewStringUTF(env, ""); }
    switch (flags) {
    case 0: s = "0001"; break;                                  /* serial number */
    case 1: s = env_or("USBNATIVE_DESC", "USB Device"); break;  /* description */
    case 2: s = getenv("USBNATIVE_TTY"); break;                 /* link name */
    case 3: s = "10C4"; break;                                  /* vendor id */
    case 4: s = env_or("USBNATIVE_PID", "85B5"); break;         /* product id */
    default: last_error = SI_INVALID_PARAMETER; return (*env)->NewStringUTF(env, "");
    }
    last_error = SI_SUCCESS;
    return (*env)->NewStringUTF(env, s);
}

FN(jboolean, Open)(JNIEnv *env, jclass c, jint dev)
{
    struct termios t;
    if (fd >= 0) { close(fd); fd = -1; }   /* a device lost without SI_Close is opened anew */
    if (dev != 0 || !present()) { last_error = SI_DEVICE_NOT_FOUND; return JNI_FALSE; }
    fd = open(getenv("USBNATIVE_TTY"), O_RDWR | O_NOCTTY | O_NONBLOCK);
    if (fd < 0) { last_error = SI_DEVICE_NOT_FOUND; return JNI_FALSE; }
    if (tcgetattr(fd, &t) == 0) {
        cfmakeraw(&t);
        t.c_cflag |= CLOCAL | CREAD;
        tcsetattr(fd, TCSANOW, &t);
    }
    last_error = SI_SUCCESS;
    return JNI_TRUE;
}

FN(jboolean, Close)(JNIEnv *env, jclass c, jint dev)
{
    if (!check(dev)) return JNI_FALSE;
    close(fd);
    fd = -1;
    last_error = SI_SUCCESS;
    return JNI_TRUE;
}

/* Reads until numBytes arrived or the read timeout has passed; 0 bytes on a timeout is no error. */
FN(jint, Read)(JNIEnv *env, jclass c, jint dev, jbyteArray buffer, jint numBytes)
{
    char buf[64 * 1024];
    int got = 0;
    long long end = now_ms() + read_timeout;
    if (!check(dev)) return 0;
    if (numBytes > (jint)sizeof buf) numBytes = sizeof buf;
    last_error = SI_SUCCESS;
    while (got < numBytes) {
        struct pollfd p = { fd, POLLIN, 0 };
        long long left = end - now_ms();
        if (left <= 0 || poll(&p, 1, (int)left) <= 0) break;
        int r = read(fd, buf + got, numBytes - got);
        if (r <= 0) { last_error = SI_READ_ERROR; break; }
        got += r;
    }
    if (got > 0) (*env)->SetByteArrayRegion(env, buffer, 0, got, (jbyte *)buf);
    return got;
}

FN(jint, Write)(JNIEnv *env, jclass c, jint dev, jbyteArray buffer, jint numBytes)
{
    jbyte buf[4 * 1024];
    int put = 0;
    if (!check(dev)) return 0;
    if (!present()) { last_error = SI_WRITE_ERROR; return 0; }
    if (numBytes > (jint)sizeof buf) numBytes = sizeof buf;
    (*env)->GetByteArrayRegion(env, buffer, 0, numBytes, buf);
    last_error = SI_SUCCESS;
    while (put < numBytes) {
        struct pollfd p = { fd, POLLOUT, 0 };
        if (poll(&p, 1, write_timeout) <= 0) { last_error = SI_WRITE_TIMED_OUT; break; }
        int w = write(fd, buf + put, numBytes - put);
        if (w <= 0) { last_error = SI_WRITE_ERROR; break; }
        put += w;
    }
    return put;
}

FN(jboolean, FlushBuffers)(JNIEnv *env, jclass c, jint dev)
{
    if (!check(dev)) return JNI_FALSE;
    tcflush(fd, TCIOFLUSH);
    last_error = SI_SUCCESS;
    return JNI_TRUE;
}

FN(jboolean, SetTimeouts)(JNIEnv *env, jclass c, jint readTimeout, jint writeTimeout)
{
    read_timeout = readTimeout;
    write_timeout = writeTimeout;
    last_error = SI_SUCCESS;
    return JNI_TRUE;
}

/* Returns the number of bytes waiting. */
FN(jint, CheckRXQueue)(JNIEnv *env, jclass c, jint dev)
{
    int n = 0;
    if (!check(dev)) return 0;
    ioctl(fd, FIONREAD, &n);
    last_error = SI_SUCCESS;
    return n;
}

FN(jboolean, SetBaudRate)(JNIEnv *env, jclass c, jint dev, jint baud)
{
    static const int rates[] = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400 };
    static const speed_t speeds[] = { B1200, B2400, B4800, B9600, B19200, B38400, B57600, B115200, B230400 };
    struct termios t;
    if (!check(dev)) return JNI_FALSE;
    for (unsigned i = 0; i < sizeof rates / sizeof rates[0]; i++)
        if (rates[i] == baud) {
            tcgetattr(fd, &t);
            cfsetspeed(&t, speeds[i]);
            tcsetattr(fd, TCSANOW, &t);
            last_error = SI_SUCCESS;
            return JNI_TRUE;
        }
    last_error = SI_INVALID_BAUDRATE;
    return JNI_FALSE;
}

/* lineControl: bits 8-15 word length (5..8), bits 4-7 parity (0 none, 1 odd, 2 even), bits 0-3 stop bits (0 one, 2 two). */
FN(jboolean, SetLineControl)(JNIEnv *env, jclass c, jint dev, jint lc)
{
    static const tcflag_t sizes[] = { CS5, CS6, CS7, CS8 };
    int bits = (lc >> 8) & 0xFF, parity = (lc >> 4) & 0xF;
    struct termios t;
    if (!check(dev)) return JNI_FALSE;
    if (bits < 5 || bits > 8) { last_error = SI_INVALID_PARAMETER; return JNI_FALSE; }
    tcgetattr(fd, &t);
    t.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB);
    t.c_cflag |= sizes[bits - 5];
    if (parity == 1) t.c_cflag |= PARENB | PARODD;
    if (parity == 2) t.c_cflag |= PARENB;
    if ((lc & 0xF) == 2) t.c_cflag |= CSTOPB;
    tcsetattr(fd, TCSANOW, &t);
    last_error = SI_SUCCESS;
    return JNI_TRUE;
}
