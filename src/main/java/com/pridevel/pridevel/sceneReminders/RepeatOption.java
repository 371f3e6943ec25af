package com.pridevel.pridevel.sceneReminders;

/**
 * One entry of the repeat spinner: the localized text it shows and the English key that is stored.
 */
public class RepeatOption {
    public String displayText;
    /**
     * The stored value; unlike displayText, it is the same in every language.
     */
    public String key;

    public RepeatOption(String displayText, String key) {
        this.displayText = displayText;
        this.key = key;
    }

    /** The spinner's drop-down rows show this text. */
    @Override
    public String toString() {
        return displayText;
    }
}
