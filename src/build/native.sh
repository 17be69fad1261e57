#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase process-classes): compiles the plain stand-in of the
# native face engine, stubs/native/*.c, with gcc into <build directory>/native/libengin.so, the
# library DynamicWatchfaceService loads (System.loadLibrary("engin")). Surefire puts that folder
# on java.library.path.
# usage: native.sh <project basedir> <build directory> <java.home>
# needs: gcc
set -euo pipefail
BASEDIR=${1:?project basedir}
TARGET=${2:?build directory}
JAVA_HOME_DIR=${3:?java.home}
command -v gcc >/dev/null || { echo "native.sh: gcc missing: apt-get install gcc" >&2; exit 1; }
INC=$JAVA_HOME_DIR/include
[ -f "$INC/jni.h" ] || INC=$JAVA_HOME_DIR/../include   # a JDK 8 java.home is its jre/ folder
mkdir -p "$TARGET/native"
gcc -shared -fPIC -O2 -I"$INC" -I"$INC/linux" -o "$TARGET/native/libengin.so" "$BASEDIR"/stubs/native/*.c
