/*
 * Mutable record of the pending update's titles and library version, shared through
 * Configure.updateInfo.
 */
package org.custom;

/**
 * The update being downloaded: the titles shown while an app package (apkInfo) or a native-library
 * update (soInfo) downloads, and the library version that update brings.
 */
public class UpdateInfo {
    public String apkInfo;
    public String soInfo;
    public int soVersion;
}
