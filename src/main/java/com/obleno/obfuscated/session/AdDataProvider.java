package com.obleno.obfuscated.session;

import com.obleno.obfuscated.addata.AdBreak;

public interface AdDataProvider {
    AdBreak getOblenoAdData();

    Boolean hasMoreMetadata();
}
