package com.ixsavel.radio.dto;

import java.util.Hashtable;
import java.util.List;

/**
 * A custom made {@link Hashtable} - with key : {@link String} and value : {@link List} of <b>distributions</b>.
 */
public class DistributionMap extends Hashtable<String, List<Distribution>> {
    private static final long serialVersionUID = 175647456784567L;

    /**
     * Keys for the two lists of distributions. Being a Hashtable, the map rejects null keys and
     * null values.
     */
    public static final String LIVESTREAM = "Live";
    public static final String STANDARDSTREAM = "Standard";
}
