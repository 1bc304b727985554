/*
 * Callback pair reporting whether a version prompt was confirmed or cancelled.
 */
package com.obvinia.main.util.comback;

public interface VersionBack {
    void versionSureBack();
    void versionCancelBack();
}
