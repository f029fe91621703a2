/*
 * Holds a fixed set of 78 emoticons, each an image file name paired with a bracketed text tag.
 * They are kept in two parallel forms, both built during class initialization: an ordered array
 * that getEmoticons turns into keyboard entries, and a tag-to-file map for lookups by tag.
 * getEmoticons walks the array in order, splits each entry at its comma, turns the file name into
 * an assets URI and pairs it with the tag. The two tables are written out separately and nothing
 * links them, so a new or renamed emoticon must be changed in both to keep them in step.
 */
package com.tencent.qqhouse.imemoticonskeyboard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import sj.keyboard.utils.imageloader.ImageBase;

/**
 * Static-only holder whose data is ready once the class loads, because the array initializer and
 * then the static block run during class initialization, before any member can be used.
 */
public class ExpressionData {
    // Each entry is "<asset file name>,<emoticon tag>"
    private static String[] expressionEntries = new String[]{"Expression_1.png,[微笑]", "Expression_2.png,[撇嘴]", "Expression_3.png,[色]", "Expression_4.png,[发呆]", "Expression_5.png,[得意]", "Expression_6.png,[流泪]", "Expression_7.png,[害羞]", "Expression_8.png,[闭嘴]", "Expression_9.png,[睡]", "Expression_10.png,[大哭]", "Expression_11.png,[尴尬]", "Expression_12.png,[发怒]", "Expression_13.png,[调皮]", "Expression_14.png,[呲牙]", "Expression_15.png,[惊讶]", "Expression_16.png,[难过]", "Expression_17.png,[囧]", "Expression_18.png,[抓狂]", "Expression_19.png,[吐]", "Expression_20.png,[偷笑]", "Expression_21.png,[愉快]", "Expression_22.png,[白眼]", "Expression_23.png,[傲慢]", "Expression_24.png,[困]", "Expression_25.png,[惊恐]", "Expression_26.png,[流汗]", "Expression_27.png,[憨笑]", "Expression_28.png,[悠闲]", "Expression_29.png,[奋斗]", "Expression_30.png,[咒骂]", "Expression_31.png,[疑问]", "Expression_32.png,[嘘]", "Expression_33.png,[晕]", "Expression_34.png,[衰]", "Expression_35.png,[骷髅]", "Expression_36.png,[敲打]", "Expression_37.png,[再见]", "Expression_38.png,[擦汗]", "Expression_39.png,[抠鼻]", "Expression_40.png,[鼓掌]", "Expression_41.png,[坏笑]", "Expression_42.png,[左哼哼]", "Expression_43.png,[右哼哼]", "Expression_44.png,[哈欠]", "Expression_45.png,[鄙视]", "Expression_46.png,[委屈]", "Expression_47.png,[快哭了]", "Expression_48.png,[阴险]", "Expression_49.png,[亲亲]", "Expression_50.png,[可怜]", "Expression_51.png,[菜刀]", "Expression_52.png,[西瓜]", "Expression_53.png,[啤酒]", "Expression_54.png,[咖啡]", "Expression_55.png,[猪头]", "Expression_56.png,[玫瑰]", "Expression_57.png,[凋谢]", "Expression_58.png,[嘴唇]", "Expression_59.png,[爱心]", "Expression_60.png,[心碎]", "Expression_61.png,[蛋糕]", "Expression_62.png,[炸弹]", "Expression_63.png,[便便]", "Expression_64.png,[月亮]", "Expression_65.png,[太阳]", "Expression_66.png,[拥抱]", "Expression_67.png,[强]", "Expression_68.png,[弱]", "Expression_69.png,[握手]", "Expression_70.png,[胜利]", "Expression_71.png,[抱拳]", "Expression_72.png,[勾引]", "Expression_73.png,[拳头]", "Expression_74.png,[OK]", "Expression_75.png,[跳跳]", "Expression_76.png,[发抖]", "Expression_77.png,[怄火]", "Expression_78.png,[转圈]"};
    /**
     * Maps a tag such as "[微笑]" to its bare file name "Expression_1.png", with no scheme prefix,
     * unlike the URIs getEmoticons builds. A HashMap keeps no order, so display order comes from
     * the array and never from this map. It is package-visible, so code in this package can both
     * read and change it.
     */
    static final HashMap<String, String> emoticonMap = new HashMap();

