/*
 * Mutable record for one translatable string entry: a key name, its English and foreign text, a
 * numeric id, the value before an edit, and flags for translated and modified.
 */
package com.solvelin.appsupport.adapter.item;

public class LanguageItem {


    public int id;
    public String englishString;
    public String foreignString;
    public String valueName;
    public String valueBeforeChange;
    public boolean translated;
    public boolean modified; // original content modified

    /**
     * Only valueName is set here; every other field stays null, zero or false until its setter
     * runs.
     */
    public LanguageItem(String valueName){
        this.valueName = valueName;
    }

    public void setEnglishString(String s){
        englishString = s;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setForeignString(String s){
        foreignString = s;
    }

    public void setTranslated(boolean t){
        translated = t;
    }

    public void setModified(boolean m){
        modified = m;
    }

    public void setValueBeforeChange(String originalValue) {
        this.valueBeforeChange = originalValue;
    }
}
