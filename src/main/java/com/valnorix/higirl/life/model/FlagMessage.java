/*
 * Mutable pair of a boolean flag and a message, both set at construction.
 */
package com.valnorix.higirl.life.model;

public class FlagMessage {
    public FlagMessage(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }

    public boolean flag;
    public String message;
}
