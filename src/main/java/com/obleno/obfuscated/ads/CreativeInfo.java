package com.obleno.obfuscated.ads;

// The size of an interactive (non-linear) creative.
public class CreativeInfo {
    public int width;
    public int height;
}
