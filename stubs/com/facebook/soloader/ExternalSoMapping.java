// Stand-in for SoLoader's ExternalSoMapping: maps a native library name to the merged library.
package com.facebook.soloader;

public interface ExternalSoMapping {
    String mapLibName(String libraryName);
}
