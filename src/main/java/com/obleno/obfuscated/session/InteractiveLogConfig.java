package com.obleno.obfuscated.session;

/**
 * Whether the interactive ads log.
 */
public class InteractiveLogConfig {
    public static InteractiveLogConfig instance = new InteractiveLogConfig();

    public boolean enabled = false;
}
