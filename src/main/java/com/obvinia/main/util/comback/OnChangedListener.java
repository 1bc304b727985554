/*
 * Callback carrying a boolean check state when a toggle changes.
 */
package com.obvinia.main.util.comback;

public interface  OnChangedListener {
    void OnChanged(boolean checkState);
}
