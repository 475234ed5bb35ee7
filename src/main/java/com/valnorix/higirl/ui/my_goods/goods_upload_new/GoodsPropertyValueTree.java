/*
 * Maps a reply listing goods properties with their value trees and regroups those values for
 * display. Each Data is one property with String flags and a property_value list, and a value may
 * nest further values in sub. mergeUnCategoryGroupData rewrites each property's list in place. It
 * gathers values without children into one added group and sets haveSub.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import com.valnorix.json.annotation.JsonField;

import java.util.ArrayList;
import java.util.List;

public class GoodsPropertyValueTree {

    @JsonField(value = "code")
    public int code;

    @JsonField(value = "data")
    public List<Data> data;

    public static class Data {
        @JsonField(value = "name")
        public String name;

        @JsonField(value = "pid")
        public String pid;

        @JsonField(value = "is_key_prop")
        public String is_key_prop;

        @JsonField(value = "is_multi_prop")
        public String is_multi_prop;

        @JsonField(value = "is_must_prop")
        public String is_must_prop;

        @JsonField(value = "is_sale_prop")
        public String is_sale_prop;

        @JsonField(value = "is_input_prop")
        public String is_input_prop;

        @JsonField(value = "is_bg_prop")
        public String is_bg_prop;

        @JsonField(value = "is_has_extend")
        public String is_has_extend;
        
        @JsonField(value = "is_group_reject")
        public String is_group_reject;

        @JsonField(value = "multi_max_num")
        public String multi_max_num;
        
        @JsonField(value = "property_value")
        public List<PropertyValueEntity> property_value;
        
        /**
         * Not read from the reply; mergeUnCategoryGroupData is the only code that sets it.
         */
        public boolean haveSub = false;

        public static class PropertyValueEntity {
           
        	@JsonField(value = "name")
            public String name;
  
            @JsonField(value = "name_alias")
            public String name_alias;
            
            @JsonField(value = "vid")
            public String vid;
            
            @JsonField(value = "parent_vid")
            public String parent_vid;
            
            @JsonField(value = "is_parent")
            public String is_parent;
            
            @JsonField(value = "status")
            public String status;

            @JsonField(value = "extend")
            public String extend;
            
            @JsonField(value = "sub")
            public List<PropertyValueEntity> sub;
            
            /**
             * isSelect and showText have no JsonField annotation, and isSelect starts false.
             */
            public boolean isSelect = false;
            
            public String showText;
        }
        
    }
    
    /**
     * 将数据分成大小类属性组
     * @param dataTree
     */
    public static void mergeUnCategoryGroupData(List<Data> dataTree) {
    	int dataSize = dataTree.size();
    	for (int i = 0; i < dataSize; i++) {
    		Data group = dataTree.get(i);
    		// Properties with no values are skipped and keep their current haveSub.
    		if ( group == null || group.property_value == null || group.property_value.size() <= 0) {
    			continue;
    		}
    		
    		Data.PropertyValueEntity customArr = new Data.PropertyValueEntity();
    		customArr.vid = "#";
    		customArr.name = "未分类";
    		customArr.sub = new ArrayList<Data.PropertyValueEntity>();
    		
    		List<Data.PropertyValueEntity> categories = group.property_value;
    		if (categories == null) {
    			continue;
    		}
    		
    		List<Data.PropertyValueEntity> tmp = new ArrayList<Data.PropertyValueEntity>();
    		int categorySize = categories.size();
    		for (int childIndex = 0; childIndex < categorySize; childIndex++ )
    		{
    			Data.PropertyValueEntity category = categories.get(childIndex);
    			if (category == null) {
    				continue;
    			}
    			
    			// Values whose sub is null or empty are collected for the new group; values with
    			// children stay where they are.
    			if (category.sub == null || category.sub.size() <= 0) {
    				customArr.sub.add(category);
    				tmp.add(category);
    			}
    		}
    		
    		// Regrouping happens only when some, but not all, values are childless. Example:
    		// values A with children and B and C without become [A, group "#" holding B and C,
    		// empty group "$"], with haveSub true. If all three were childless, 3 < 3 fails, so
    		// the list is unchanged and haveSub is false.
    		if (customArr.sub.size() > 0 && customArr.sub.size() < categories.size()) {
    			for (int j = 0; j < tmp.size(); j++) {
    				// remove relies on equals, which PropertyValueEntity does not override, so
    				// each call removes the very object collected above.
    				categories.remove(tmp.get(j));
    			}
    			
    			categories.add(customArr);
    			group.haveSub = true;
    			//小类属性值组(自定义属性值)
        		Data.PropertyValueEntity customCategories = new Data.PropertyValueEntity();
        		// The second added group has vid "$" and an empty sub list, and it always goes
        		// last, after the "#" group.
        		customCategories.vid = "$";
        		customCategories.name = "自定义组";
        		customCategories.sub = new ArrayList<Data.PropertyValueEntity>();
        		categories.add(customCategories);
    		} else {
    			group.haveSub = false;
    		}
    	}
    }
}
