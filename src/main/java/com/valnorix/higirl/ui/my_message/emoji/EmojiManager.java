/*
 * A lazily created singleton that reads emoji_small.xml from the app assets once. It maps each
 * emoji's code points, stored as a list of ints, to its hex code string, and collects the codes
 * under group keys. replaceEmojiTags uses that map to turn emoji characters in text into
 * "[e]code[/e]" tags. EmojiSpanUtils turns those tags back into images.
 */
package com.valnorix.higirl.ui.my_message.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 表情管理类
 */
public class EmojiManager {

    /**
     * Built from whichever Context is passed first. Contexts passed to later getInstance calls are
     * ignored.
     */
    private static EmojiManager           instance;

    /**
     * List keys compare by their elements, so the lists built fresh in replaceEmojiTags find the
     * matching entries.
     */
    private        HashMap<List<Integer>, String> codeToName = new HashMap<List<Integer>, String>();

    // 分组
    private HashMap<String, ArrayList<String>> groupMap = new HashMap<String, ArrayList<String>>();
    Context context;

    private EmojiManager(Context context) {
        this.context = context;
        loadEmojis(context);
    }

    public static EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager(context);
        }
        return instance;
    }

    public void loadEmojis(Context context) {
        // Parsing is skipped once any entry exists, so repeat calls after a load do nothing.
        if (codeToName == null || codeToName.size() == 0) {
            codeToName = new HashMap<List<Integer>, String>();
            try {

                XmlPullParser parser = XmlPullParserFactory.newInstance()
                                                           .newPullParser();
                parser.setInput(context.getAssets().open("emoji_small.xml"),
                        "UTF-8");
                int eventType = parser.getEventType();
                String key = null;
                ArrayList<String> itemsList = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("key")) {
                                // Each key element starts a new group list, which the following e
                                // elements fill.
                                itemsList = new ArrayList<String>();
                                key = parser.nextText();
                                log(String.format("parse [%s] start", key));
                            }
                            if (parser.getName().equals("e")) {
                                String code = parser.nextText();
                                itemsList.add(code);
                                List<Integer> codeList = new ArrayList<Integer>();
                                // A code longer than six characters is split on underscores into
                                // several hex code points, so "1f1e8_1f1f3" becomes [0x1f1e8,
                                // 0x1f1f3]. A shorter code such as "1f604" becomes [0x1f604].
                                if (code.length() > 6) {
                                    String codes[] = code.split("\\_");
                                    for (String codeItem : codes) {
                                        codeList.add(Integer.parseInt(
                                                codeItem, 16));
                                    }
                                } else {
                                    codeList.add(Integer.parseInt(code, 16));
                                }
                                codeToName.put(codeList, code);
                                log(String.format("\t  parse %s %s",
                                        codeList, code));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("dict")) {
                                log(String.format("parse [%s] complete", key));


                                // A group is stored when its dict closes, under the most recently
                                // read key.
                                groupMap.put(key, itemsList);

                            }
                            break;
                        case XmlPullParser.END_DOCUMENT:
                            log("parse emoji complete");
                            break;
                    }
                    eventType = parser.next();
                }

            } catch (Exception e) {
                // Any parse or I/O error is printed and swallowed, and the entries read before it
                // remain in the map.
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns "" for null or empty input. At each position it first tries the two-code-point
     * sequence and then the single code point. For example, with [0x1f1e8, 0x1f1f3] mapped, those
     * two characters become "[e]1f1e8_1f1f3[/e]".
     */
    public String replaceEmojiTags(String content) {
        String s = "";
        if (content != null && content.length() > 0) {
            StringBuilder sb = new StringBuilder();
            int[] codeArray = toCodePoints(content);
            for (int i = 0; i < codeArray.length; i++) {
                // 合并2个的
                List<Integer> keyList2 = new ArrayList<Integer>();
                if (i + 1 < codeArray.length) {
                    keyList2.add(codeArray[i]);
                    keyList2.add(codeArray[i + 1]);
                    if (codeToName.containsKey(keyList2)) {
                        String name = codeToName.get(keyList2);
                        if (name != null) {
                            sb.append("[e]" + name + "[/e]");
                        }
                        // Skips the second code point that the pair has already used.
                        i++;
                        continue;
                    }
                }
                // 合并单个的
                List<Integer> keyList = new ArrayList<Integer>();
                keyList.add(codeArray[i]);
                if (codeToName.containsKey(keyList)) {
                    String name = codeToName.get(keyList);
                    if (name != null) {
                        sb.append("[e]" + name + "[/e]");
                    }
                } else {
                    // Code points with no mapping are written back unchanged, and
                    // Character.toChars restores surrogate pairs.
                    sb.append(Character.toChars(codeArray[i]));
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Works in code points so that each character outside the BMP, which takes two chars, counts
     * as one element.
     */
    private int[] toCodePoints(String string) {
        char[] cs = string.toCharArray();
        int[] codepoints = new int[Character.codePointCount(cs, 0, cs.length)];
        for (int i = 0, j = 0, cp; i < cs.length; i += Character.charCount(cp), j++) {
            cp = Character.codePointAt(cs, i);
            codepoints[j] = cp;
        }
        return codepoints;
    }

    /**
     * Has an empty body, so the log strings built above are never output.
     */
    private static void log(String msg) {
    }
}
