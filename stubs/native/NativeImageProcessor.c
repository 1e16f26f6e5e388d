/*
 * Stand-in for the photofilters library's native part, libNativeImageProcessor.so. FilterActivity
 * loads it with System.loadLibrary; the stand-in's filters do their pixel work in Java, so the
 * library holds nothing. build/native.sh builds it with gcc for the machine it runs on.
 */
