package com.valnorix.higirl.goods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.time.Duration;

/** The goods screens drawn at 360x640dp: each shows its title, rows with labels and buttons. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsScreensTest extends AreaTestBase {

	/** The add form (发布商品): labelled fields scroll down to the publish buttons. */
	@Test
	public void addForm() throws IOException {
		Activity form = show(ActivityGoodsAddNew.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsAddNew.class)).visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		writeScreen(form, "goods-add-1-top");
		assertShown(form, R.id.tv_head_title, R.id.tv_head_left, R.id.showChoosPicMain, R.id.et_name, R.id.category,
				R.id.brand, R.id.specification, R.id.delivery_place, R.id.purchase_prove, R.id.ll_notice,
				R.id.addStore, R.id.layout);
		ScrollView scroll = form.findViewById(R.id.scroll_view);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() / 2);
		writeScreen(form, "goods-add-2-middle");
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		writeScreen(form, "goods-add-3-bottom");
	}
}
