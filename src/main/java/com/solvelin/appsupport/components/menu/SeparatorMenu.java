package com.solvelin.appsupport.components.menu;

/** A blank item between groups of toolbar buttons; it takes one slot. */
public class SeparatorMenu extends ButtonMenu {
    public SeparatorMenu() {
        super("", 0, null, null);
    }
}
