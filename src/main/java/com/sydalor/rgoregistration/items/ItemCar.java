/*
 * A car entry holding id, mark and model, built from three strings or from one pipe-separated
 * string.
 */
package com.sydalor.rgoregistration.items;

public class ItemCar {

    public String id;
    public String mark;
    public String model;

    public ItemCar(String id, String mark, String model) {
        this.id = id;
        this.mark = mark;
        this.model = model;
    }

    /**
     * For example, "7|A|B" gives id "7", mark "A" and model "B". Fewer than three fields,
     * including "7|A|" because trailing empty parts are dropped, throws
     * ArrayIndexOutOfBoundsException, and extra fields are ignored.
     */
    public ItemCar(String e) {
        String[] words = e.split("\\|");
        this.id = words[0];
        this.mark = words[1];
        this.model = words[2];
    }

}
