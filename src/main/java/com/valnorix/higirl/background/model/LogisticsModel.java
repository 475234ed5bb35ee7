/*
 * Plain holder of a logistics code, name and default code, with no JSON annotations.
 */
package com.valnorix.higirl.background.model;

public class LogisticsModel {
    public String code;
    public String name;
    public String default_code;
}