    static {
        // Each put repeats one array entry with key and value swapped. All tags are distinct, so
        // no put replaces an earlier one; a repeated tag would silently keep only the last file
        // name given for it.
        emoticonMap.put("[微笑]", "Expression_1.png");
        emoticonMap.put("[撇嘴]", "Expression_2.png");
        emoticonMap.put("[色]", "Expression_3.png");
        emoticonMap.put("[发呆]", "Expression_4.png");
        emoticonMap.put("[得意]", "Expression_5.png");
        emoticonMap.put("[流泪]", "Expression_6.png");
        emoticonMap.put("[害羞]", "Expression_7.png");
        emoticonMap.put("[闭嘴]", "Expression_8.png");
        emoticonMap.put("[睡]", "Expression_9.png");
        emoticonMap.put("[大哭]", "Expression_10.png");
        emoticonMap.put("[尴尬]", "Expression_11.png");
        emoticonMap.put("[发怒]", "Expression_12.png");
        emoticonMap.put("[调皮]", "Expression_13.png");
        emoticonMap.put("[呲牙]", "Expression_14.png");
        emoticonMap.put("[惊讶]", "Expression_15.png");
        emoticonMap.put("[难过]", "Expression_16.png");
        emoticonMap.put("[囧]", "Expression_17.png");
        emoticonMap.put("[抓狂]", "Expression_18.png");
        emoticonMap.put("[吐]", "Expression_19.png");
        emoticonMap.put("[偷笑]", "Expression_20.png");
        emoticonMap.put("[愉快]", "Expression_21.png");
        emoticonMap.put("[白眼]", "Expression_22.png");
        emoticonMap.put("[傲慢]", "Expression_23.png");
        emoticonMap.put("[困]", "Expression_24.png");
        emoticonMap.put("[惊恐]", "Expression_25.png");
        emoticonMap.put("[流汗]", "Expression_26.png");
        emoticonMap.put("[憨笑]", "Expression_27.png");
        emoticonMap.put("[悠闲]", "Expression_28.png");
        emoticonMap.put("[奋斗]", "Expression_29.png");
        emoticonMap.put("[咒骂]", "Expression_30.png");
        emoticonMap.put("[疑问]", "Expression_31.png");
        emoticonMap.put("[嘘]", "Expression_32.png");
        emoticonMap.put("[晕]", "Expression_33.png");
        emoticonMap.put("[衰]", "Expression_34.png");
        emoticonMap.put("[骷髅]", "Expression_35.png");
        emoticonMap.put("[敲打]", "Expression_36.png");
        emoticonMap.put("[再见]", "Expression_37.png");
        emoticonMap.put("[擦汗]", "Expression_38.png");
        emoticonMap.put("[抠鼻]", "Expression_39.png");
        emoticonMap.put("[鼓掌]", "Expression_40.png");
        emoticonMap.put("[坏笑]", "Expression_41.png");
        emoticonMap.put("[左哼哼]", "Expression_42.png");
        emoticonMap.put("[右哼哼]", "Expression_43.png");
        emoticonMap.put("[哈欠]", "Expression_44.png");
        emoticonMap.put("[鄙视]", "Expression_45.png");
        emoticonMap.put("[委屈]", "Expression_46.png");
        emoticonMap.put("[快哭了]", "Expression_47.png");
        emoticonMap.put("[阴险]", "Expression_48.png");
        emoticonMap.put("[亲亲]", "Expression_49.png");
        emoticonMap.put("[可怜]", "Expression_50.png");
        emoticonMap.put("[菜刀]", "Expression_51.png");
        emoticonMap.put("[西瓜]", "Expression_52.png");
        emoticonMap.put("[啤酒]", "Expression_53.png");
        emoticonMap.put("[咖啡]", "Expression_54.png");
        emoticonMap.put("[猪头]", "Expression_55.png");
        emoticonMap.put("[玫瑰]", "Expression_56.png");
        emoticonMap.put("[凋谢]", "Expression_57.png");
        emoticonMap.put("[嘴唇]", "Expression_58.png");
        emoticonMap.put("[爱心]", "Expression_59.png");
        emoticonMap.put("[心碎]", "Expression_60.png");
        emoticonMap.put("[蛋糕]", "Expression_61.png");
        emoticonMap.put("[炸弹]", "Expression_62.png");
        emoticonMap.put("[便便]", "Expression_63.png");
        emoticonMap.put("[月亮]", "Expression_64.png");
        emoticonMap.put("[太阳]", "Expression_65.png");
        emoticonMap.put("[拥抱]", "Expression_66.png");
        emoticonMap.put("[强]", "Expression_67.png");
        emoticonMap.put("[弱]", "Expression_68.png");
        emoticonMap.put("[握手]", "Expression_69.png");
        emoticonMap.put("[胜利]", "Expression_70.png");
        emoticonMap.put("[抱拳]", "Expression_71.png");
        emoticonMap.put("[勾引]", "Expression_72.png");
        emoticonMap.put("[拳头]", "Expression_73.png");
        emoticonMap.put("[OK]", "Expression_74.png");
        emoticonMap.put("[跳跳]", "Expression_75.png");
        emoticonMap.put("[发抖]", "Expression_76.png");
        emoticonMap.put("[怄火]", "Expression_77.png");
        emoticonMap.put("[转圈]", "Expression_78.png");
    }

    /**
     * Builds a new list on every call, in array order, so index 0 holds Expression_1.png. Entries
     * that fail the checks below are skipped rather than reported, and if none pass, the result is
     * an empty list rather than null.
     */
    public static ArrayList<sj.keyboard.data.EmoticonEntity> getEmoticons() {
        ArrayList<sj.keyboard.data.EmoticonEntity> emoticons = new ArrayList();
        for (int i = 0; i < expressionEntries.length; i++) {
            // TextUtils.isEmpty is true for null or a zero-length string, so such slots are
            // skipped before trim and split could fail on them.
            if (!TextUtils.isEmpty(expressionEntries[i])) {
                // For example, "Expression_3.png,[色]" splits into "Expression_3.png" and "[色]".
                // Trimming first drops only whitespace at the two ends of the entry, so spaces
                // next to the comma stay inside the parts.
                String[] expressInfo = expressionEntries[i].trim().split(",");
                // Exactly two parts are required. An entry with no comma gives one part and one
                // with two commas gives three, while "a.png," also gives one because split drops
                // trailing empty strings; all of these are skipped. It follows that a tag cannot
                // itself contain a comma.
                if (expressInfo.length == 2) {
                    // ImageBase turns the file name into an assets-scheme URI, while the tag is
                    // passed on unchanged as the second argument of the entity.
                    emoticons.add(new sj.keyboard.data.EmoticonEntity(ImageBase.Scheme.ASSETS.toUri(expressInfo[0]), expressInfo[1]));
                }
            }
        }
        return emoticons;
    }
}
