/*
 * Replaces each "[e]code[/e]" tag with an ImageSpan for the drawable named "emoji_" plus the
 * lowercased code. The spans cover the whole tag, so the tag text stays in the builder but is
 * drawn as an image.
 */
package com.valnorix.higirl.ui.my_message.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具
 *
 */
public class EmojiSpanUtils {


    public static SpannableStringBuilder buildEmojiSpannable(String s, Context context) {

        // The non-greedy group makes adjacent tags match separately instead of as one long span.
        Pattern pattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");
        Resources resources = context.getResources();
        Matcher m = pattern.matcher(s);
        SpannableStringBuilder sb = new SpannableStringBuilder(s);
        while (m.find()) {
            String gifText = m.group();
            try {
                // 转小写
                gifText = gifText.toLowerCase();
                // The code is the text between the first "]" and the last "[" of the match.
                String code = gifText.substring(gifText.indexOf("]") + 1,
                        gifText.lastIndexOf("["));
                
                int resId = resources.getIdentifier("emoji_" + code, "drawable", context.getPackageName());
                // An identifier of 0 means no such drawable exists, and the tag is then left as
                // plain text.
                if (resId != 0) {
                    resources.getDrawable(resId);
                    ImageSpan span=  new ImageSpan(context, resId,ImageSpan.ALIGN_BOTTOM);
                    sb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                 
                }
            } catch (Exception e) {
                // Any exception stops the scan and returns the spans added so far.
                return sb;
            }
        }
        return sb;
    }


}
