/*
 * Sorts lines by the number their name starts with, then by plain string order.
 */
package com.talratix.bus.entity;

import java.util.Comparator;

/**
 * 按线路名排序：先按开头的数字（"3" < "12"），不以数字开头的排在后面，再按名称。
 */
public class PassLineNameComparator implements Comparator<PassLine> {
    @Override
    public int compare(PassLine o1, PassLine o2) {
        return compareNames(o1.getLineName(), o2.getLineName());
    }

    /**
     * Package-visible so the rule can also be applied to bare names. Example: "3" gives 3 and
     * "12路" gives 12, so "3" comes first; "K1" gives MAX_VALUE and sorts after both.
     */
    static int compareNames(String name1, String name2) {
        int n1 = leadingNumber(name1);
        int n2 = leadingNumber(name2);
        if (n1 != n2) {
            return n1 < n2 ? -1 : 1;
        }
        // Equal numbers fall back to text order, so "3A" comes before "3B"; String.valueOf turns a
        // null name into "null".
        return String.valueOf(name1).compareTo(String.valueOf(name2));
    }

    private static int leadingNumber(String name) {
        int i = 0;
        // Reads at most 9 digits, so parseInt can never overflow: "1234567890" yields 123456789.
        while (name != null && i < name.length() && i < 9 && Character.isDigit(name.charAt(i))) {
            i++;
        }
        return i == 0 ? Integer.MAX_VALUE : Integer.parseInt(name.substring(0, i));
    }
}
