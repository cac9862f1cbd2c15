/*
 * Callback reporting either a map of program items keyed by long ids, or an error.
 */
package com.ixsavel.radio.requests;

import com.ixsavel.radio.dto.ProgramItem;

import java.util.LinkedHashMap;

public interface Callback {

    /**
     * The LinkedHashMap keeps its entries in insertion order.
     */
    void onSuccess(LinkedHashMap<Long, ProgramItem> itemMap);

    void onError();
}
