package com.sydalor.rgoregistration.api;

/**
 * One field of a POST form: Function.postRequest sends name=value and adds value to the token.
 */
public class Param {
    public String name;
    public String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
