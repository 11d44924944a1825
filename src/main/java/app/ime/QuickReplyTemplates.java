/*
 * Holds a fixed, read-only table of eight short chat replies for each of seven language or script
 * keys, built once when the class initializes. Nothing here picks a list. A caller looks up a key
 * and casts the value, because the field is typed as Object even though it holds a Kotlin map of
 * string lists.
 */
package app.ime;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * The class is abstract and has no instance members, so it serves only as a holder for the static
 * table. A Kotlin map built this way keeps insertion order, so iterating yields zh, latin, bo,
 * mvf, mn_cyrl, ug, kk_arab in that order. Each of the seven lists has exactly eight entries. The
 * zh and latin lists give the same replies in the same order, from acknowledgement and thanks
 * through to good night, so an index means the same reply in both. Adding a key with an existing
 * name would silently replace the earlier entry.
 */
public abstract class QuickReplyTemplates {
    // Quick-reply phrases for each language code.
    public static final Object templates = MapsKt.mapOf(new Pair[]{
            new Pair("zh", CollectionsKt.listOf(new String[]{"好的", "谢谢", "在吗？", "稍等一下", "我马上到", "收到", "不好意思，现在不方便，稍后回复您", "晚安"})),
            new Pair("latin", CollectionsKt.listOf(new String[]{"OK", "Thanks", "You there?", "Wait a sec", "I'll be right there", "Got it", "Sorry, can't talk right now, will reply later", "Good night"})),
            new Pair("bo", CollectionsKt.listOf(new String[]{"\u0f63\u0f42\u0f66\u0f0b\u0f66\u0f7c\u0f0d",
                    "\u0f50\u0f74\u0f42\u0f66\u0f0b\u0f62\u0f97\u0f7a\u0f0b\u0f46\u0f7a\u0f0d",
                    "\u0f68\u0f7a\u0f0b\u0f61\u0f7c\u0f51\u0f0d",
                    "\u0f4f\u0f7c\u0f42\u0f0b\u0f59\u0f58\u0f0b\u0f66\u0f92\u0f74\u0f42\u0f0b\u0f68\u0f71\u0f0d",
                    "\u0f44\u0f0b\u0f63\u0f58\u0f0b\u0f66\u0f7a\u0f44\u0f0b\u0f66\u0fb3\u0f7a\u0f56\u0f66\u0f0b\u0f61\u0f7c\u0f44\u0f0b\u0f0d",
                    "\u0f60\u0f56\u0fb1\u0f7c\u0f62\u0f0b\u0f66\u0f7c\u0f44\u0f0b\u0f0d",
                    "\u0f51\u0f42\u0f7c\u0f44\u0f66\u0f0b\u0f51\u0f42 \u0f51\u0f0b\u0f63\u0f9f\u0f0b\u0f66\u0f9f\u0f56\u0f66\u0f0b\u0f56\u0f51\u0f7a\u0f0b\u0f58\u0f72\u0f0b\u0f60\u0f51\u0f74\u0f42 \u0f62\u0f97\u0f7a\u0f66\u0f0b\u0f58\u0f0b\u0f63\u0f53\u0f0b\u0f62\u0f92\u0fb1\u0f42\u0f0b\u0f46\u0f7c\u0f42",
                    "\u0f42\u0f5f\u0f72\u0f58\u0f0b\u0f60\u0f47\u0f42\u0f66\u0f0d"})),
            new Pair("mvf", CollectionsKt.listOf(new String[]{"\u1835\u1820",
                    "\u182a\u1820\u1836\u1820\u1837\u182f\u1820\u182f\u180e\u1820",
                    "\u182a\u1820\u1836\u1822\u1828\u180e\u1820 \u1824\u1824 \ufe16",
                    "\u1832\u1826\u1837 \u182c\u1826\u182f\u1822\u1836\u1821\u182d\u1821\u1837\u1821\u1822",
                    "\u182a\u1822 \u1823\u1833\u1823\u182c\u1820\u1828 \u182c\u1826\u1837\u1834\u1826 \u1823\u1834\u1822\u1828\u180e\u1820",
                    "\u1823\u1836\u1822\u182f\u1820\u182d\u1820\u182f\u180e\u1820",
                    "\u1824\u182d\u1824\u1834\u1822\u182f\u1820\u182d\u1820\u1837\u1820\u1822 \u1802 \u1823\u1833\u1823 \u1835\u1820\u182a \u1826\u182d\u1821\u1822 \u182a\u1820\u1836\u1822\u1828\u180e\u1820 \u1802 \u1833\u1820\u1837\u1820\u182d\u180e\u1820 \u182c\u1820\u1837\u1822\u182d\u1824 \u1825\u182d\u1834\u1826\u1836\u180e\u1821 \u1803",
                    "\u1830\u1820\u1836\u1822\u182c\u1820\u1828 \u1820\u182e\u1820\u1837\u1820\u182d\u1820\u1837\u1820\u1822"})),
            new Pair("mn_cyrl", CollectionsKt.listOf(new String[]{"За.", "Баярлалаа.", "Байна уу?", "Түр хүлээгээрэй.", "Би одоохон очлоо.", "Ойлголоо.", "Уучлаарай, одоо завгүй байна, дараа хариу өгье.", "Сайхан амраарай."})),
            new Pair("ug", CollectionsKt.listOf(new String[]{"ماقۇل", "رەھمەت", "بارمۇسىز؟", "سەل كۈتۈپ تۇرۇڭ", "مەن ھازىرلا بارىمەن", "تاپشۇرۇپ ئالدىم",
                    "\u0643\u06d5\u0686\u06c8\u0631\u06c8\u06ad\u060c \u06be\u0627\u0632\u0649\u0631 \u0642\u0648\u0644\u06c7\u0645 \u0628\u0648\u0634 \u0626\u06d5\u0645\u06d5\u0633 \u0626\u0649\u062f\u0649\u060c \u0643\u06d0\u064a\u0649\u0646\u0631\u06d5\u0643 \u062c\u0627\u06cb\u0627\u0628 \u0642\u0627\u064a\u062a\u06c7\u0631\u0627\u064a.",
                    "خەيرلىك تۈن"})),
            new Pair("kk_arab", CollectionsKt.listOf(new String[]{"جاقسى", "راحمەت", "بارسىز با؟", "ءسال كۇتە تۇرىڭىز", "مەن قازىر بارامىن", "قابىلدادىم", "كەشىرىڭىز، قازىر قولىم بوس ەمەس، كەيىن جاۋاپ بەرەيىن.", "قايىرلى ءتۇن"})),
    });
}
