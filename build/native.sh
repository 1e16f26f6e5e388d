#!/usr/bin/env bash
# Builds the empty NativeImageProcessor library (stubs/native) with gcc into target/native, the
# folder surefire's java.library.path names, for the machine the build runs on.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/native
gcc -shared -fPIC -o target/native/libNativeImageProcessor.so stubs/native/NativeImageProcessor.c
