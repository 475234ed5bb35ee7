/*
 * Base for ORMLite records, adding a stored rowId column that subclasses inherit.
 */
package com.valnorix.higirl.im.model2;

import com.j256.ormlite.field.DatabaseField;

public class BaseRecord {
    @DatabaseField
    public long rowId;
}
