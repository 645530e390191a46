/*
 * Pulls attribute values out of HTML with one case-insensitive regular expression.
 */
package com.talratix.bus.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 文本的正则提取。
 */
public class RegxpUtil {

    /** 每个 tag 标签的 attr 属性值，按出现顺序（如所有 img 的 src）。 */
    public static List<String> getXmlTagAttrib(String html, String tag, String attr) {
        List<String> values = new ArrayList<>();
        // tag and attr go into the pattern unquoted. The value may be double-quoted, single-quoted
        // or bare, each captured in its own group, so for IMG SRC='a.png' with tag img and attr
        // src, group 2 gives a.png.
        Pattern pattern = Pattern.compile("<" + tag + "\\b[^>]*?\\b" + attr + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            values.add(matcher.group(1) != null ? matcher.group(1)
                    : matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return values;
    }
}
