/*
 * Demo screen that fills a drag-sortable grid with fifteen entries, labelled with the numbers 100
 * to 114 and all using the launcher icon. Each entry is a map holding the image under item_image
 * and the label under item_text, and the list of maps is handed to DragGridAdapter.
 */
package com.valnorix.higirl.ui.my_goods;

import android.app.Activity;
import android.os.Bundle;

import com.valnorix.higirl.R;
import com.valnorix.higirl.widget.draggridview.DragGridView;
import com.valnorix.higirl.widget.draggridview.DragGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main2Activity extends Activity {

    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        DragGridView dragGridView = (DragGridView) findViewById(R.id.dragGridView);

        for (int i = 100; i < 115; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_image", R.drawable.ic_launcher);
            map.put("item_text", "拖动" + Integer.toString(i));
            items.add(map);
        }

        DragGridAdapter adapter = new DragGridAdapter(this, items);
        dragGridView.setAdapter(adapter);
    }

}
