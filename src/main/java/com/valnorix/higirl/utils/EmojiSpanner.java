/*
 * Turns a message into styled text in which each [e]name[/e] tag, after EmojiManager has rewritten
 * the text, is drawn as the drawable named emoji_ plus the lower-cased name.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.valnorix.higirl.ui.my_message.emoji.EmojiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanner {
    public static SpannableStringBuilder buildEmojiText(String text, Context context) {
        Pattern pattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");
        Resources mResources = context.getResources();
        String pkgName = context.getPackageName();
        String serverString = EmojiManager.getInstance(context).replaceEmojiTags(text);
        String key;
        Matcher matcher = pattern.matcher(serverString);
        int resId;
        SpannableStringBuilder builder = new SpannableStringBuilder(serverString);
        // Any exception stops matching, and the spans set so far are returned.
        try {
            while (matcher.find()) {
                key = matcher.group().toLowerCase();
                // Example: "[e]Smile[/e]" is lower-cased, the text between the first "]" and the
                // last "[" gives "smile", and the lookup asks for drawable emoji_smile.
                resId = mResources.getIdentifier("emoji_" + key.substring(key.indexOf("]") + 1, key.lastIndexOf("[")), "drawable", pkgName);

                // A zero id means there is no such drawable, so the tag stays as plain text.
                if(resId != 0) {
                    mResources.getDrawable(resId);
                    builder.setSpan(new ImageSpan(context, resId, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {

        }
        return builder;
    }
}
