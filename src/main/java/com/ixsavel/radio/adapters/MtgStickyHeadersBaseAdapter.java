package com.ixsavel.radio.adapters;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Base of the list adapters whose rows are grouped under sticky headers.
 */
public abstract class MtgStickyHeadersBaseAdapter<T> extends MtgBaseAdapter<T> implements StickyListHeadersAdapter {
}
