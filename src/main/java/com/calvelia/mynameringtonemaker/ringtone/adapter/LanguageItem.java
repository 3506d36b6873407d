/*
 * Holds one row of the language list: the name the adapter shows and the checked flag that
 * LanguageAdapter both binds and sets in select.
 */
package com.calvelia.mynameringtonemaker.ringtone.adapter;

public class LanguageItem {
    final String name;
    boolean checked;
    final String locale;

    public LanguageItem(String name, boolean checked, String locale) {
        this.name = name;
        this.checked = checked;
        this.locale = locale;
    }
}
