/*
 * Kinds of ad an Ad can carry: takeover or preroll.
 */
package com.ixsavel.radio.dto;

public enum AdType {

    TAKEOVER,
    PREROLL
}
