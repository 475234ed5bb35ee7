/*
 * Models one property value and, for group entries, their child values, built from a
 * GoodsPropertyValueTree.Data by buildPropertyList calling fromValueEntity per entry. Type 1 means
 * single choice, tracked in chosen, and type 2 means multi-choice, tracked in checkBoxSelect;
 * appendShowText builds showText by the same rule. Beans travel between screens as Parcelable,
 * with writeToParcel and the Parcel constructor using one field order. They are stored in
 * SharedPreferences under prefixed keys, each also recorded in one index list so clearAllKeys can
 * remove them together. buildPropsMap and buildSubPropsMap flatten selected beans into "props" and
 * "props_str" strings.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnorix.util.Logger;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.GoodsPropertyValueTree;
import com.valnorix.higirl.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyBean extends SerializableBean implements Parcelable {

    /**
     * 1 for single choice, 2 for multi-choice. Any other value makes appendShowText,
     * createProperty's checkbox default and fromValueEntity's selection copy do nothing.
     */
    public int type;
    /**
     * "$" marks a custom entry made by createProperty; otherwise the source vid.
     */
    public String id;
    public String name;
    public int checkBoxSelect;
    /**
     * Maximum parsed from multi_max_num. It stays 0 for single choice or when parsing fails.
     */
    public int moreSelectNum;
    public String pid;
    public String pidName;
    public int chosen;
    public int inputProp;
    public int groupReject;
    public String showText;
    /**
     * Child PropertyBeans, or null when the source had no children.
     */
    public ArrayList subProperties;
    /**
     * Running text for multi-choice showText. It is not parcelled, so after unparcelling the next
     * append rebuilds it from showText.
     */
    private StringBuffer selectedBuffer;
    /*** property structure data **/
    public PropertyBean() {

    }

    /**
     * Type 1 replaces the text. For type 2, starting from an empty showText, appending "A" gives
     * "A", then appending "B" gives "A,B".
     */
    public void appendShowText(String text) {
        if (1 == type) {
            showText = text;
        } else if (2 == type) {
            if (selectedBuffer == null) {
                selectedBuffer = new StringBuffer(TextUtils.isEmpty(showText) ? "" : showText);
            }
            if (TextUtils.isEmpty(showText) == false) {
                selectedBuffer.append(",");
            }
            selectedBuffer.append(text);
            showText = selectedBuffer.toString();
        }
    }

    /**
     * Dropping the buffer makes the next type 2 append start from the now-empty showText.
     */
    public void resetShowText() {
        if (selectedBuffer != null) {
            selectedBuffer = null;
        }
        showText = "";
    }

    /**
     * A type 2 custom entry starts checked. A type 1 entry keeps chosen at 0.
     */
    public static PropertyBean createProperty(String pid, String pidName, int type, int maxNum, String name, int reject, int input) {
        PropertyBean custom = new PropertyBean();
        custom.id = "$";
        custom.name = name;
        custom.type = type;
        custom.pid = pid;
        custom.pidName = pidName;
        custom.moreSelectNum = maxNum;
        custom.groupReject = reject;
        custom.inputProp = input;
        if (2 == custom.type) {
            custom.checkBoxSelect = 1;
        }
        return custom;
    }

    @Override
    public String toString() {
        return "PropertyBean{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isCheckBoxSelect=" + checkBoxSelect +
                ", moreSelectNum=" + moreSelectNum +
                ", pid='" + pid + '\'' +
                ", pid_name='" + pidName + '\'' +
                ", isChoose=" + chosen +
                "', isInputProp=" + inputProp +
                "', isGroupReject=" + groupReject +
                "', showTextBuffer=" + selectedBuffer +
                ", showText='" + showText + '\'' +
                ", subPropertyList=" + subProperties +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, or values load into
        // the wrong fields.
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(checkBoxSelect);
        dest.writeInt(chosen);
        dest.writeInt(groupReject);
        dest.writeInt(inputProp);
        dest.writeInt(moreSelectNum);
        dest.writeString(pid);
        dest.writeString(pidName);
        dest.writeString(showText);
        dest.writeList(subProperties);
    }

    public boolean isCheckBoxSelected() {
        return checkBoxSelect == 1;
    }

    public boolean isChosen() {
        return chosen == 1;
    }

    public boolean isGroupReject() {
        return groupReject == 1;
    }

    public boolean isInputProp() {
        return inputProp == 1;
    }

    public static final Parcelable.Creator<PropertyBean> CREATOR = new Parcelable.Creator<PropertyBean>() {
        @Override
        public PropertyBean createFromParcel(Parcel source) {
            return new PropertyBean(source);
        }

        @Override
        public PropertyBean[] newArray(int size) {
            return new PropertyBean[size];
        }
    };

    private PropertyBean(Parcel in) {
        this.type = in.readInt();
        this.id = in.readString();
        this.name = in.readString();
        this.checkBoxSelect = in.readInt();
        this.chosen = in.readInt();
        this.groupReject = in.readInt();
        this.inputProp = in.readInt();
        this.moreSelectNum = in.readInt();
        this.pid = in.readString();
        this.pidName = in.readString();
        this.showText = in.readString();
        // This class's loader lets the nested PropertyBean children be recreated.
        this.subProperties = in.readArrayList(PropertyBean.class.getClassLoader());
    }

    /**
     * ======== property structure data generate methods ========
     **/
    //Data.PropertyValueEntity转换为PropertyBean
    public static PropertyBean fromValueEntity(GoodsPropertyValueTree.Data.PropertyValueEntity entity, int type, String pid, String pidName, int maxNum, int reject, int input) {
        // Children inherit type, maxNum, pid and pidName but not reject or input, and take their
        // own name as showText. Each selected child's name is appended to the parent's showText.
        // For example, with type 2 and children A and C selected and B not, the parent shows
        // "A,C". A null entity returns null. Empty or missing children leave subProperties null.
        PropertyBean bean = null;
        if (entity != null) {
            bean = new PropertyBean();
            bean.type = type;
            bean.groupReject = reject;
            bean.inputProp = input;
            bean.moreSelectNum = maxNum;
            bean.pid = pid;
            bean.pidName = pidName;
            bean.id = entity.vid;
            bean.name = entity.name;
            if (1 == bean.type) {
                bean.chosen = entity.isSelect ? 1 : 0;
            } else if (2 == bean.type) {
                bean.checkBoxSelect = entity.isSelect ? 1 : 0;
            }
            ArrayList propertyList = null;
            List<GoodsPropertyValueTree.Data.PropertyValueEntity> subPropertiesEntity = entity.sub;
            if (subPropertiesEntity != null) {
                int subSize = subPropertiesEntity.size();
                if (subSize > 0) {
                    propertyList = new ArrayList();
                    for (int j = 0; j < subSize; j++) {
                        GoodsPropertyValueTree.Data.PropertyValueEntity entity1 = subPropertiesEntity.get(j);
                        if (entity1 != null) {
                            PropertyBean bean1 = new PropertyBean();
                            bean1.type = type;
                            bean1.moreSelectNum = maxNum;
                            bean1.pid = pid;
                            bean1.pidName = pidName;
                            bean1.id = entity1.vid;
                            bean1.name = entity1.name;
                            bean1.showText = entity1.name;
                            if (1 == bean1.type) {
                                bean1.chosen = entity1.isSelect ? 1 : 0;
                            } else if (2 == bean1.type) {
                                bean1.checkBoxSelect = entity1.isSelect ? 1 : 0;
                            }
                            if (entity1.isSelect) {
                                bean.appendShowText(entity1.name);
                            }
                            propertyList.add(bean1);
                        }
                    }
                }
            }
            bean.subProperties = propertyList;
        }
        return bean;
    }

    //Data转换为对应的属性群PropertyBean列表
    public static ArrayList buildPropertyList(GoodsPropertyValueTree.Data data) {
        // Null data gives null. Only "1" turns on group reject and input. Any is_multi_prop other
        // than "0", including null, means type 2. A missing or non-numeric multi_max_num is caught
        // and leaves maxNum 0. Null entries are skipped.
        ArrayList list = null;
        if (data != null) {
            list = new ArrayList();
            String pid = data.pid;
            String pidName = data.name;
            int reject = 0;
            int input = 0;
            int maxNum = 0;
            int type = 1;
            if (!TextUtils.isEmpty(data.is_group_reject) && "1".equals(data.is_group_reject)) {
                reject = 1;
            }
            if (!TextUtils.isEmpty(data.is_input_prop) && "1".equals(data.is_input_prop)) {
                input = 1;
            }
            if (!"0".equals(data.is_multi_prop)) {//多选
                type = 2;
                try {
                    maxNum = Integer.valueOf(data.multi_max_num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<GoodsPropertyValueTree.Data.PropertyValueEntity> propertyListEntity = data.property_value;
            if (propertyListEntity != null) {
                int size = propertyListEntity.size();
                for (int i = 0; i < size; i++) {
                    GoodsPropertyValueTree.Data.PropertyValueEntity valueEntity = propertyListEntity.get(i);
                    if (valueEntity != null) {
                        PropertyBean bean = fromValueEntity(valueEntity, type, pid, pidName, maxNum, reject, input);
                        list.add(bean);
                        if (bean.subProperties != null && bean.subProperties.size() > 0) {
                        }
                        // The entry with this fixed label always becomes an input entry and gets
                        // the group's reject setting.
                        if ("自定义组".equals(bean.name)) {
                            bean.inputProp = 1;
                            bean.groupReject = reject;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * ======== result props data generate methods =======
     **/
    public static Map buildPropsMap(List list) {
        // Considers top-level beans only; buildSubPropsMap considers only their direct children. A
        // null list gives null, and no selected beans give an empty map.
        Map map = null;
        if (list != null) {
            map = new HashMap();
            StringBuffer buffer = new StringBuffer();
            StringBuffer buffer1 = new StringBuffer();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PropertyBean bean = (PropertyBean) list.get(i);
                if (bean != null && (bean.isCheckBoxSelected() || bean.isChosen())) {
                    putPropsEntry(map, buffer, buffer1, bean);
                }
            }
        }
        return map;
    }

    public static Map buildSubPropsMap(List list) {
        Map map = null;
        if (list != null) {
            map = new HashMap();
            StringBuffer buffer = new StringBuffer();
            StringBuffer buffer1 = new StringBuffer();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PropertyBean bean = (PropertyBean) list.get(i);
                if (bean != null) {
                    List subList = bean.subProperties;
                    if (subList != null) {
                        int subSize = subList.size();
                        for (int j = 0; j < subSize; j++) {
                            PropertyBean bean1 = (PropertyBean) subList.get(j);
                            if (bean1 != null && (bean1.isCheckBoxSelected() || bean1.isChosen())) {
                                putPropsEntry(map, buffer, buffer1, bean1);
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Appends one "pid:id" and one "pidName:name" pair, joined by ";", and rewrites both map
     * entries with the full text so far. An empty pid or one starting with "-" becomes "$". For
     * example, pid "12" id "5" followed by pid "-3" id "8" gives props "12:5;$:8".
     */
    private static void putPropsEntry(Map map, StringBuffer buffer, StringBuffer buffer1, PropertyBean bean) {
        if (buffer != null && !TextUtils.isEmpty(buffer.toString().trim())) {
            buffer.append(";");
        }
        if (TextUtils.isEmpty(bean.pid)) {
            buffer.append("$");
        } else {
            if (TextUtils.isEmpty(bean.pid) == false && bean.pid.startsWith("-")) {
                buffer.append("$");
            } else {
                buffer.append(bean.pid);
            }
        }
        buffer.append(":");
        buffer.append(bean.id);
        map.put("props", buffer.toString());
        if (buffer1 != null && !TextUtils.isEmpty(buffer1.toString().trim())) {
            buffer1.append(";");
        }
        buffer1.append(bean.pidName);
        buffer1.append(":");
        buffer1.append(bean.name);
        map.put("props_str", buffer1.toString());
    }

    /**
     * =======sharedPreference data operations ========
     **/
    private static String getSpKeyPrefix(int type) {
        // For any type other than 1 or 2 it returns null, which the concatenation in saveList and
        // loadList turns into the text "null".
        String key = null;
        if (1 == type) {
            key = "property_list_data_super_";
        } else if (2 == type) {
            key = "property_list_data_child_";
        }
        return key;
    }

    public static boolean saveList(SharedPreferences preferences, String key, ArrayList list, int type) {
        String keyAll = getSpKeyPrefix(type) + key;
        boolean isSaved = true;
        // When the stored value is missing or differs, it is removed, its key is recorded in the
        // index, and the list is written; the result is the write's outcome. When the stored value
        // already equals list, nothing is written and true is returned.
        if (saveListByKey(preferences, list, keyAll) == false) {
            //已改变，先删除
            preferences.edit().remove(keyAll).commit();
            PropertyBean.addToAllKeys(preferences, keyAll);
            isSaved = PreferenceUtil.putObject(preferences, keyAll, list);
        }
        return isSaved;
    }

    private static boolean addToAllKeys(SharedPreferences preferences, String key) {
        // The index list sits under one fixed key. An empty key or one already recorded is not
        // written and gives false.
        boolean isPut = false;
        if (TextUtils.isEmpty(key) == false) {
            Object obj = PreferenceUtil.getObject(preferences, "property_list_all_keys_data", null);
            ArrayList list = null;
            if (obj == null) {
                list = new ArrayList();
            } else {
                list = ((ArrayList<String>) obj);
            }
            if (list.contains(key) == false) {
                list.add(key);
                isPut = PreferenceUtil.putObject(preferences, "property_list_all_keys_data", list);
            }
        }
        return isPut;
    }

    /**
     * Removes each recorded key with a synchronous commit, but the index entry itself stays
     * stored.
     */
    public static void clearAllKeys(SharedPreferences preferences) {
        Object obj = PreferenceUtil.getObject(preferences, "property_list_all_keys_data", null);
        if (obj != null) {
            ArrayList<String> list = (ArrayList<String>) obj;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    String key = list.get(i);
                    if (TextUtils.isEmpty(key) == false) {
                        preferences.edit().remove(key).commit();
                    }
                }
            }

        }
    }

    /**
     * False when nothing is stored under keyAll. Otherwise PreferenceUtil compares the stored
     * value with list.
     */
    public static boolean saveListByKey(SharedPreferences preferences, ArrayList list, String keyAll) {
        if (preferences.contains(keyAll) == false) {
            return false;
        }
        return PreferenceUtil.isObjectEqual(preferences, keyAll, list);
    }

    public static ArrayList loadList(SharedPreferences preferences, String key, int type) {
        String keyAll = getSpKeyPrefix(type) + key;
        return loadListByKey(preferences, keyAll);
    }

    public static ArrayList loadListByKey(SharedPreferences preferences, String key) {
        // Null when the key holds nothing.
        Object obj = PreferenceUtil.getObject(preferences, key, null);
        ArrayList list = null;
        if (obj != null) {
            list = (ArrayList) obj;
        }
        return list;
    }

    /**
     * ======log docs=====
     **/
    public static void logList(List list) {
        // Writes each element's toString under a fixed log tag, after a line with the size.
        if (list == null) {
            Logger.logWarnTagged("hf123", "the list is null");
            return;
        }
        int size = list.size();
        Logger.logWarnTagged("hf123", "the list is size is:" + size);
        for (int i = 0; i < size; i++) {
            Logger.logWarnTagged("hf123", i + "  " + ((PropertyBean) list.get(i)).toString());
        }
    }

    public static void logMap(Map map) {
        if (map == null) {
            Logger.logWarnTagged("hf123", "the result map is null");
            return;
        }
        Logger.logWarnTagged("hf123", "the result map is :" + "\n" + map);
    }

    /**
     * ======test docs=====
     */
    public static GoodsPropertyValueTree.Data createTestData(String id, boolean hasSubList,
                                                             boolean isInput, boolean isReject, boolean isMultiProp) {
        // Builds 20 groups with vid "1" followed by the index and, when hasSubList is set, 10
        // children each with vid equal to the sum of the group and child indexes; for example,
        // group 2 child 3 gets "5". multi_max_num is fixed at "10".
        GoodsPropertyValueTree.Data data = new GoodsPropertyValueTree.Data();
        data.pid = id;
        data.name = "测试数据项";
        data.is_multi_prop = isMultiProp ? "0" : "1";
        data.multi_max_num = "10";
        data.is_input_prop = isInput ? "1" : "0";
        data.is_group_reject = isReject ? "1" : "0";
        int size = 20;
        List list = new ArrayList();
        for (int i = 0; i < size; i++) {
            GoodsPropertyValueTree.Data.PropertyValueEntity entity = new GoodsPropertyValueTree.Data.PropertyValueEntity();
            entity.vid = "1" + i;
            entity.name = "属性组" + i;
            if (hasSubList) {
                List subList = new ArrayList();
                int subSize = 10;
                for (int j = 0; j < subSize; j++) {
                    GoodsPropertyValueTree.Data.PropertyValueEntity entity1 = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                    entity1.name = "值" + i + j;
                    entity1.vid = "" + (i + j);
                    subList.add(entity1);
                }
                entity.sub = subList;
            }
            list.add(entity);
        }
        data.property_value = list;
        return data;
    }

    public static void startTestList(Context context, String id, boolean hasSubList,
                                     boolean isMultiProp, boolean isInput, boolean isReject) {
        // Only the first group decides the screen. With children it opens
        // ActivityPropertySuperListMain, otherwise ActivityPropertyListMain. context must be a
        // BaseActivity for the cast to succeed.
        GoodsPropertyValueTree.Data data = createTestData(id, hasSubList, isInput, isReject, isMultiProp);
        if (data != null) {
            GoodsPropertyValueTree.Data.PropertyValueEntity entity = null;
            List list = data.property_value;
            if (list != null && list.size() > 0) {
                entity = (GoodsPropertyValueTree.Data.PropertyValueEntity) list.get(0);
                if (entity != null) {
                    List sublist = entity.sub;
                    if (sublist != null && sublist.size() > 0) {
                        ActivityPropertySuperListMain.startWithData((BaseActivity) context,
                                data, "1");
                    } else {
                        ActivityPropertyListMain.startWithData((BaseActivity) context,
                                data, "1");
                    }
                }
            }
        }

    }
}
