#!/bin/bash
# Builds the stand-in for the USB driver wrapper: bash stubs/usb/build.sh OUTDIR -> OUTDIR/libUsbNative.so
set -e
out=${1:?usage: build.sh OUTDIR}
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
gcc -O2 -Wall -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libUsbNative.so" "$(dirname "$0")/UsbNative.c"
