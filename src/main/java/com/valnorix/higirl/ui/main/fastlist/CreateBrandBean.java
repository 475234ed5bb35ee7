/*
 * Brand entry that can be passed through a Parcel and kept as a list in SharedPreferences under
 * one key. displayName is derived from alias, falling back to code, both in the constructor and
 * when a bean is rebuilt from a parcel. saveBrand reads the stored list through loadBrands,
 * appends only when no stored entry has the same code, and writes the whole list back.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnorix.higirl.utils.PreferenceUtil;

import java.util.ArrayList;

/**
 * @ClassName CreateBrandBean
 * @Description 创建品牌列表项 entry
 */
public class CreateBrandBean extends SerializableBean implements Parcelable {

    public String name; //品牌名称

    public String code;//品牌编号

    public String alias; //品牌别名

    public String displayName;

    /**
     * E.g. alias "" and code "B01" give displayName "B01"; alias "Red" gives "Red" whatever the
     * code.
     */
    public CreateBrandBean(String name, String alias, String code) {
        this.name = name;
        this.alias = alias;
        this.code = code;
        if (!TextUtils.isEmpty(alias)) {
            this.displayName = alias;
        } else {
            this.displayName = code;
        }
    }

    public static final Creator<CreateBrandBean> CREATOR = new Creator<CreateBrandBean>() {

        @Override
        public CreateBrandBean[] newArray(int size) {
            return new CreateBrandBean[size];
        }

        @Override
        public CreateBrandBean createFromParcel(Parcel source) {
            return new CreateBrandBean(source);
        }
    };

    /**
     * displayName is not in the parcel, so a bean rebuilt here derives it from alias and code.
     */
    private CreateBrandBean(Parcel source) {
        name = source.readString();
        alias = source.readString();
        code = source.readString();
        displayName = !TextUtils.isEmpty(alias) ? alias : code;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, alias, code must match the read order in the Parcel constructor,
        // or fields come back swapped.
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(code);
    }

    /**
     * 保存创建的品牌列表
     */
    public static boolean saveBrand(SharedPreferences sp, CreateBrandBean brandBean) {
        boolean result = false;
        if (null != brandBean) {
            ArrayList<CreateBrandBean> list = CreateBrandBean.loadBrands(sp);
            boolean isExsit = false;
            // Only stored entries with a non-empty code can match, so a new bean whose code is
            // empty or null is always appended.
            if (null != list && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    CreateBrandBean tagCBBean = list.get(i);
                    if (null != tagCBBean
                            && !TextUtils.isEmpty(tagCBBean.code) &&
                            tagCBBean.code.equals(brandBean.code)) {
                        isExsit = true;
                    }
                }
            } else {
                list = new ArrayList<CreateBrandBean>();
            }
            // The method returns false for a null bean or a duplicate code; otherwise it returns
            // the result of writing the list.
            if (!isExsit) {
                list.add(brandBean);
                result = PreferenceUtil.putObject(sp, "save_create_brand_data", list);
            }
        }
        return result;
    }

    public static ArrayList<CreateBrandBean> loadBrands(SharedPreferences sp) {
        // Returns null, not an empty list, when nothing is stored; the stored object is cast
        // without a type check.
        Object o = PreferenceUtil.getObject(sp, "save_create_brand_data", null);
        ArrayList<CreateBrandBean> list = null;
        if (null != o) {
            list = (ArrayList<CreateBrandBean>) o;
        }
        return list;
    }
}
