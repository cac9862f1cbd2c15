package com.obleno.obfuscated.counter;

public class Counter {

    /**
     * Process-wide value shared by every caller; it starts at zero when the class loads.
     */
    public static int count = 0;

}
