/*
 * Native side of rego.printlib.printdeviceorganizer.interacion.SerialPort: opens a serial device
 * raw at a baud rate and hands back its descriptor; close() closes what open() opened.
 */
#include <fcntl.h>
#include <jni.h>
#include <termios.h>
#include <unistd.h>

static int opened_fd = -1;

static speed_t baud_to_speed(jint baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return (speed_t) -1;
    }
}

/* A FileDescriptor for the opened port, or null when the rate is unknown or the path is no
 * serial device that opens. */
JNIEXPORT jobject JNICALL
Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_open(JNIEnv *env, jclass clazz,
        jstring path, jint baudrate, jint flags)
{
    speed_t speed = baud_to_speed(baudrate);
    if (speed == (speed_t) -1)
        return NULL;

    const char *device = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(device, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, device);
    if (fd < 0)
        return NULL;

    struct termios cfg;
    if (tcgetattr(fd, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
        close(fd);
        return NULL;
    }

    jclass descriptorClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID constructor = (*env)->GetMethodID(env, descriptorClass, "<init>", "()V");
    jfieldID descriptorField = (*env)->GetFieldID(env, descriptorClass, "fd", "I");
    jobject descriptor = (*env)->NewObject(env, descriptorClass, constructor);
    (*env)->SetIntField(env, descriptor, descriptorField, fd);
    opened_fd = fd;
    return descriptor;
}

JNIEXPORT void JNICALL
Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_close(JNIEnv *env, jclass clazz)
{
    if (opened_fd >= 0) {
        close(opened_fd);
        opened_fd = -1;
    }
}
