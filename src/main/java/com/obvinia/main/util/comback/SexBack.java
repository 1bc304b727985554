/*
 * Callback delivering a chosen sex value as a string.
 */
package com.obvinia.main.util.comback;

public interface SexBack {
    void sexBack(String sex);
}
