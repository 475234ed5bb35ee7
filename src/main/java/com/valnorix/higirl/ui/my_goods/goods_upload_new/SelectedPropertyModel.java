/*
 * Holds one chosen property and its nested choices, sortable by pid.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import java.util.List;

public class SelectedPropertyModel implements Comparable<SelectedPropertyModel>{
    public String pid;
    public String pvid;
    public String pstr;
    public String pvstr;
    public String showname="";

    public String props;
    public String props_str;
    public List<SelectedPropertyModel> sub;

    @Override
    public int compareTo(SelectedPropertyModel another) {
        return pid.compareTo(another.pid);
    }
}
