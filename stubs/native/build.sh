#!/bin/sh
# Builds each stand-in library here (lib<name>.so from <name>.c) into $2 with the machine's gcc;
# $1 is the JDK home (its include/ holds jni.h).
set -e
mkdir -p "$2"
for c in "$(dirname "$0")"/*.c; do
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o "$2/lib$n.so" "$c"
done
