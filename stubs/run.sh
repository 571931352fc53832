#!/bin/bash
# Starts a program of this project together with the stand-ins it talks to (README, "Run with the
# device stand-in"). Needs `mvn -B -q package -DskipTests` first; socat for the pseudo-terminals.
#   stubs/run.sh serial [ARGS...]     device stand-in on a pty pair, main program on the other end
#   stubs/run.sh testapp              device stand-in, ralvabex.CTestApp on the link COM3:
#   stubs/run.sh usb [ARGS...]        device stand-in behind the USB library stand-in, main program with usb
#   stubs/run.sh usbdemo              the same for the USB demo jalrinex.CMainClass
#   stubs/run.sh bluetooth [ARGS...]  device stand-in behind a Bluetooth module on the BlueCove emulator
#                                     (standin.CBluetoothDevice, 000BCE000001), main program with bluetooth
# ARGS go to galrefen.CMainClass. The device's trace is written to $RUN_DIR/device.trace.
# HOST_PORT names the program's end of the line (default $RUN_DIR/host; a name like /dev/ttyUSB7 is
# listed by File > Select Port). The main program is told to open it (port=) until a port has been
# chosen in File > Select Port (home/portlist.xml).
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
mode=$1; shift || true
RUN_DIR=${RUN_DIR:-/tmp/galrefen-run}
mkdir -p "$RUN_DIR"
HOST_PORT=${HOST_PORT:-$RUN_DIR/host}
rm -f "$RUN_DIR/device.trace"
cp="$root/target/classes:$(cat "$root/target/classpath.txt")"
pids=()
trap 'kill ${pids[@]} 2>/dev/null; wait 2>/dev/null' EXIT

if [ "$mode" = bluetooth ]; then
  emu=-Dbluecove.stack=emulator
  (cd "$root" && exec java $emu -Dbluecove.emu.rmiRegistry=true -Dbluecove.deviceAddress=000BCE000001 \
    -Dbluecove.emulator.properties=stubs/device/bluecove.emulator.properties \
    -cp "$cp" standin.CBluetoothDevice --trace "$RUN_DIR/device.trace" $DEVICE_ARGS) & pids+=($!)
  for i in $(seq 50); do grep -qs '^\[bt\]' "$RUN_DIR/device.trace" && break; sleep 0.2; done
  cd "$root/home"
  java $emu -Dbluecove.emu.rmiRegistryHost=localhost -cp "$cp" galrefen.CMainClass bluetooth "$@" & pids+=($!)
  wait $!
  exit
fi

socat pty,raw,echo=0,link="$RUN_DIR/device" pty,raw,echo=0,link="$HOST_PORT" & pids+=($!)
for i in 1 2 3 4 5 6 7 8 9 10; do [ -e "$HOST_PORT" ] && break; sleep 0.2; done
(cd "$root" && exec java -cp "$cp" standin.CDevice "$RUN_DIR/device" --trace "$RUN_DIR/device.trace" $DEVICE_ARGS) & pids+=($!)
# the update server stand-in for File > Online Update; the program finds it through stubs/update/hosts
(cd "$root" && exec java -cp "$cp" standin.CUpdateServer --dir "$root/stubs/update") >"$RUN_DIR/update.log" 2>&1 & pids+=($!)
hosts="-Djdk.net.hosts.file=$root/stubs/update/hosts"

case "$mode" in
  serial)
    cd "$root/home"
    [ -f portlist.xml ] || set -- port="$HOST_PORT" "$@"
    java $hosts -cp "$cp" galrefen.CMainClass "$@" & pids+=($!) ;;
  testapp)
    cd "$RUN_DIR" && ln -sfn "$HOST_PORT" "COM3:"
    java -cp "$cp" ralvabex.CTestApp & pids+=($!) ;;
  usb|usbdemo)
    export USBNATIVE_TTY="$HOST_PORT"
    native="-Djava.library.path=$root/target/native"
    cd "$root/home"
    if [ $mode = usb ]; then java $native $hosts -cp "$cp" galrefen.CMainClass usb "$@" & pids+=($!)
    else java $native -cp "$cp" jalrinex.CMainClass & pids+=($!); fi ;;
  *) echo "usage: stubs/run.sh serial|testapp|usb|usbdemo|bluetooth [ARGS...]"; exit 2 ;;
esac
# the program runs in the background, so that a TERM to this script ends it with the stand-ins
wait $!
