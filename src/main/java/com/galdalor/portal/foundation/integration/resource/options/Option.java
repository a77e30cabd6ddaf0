package com.galdalor.portal.foundation.integration.resource.options;

/**
 * One choice of an option list: the stored value and the label shown.
 */
public class Option {

    private final String value;
    private final String label;

    public Option(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
