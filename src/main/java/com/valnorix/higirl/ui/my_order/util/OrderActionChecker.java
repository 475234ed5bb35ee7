/*
 * Checks an action flag against a state: flag 0 needs state 0, flag 1 needs states 0 to 3, and any
 * other flag is refused.
 */
package com.valnorix.higirl.ui.my_order.util;

public class OrderActionChecker {
    public static boolean isActionAllowed(int orderState, int actionFlag) {
        switch (actionFlag) {
        case 0:
            if (orderState == 0) return true;
            return false;
        case 1:
            if (orderState >= 0 && orderState <= 3) return true;
            return false;
        }

        return false;
    }
}
