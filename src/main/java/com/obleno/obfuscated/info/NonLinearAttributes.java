package com.obleno.obfuscated.info;

import com.obleno.obfuscated.ads.CreativeInfo;

// The attributes of a VAST <NonLinear> element, read once (populated).
public class NonLinearAttributes extends CreativeInfo {
    public String apiFramework;
    public String creativeType;
    public String id;
    public int expandedWidth;
    public int expandedHeight;
    public int minSuggestedDuration;
    public boolean maintainAspectRatio;
    public boolean scalable;
    public boolean populated;
}
