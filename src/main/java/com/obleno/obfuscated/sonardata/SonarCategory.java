package com.obleno.obfuscated.sonardata;

public enum SonarCategory {
    SELF_DECLARED("selfDeclared"),
    PROFILE("profile"),
    TRACKING("tracking"),
    /**
     * Its wire label is "polling"; toString returns the label.
     */
    POOLING("polling"),
    DYNAMIC("dynamic");

    public String label;

    private SonarCategory(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
