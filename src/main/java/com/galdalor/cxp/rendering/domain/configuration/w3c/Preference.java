package com.galdalor.cxp.rendering.domain.configuration.w3c;

/**
 * A widget preference is a triple of name,value, readonly that represents a user preference in a
 * particular user locale (specified using the language tag [BCP 47]).
 * <br/><br/>
 * Multiple preference elements may appear with the same name as long as they are associated with different
 * language tags. The safest way to encode this is using the fully qualified {@link java.util.Locale} name.
 * Example:
 * <br/><br/>
 * <pre>{@code
 * <widget>
 * <preference name="done" value="done"/>
 * <preference name="done" value="Erledigt" lang="de" readonly="true"/>
 * <preference name="done" value="Fait" lang="fr" readonly="true"/>
 * </widget>
 * }</pre>
 * <br/><br/>
 * Here, the widget exposes a form that displays a value that reads "done" by default, in German it says "Erledigt" and
 * in French, it shows "Fait".  These values are read-only and are not modifiable by the user at runtime.
 */
public final class Preference {

    /**
     * There is no equals or hashCode, so sets compare preferences by identity, and equal name and
     * value still give two entries.
     */
    private final String name;
    private final String value;
    private final Boolean readonly;

    /**
     * readonly is stored as given and may be null, in which case unboxing the result of
     * isReadonly() throws.
     */
    public Preference(String name, String value, Boolean readonly) {
        this.name = name;
        this.value = value;
        this.readonly = readonly;
    }

    /**
     * The two-argument form is never read-only.
     */
    public Preference(String name, String value) {
        this.name = name;
        this.value = value;
        this.readonly = false;
    }

    /**
     * Exposes the name of the preference.
     *
     * @return The name of the preference.
     */
    public String name() {
        return name;
    }

    /**
     * Exposes the value of the preference.
     *
     * @return The value of the preference.
     */
    public String value() {
        return value;
    }

    /**
     * Exposes whether the preference is read-only.
     *
     * @return true if the preference is read-only.
     */
    public Boolean isReadonly() {
        return readonly;
    }
}
