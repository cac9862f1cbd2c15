/*
 * Reads Lex recognizer settings from the first "lex-recognizer-service-settings" element under a
 * DOM element and reports them valid only when the bot alias, bot name and identity pool id are
 * all non-null and non-empty; the region type is optional and may stay null.
 */
package com.obleno.obfuscated.lex;

import org.w3c.dom.Element;

import com.obleno.obfuscated.validation.Validatable;

public class LexRecognizerSettings
  implements Validatable
{
  public String identityPoolId;
  public String botAlias;
  public String botName;
  public String regionType;
  
  public LexRecognizerSettings(Element element)
  {
    // If this element or any required tag is missing, item(0) returns null and the constructor
    // throws NullPointerException.
    Element settings = (Element)element.getElementsByTagName("lex-recognizer-service-settings").item(0);
    String poolId = settings.getElementsByTagName("identity-pool-id").item(0).getTextContent();
    String alias = settings.getElementsByTagName("bot-alias").item(0).getTextContent();
    String name = settings.getElementsByTagName("bot-name").item(0).getTextContent();
    // the region type is optional
    String region = (settings.getElementsByTagName("region-type") != null)
        && (settings.getElementsByTagName("region-type").item(0) != null)
        ? settings.getElementsByTagName("region-type").item(0).getTextContent() : null;
    this.identityPoolId = poolId;
    this.botAlias = alias;
    this.botName = name;
    this.regionType = region;
  }
  
  @Override
  public boolean isValid()
  {
    // regionType is not checked, so a null region still passes.
    if ((this.botAlias != null) && (this.botName != null) && (this.identityPoolId != null))
    {
      if ((this.botAlias.isEmpty()) || (this.botName.isEmpty()) || (this.identityPoolId.isEmpty())) {
        return false;
      }
      return true;
    }
    return false;
  }
}
