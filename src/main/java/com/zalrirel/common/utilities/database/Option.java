package com.zalrirel.common.utilities.database;

/**
 * Una opción de un comboBox: su valor, su texto y su descripción
 */
public class Option {

    private String value;
    private String text;
    private String description;

    /**
     * All fields are set only here; there are no setters.
     */
    public Option(String value, String text, String description) {
        this.value = value;
        this.text = text;
        this.description = description;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }
}
