/*
 * Empty marker interface that declares no methods.
 */
package com.valnorix.higirl.ui.my_goods;

public interface GoodsCallback {
}
