/*
 * Creates one shared instance on the first getInstance() call and returns that same instance
 * afterwards.
 */
package com.talratix.bus.widget.sortlistview;

/**
 * 汉字转拼音的解析器。站点列表只取得它的实例，不调用其它成员。
 */
public class CharacterParser {
    private static CharacterParser characterParser;

    public static CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }
}
