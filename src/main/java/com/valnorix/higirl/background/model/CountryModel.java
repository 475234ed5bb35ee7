/*
 * Plain holder of a country's code, name and url, with no JSON annotations.
 */
package com.valnorix.higirl.background.model;

public class CountryModel {
    public String code;
    public String name;
    public String url;
}
