package com.dradetia.gb.enums;

/**
 * Detail-screen features of a data type; each is one bit (1 << ordinal) of the
 * DetailSettingsFlags setting.
 */
public enum DetailSettingsFlags {
    UseNotes
}
