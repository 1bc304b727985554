/*
 * No-argument callback that a caller implements to react to a tip.
 */
package com.obvinia.main.util.comback;

public interface TipBack {
    void tipBack();
}
