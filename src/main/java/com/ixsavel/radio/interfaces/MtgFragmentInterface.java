/*
 * Supplies two strings to callers: a title and a drawer tag.
 */
package com.ixsavel.radio.interfaces;

public interface MtgFragmentInterface {
    String getTitle();

    String getDrawerTag();
}
