/*
 * A named event whose public name field can be changed freely.
 */
package com.sydalor.rgoregistration.items;

public class ItemEvent {

    public String name;

    public ItemEvent(String name) {
        this.name = name;
    }

}
