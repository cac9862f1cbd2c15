/*
 * Single callback that receives one SocialContent object when data arrives.
 */
package com.ixsavel.radio.interfaces;

import com.ixsavel.radio.dto.SocialContent;

public interface OnTimelineDataListener {
    void onData(SocialContent content);
}
