#!/bin/bash
# Builds the stand-in of the native library wlt2bmp (see wlt2bmp.c) into the directory given as the
# first argument: <dir>/libwlt2bmp.so. Needs gcc and a JDK (its JNI headers).
set -e
out="${1:?usage: build.sh OUTPUT_DIR}"
here="$(cd "$(dirname "$0")" && pwd)"
jdk="${JAVA_HOME:-}"
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
if [ ! -f "$jdk/include/jni.h" ]; then
    echo "build.sh: no JNI headers found (set JAVA_HOME to a JDK)" >&2
    exit 1
fi
os="$(ls -d "$jdk"/include/*/ | head -n 1)"
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$os" -o "$out/libwlt2bmp.so" "$here/wlt2bmp.c"
