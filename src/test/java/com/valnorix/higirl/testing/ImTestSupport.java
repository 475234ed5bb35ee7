/*
 * Before each test, looks up the seeded seller and buyer in the server's store, signs the seller
 * in and, when imAtStart is true, starts IM; after each test, IM is stopped. The remaining helpers
 * read the store's message list and the rows a chat ListView renders through its adapter.
 */
package com.valnorix.higirl.testing;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * What the IM screens' tests share: the seeded seller signed in before each test, with IM started
 * (the push socket held) unless the test class starts it itself, and stopped after it; what the
 * stand-in and the chat lists show.
 */
public abstract class ImTestSupport extends AppTestSupport {

	protected Store.Account seller, buyer;
	private final boolean imAtStart;

	protected ImTestSupport() {
		this(true);
	}

	protected ImTestSupport(boolean imAtStart) {
		this.imAtStart = imAtStart;
	}

	@Before
	public void signInForIm() throws Exception {
		// store is set by the superclass's @Before, which JUnit 4 runs first, so both accounts can
		// already be read here.
		seller = store.accountByMobile(Store.SELLER_MOBILE);
		buyer = store.accountByMobile(Store.BUYER_MOBILE);
		signInSeller();
		if (imAtStart)
			startIm();
	}

	@After
	public void leaveIm() {
		stopIm();
	}

	/** The last message the stand-in holds, or null. */
	protected Store.Message lastMessage() {
		// The size and the last element are read while holding store's monitor, so a writer that
		// locks the same monitor cannot change the list between the two reads.
		synchronized (store) {
			return store.messages.isEmpty() ? null : store.messages.get(store.messages.size() - 1);
		}
	}

	protected static String last(List<String> list) {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** The texts of one view id in the chat's rows, top to bottom, as the list draws them. */
	protected static List<String> texts(ListView chat, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = chat.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Adapter positions include headers and footers; for example, 12 positions with one
			// header and one footer leave positions 1 to 10, and a row whose text view is hidden
			// or missing adds nothing.
			if (i < chat.getHeaderViewsCount() || i >= adapter.getCount() - chat.getFooterViewsCount())
				continue;
			View row = adapter.getView(i, null, chat);
			TextView text = row.findViewById(id);
			if (text != null && text.getVisibility() == View.VISIBLE)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	/** Rows of data (without the header and footer rows). */
	protected static int dataCount(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
