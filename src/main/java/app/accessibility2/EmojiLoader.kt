/*
 * Loads an emoji catalog text asset once per process and parses it into an EmojiTable. Lines are
 * grouped into sections under '@' headers, and each entry's normalized word lists are packed into
 * one separator-delimited string with per-entry offsets. A word-to-entry index is then built from
 * uncommon words. getCatalog caches the parsed table behind a volatile field and a lock, so later
 * calls and loaded() return that same table. flushLine is a separate layout helper that closes a
 * row of positioned items through Ref holders shared with its caller.
 */
package app.accessibility2

import android.content.Context
import android.util.Log
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref

internal object EmojiLoader {

    /**
     * Written only inside the lock. Volatile lets the unlocked fast path in getCatalog see a table
     * whose cache was already assigned.
     */
    @Volatile
    private var instance: EmojiTable? = null
    private val lock = Any()

    /**
     * Double-checked locking: the second null check inside synchronized stops two threads from
     * both parsing. If the asset cannot be read, the IOException is logged and an empty string is
     * parsed, which yields a table with zero entries that is still cached.
     */
    fun getCatalog(context: Context): EmojiTable =
        instance ?: synchronized(lock) {
            instance ?: parseCatalog(
                try {
                    context.applicationContext.assets
                        .open("emoji/catalog.txt")
                        .use { stream -> String(stream.readBytes(), Charsets.UTF_8) }
                } catch (e: IOException) {
                    Log.w("EmojiLoader", "emoji catalog unavailable", e)
                    ""
                },
            ).also { it.cache = EmojiUtils::hasGlyph; instance = it }
        }

    /** The catalog if it was loaded, else null. */
    fun loaded(): EmojiTable? = instance

    // Ends the current line: moves its items onto the line bottom and records the line.
    fun flushLine(
        lineStart: Ref.IntRef,
        items: ArrayList<LineItem>,
        lineTop: Ref.FloatRef,
        lineHeight: Ref.FloatRef,
        lines: ArrayList<Row>,
        cursorX: Ref.FloatRef,
    ) {
        // No items were added since the last flush, so no empty row is recorded and cursorX and
        // lineHeight are left untouched.
        if (lineStart.element == items.size) return
        // Example: lineTop 10 and lineHeight 20 give bottom 30. Each pending item is rebuilt with
        // 30 as its last field, the row spans 10 to 30, and the next line starts at top 30.
        val bottom = lineTop.element + lineHeight.element
        for (index in lineStart.element until items.size) {
            val item = items[index]
            items[index] = LineItem(item.x, item.width, item.content, bottom)
        }
        lines.add(Row(lineStart.element, items.size, lineTop.element, bottom))
        // Advancing lineStart and lineTop through the Refs updates the caller's state, so the next
        // flush only touches items added after this one.
        lineStart.element = items.size
        lineTop.element = bottom
        cursorX.element = 0f
        lineHeight.element = 0f
    }

    /**
     * Sections follow PunctuationState ordinal order. Lines before any header, or after an '@'
     * header whose trimmed key matches no entry, are dropped because current is null. Only "# "
     * with a space marks a comment line.
     */
    fun parseCatalog(text: String): EmojiTable {
        val sections = Array(PunctuationState.entries.size) { mutableListOf<Array<String>>() }
        var current: PunctuationState? = null
        val seen = hashSetOf<String>()
        for (raw in text.lineSequence()) {
            val line = raw.trimEnd('\r')
            when {
                line.isEmpty() || line.startsWith("# ") -> Unit
                line.startsWith('@') -> current = PunctuationState.entries
                    .firstOrNull { it.key == line.substring(1).trim() }
                current != null -> {
                    // Fields are separated by tabs: symbol, keywords, tokens, modifiers.
                    val cols = line.split(*charArrayOf('\t'))
                    val sym = cols[0].trim()
                    // The seen set spans all sections, so a repeated symbol keeps only its first
                    // occurrence. Columns missing from a short line become empty strings.
                    if (sym.isEmpty() || !seen.add(sym)) continue
                    sections[current.ordinal].add(
                        arrayOf(
                            sym,
                            cols.getOrElse(1) { "" },
                            cols.getOrElse(2) { "" },
                            cols.getOrElse(3) { "" },
                        ),
                    )
                }
            }
        }
        val total = sections.sumOf { it.size }
        val symbols = Array(total) { "" }
        // ranges[i] is the first entry index of section i, and the extra last slot holds total.
        // Example: section sizes 2, 0, 3 give ranges 0, 2, 2, 5.
        val ranges = IntArray(sections.size + 1)
        // Offsets of each entry's word groups in the packed buffer.
        val wStart = IntArray(total + 1)
        val wEnd = IntArray(total)
        val gStart = IntArray(total)
        val gEnd = IntArray(total)
        val wPacked = StringBuilder(total * 96)
        val entryWords = Array(total) { listOf<String>() }
        val entryGroups = Array(total) { listOf<String>() }
        val wordFrequency = mutableMapOf<String, Int>()
        var e = 0
        sections.forEachIndexed { index, section ->
            ranges[index] = e
            // Section 9 also indexes the text after the first delimiter of its leading words.
            val resolveUnknowns = index == 9
            section.forEach { f ->
                val keywords = normalizedWords(f[1])
                val tokens = normalizedWords(f[2])
                val modifiers = normalizedWords(f[3])
                symbols[e] = f[0]
                wStart[e] = wPacked.length
                // Each entry's words begin after a leading separator.
                wPacked.append('\u0001')
                keywords.forEach { word -> wPacked.append(word).append('\u0001') }
                wEnd[e] = wPacked.length
                tokens.forEach { word -> wPacked.append(word).append('\u0001') }
                gStart[e] = wPacked.length
                modifiers.forEach { word -> wPacked.append(word).append('\u0001') }
                gEnd[e] = wPacked.length
                val searchable = ArrayList<String>(4)
                keywords.firstOrNull()?.let { searchable.add(it) }
                modifiers.firstOrNull()?.let { searchable.add(it) }
                // Triggers are appended after gEnd, so they lie between gEnd[e] and wStart[e + 1].
                // Example: "abc/ def" yields trigger "def", while a value without '/' or with
                // nothing after it yields none.
                if (resolveUnknowns) {
                    listOfNotNull(
                        keywords.firstOrNull(),
                        tokens.firstOrNull(),
                        modifiers.firstOrNull(),
                    )
                        .mapNotNull { value ->
                            val split = value.indexOfAny(charArrayOf('/'))
                            if (split >= 0) {
                                value.substring(split + 1).trim().takeIf(String::isNotEmpty)
                            } else {
                                null
                            }
                        }
                        .distinct()
                        .forEach { trigger ->
                            wPacked.append(trigger).append('\u0001')
                            searchable += trigger
                        }
                }
                // Frequency counts each word at most once per entry, across every section
                // including section 9. It therefore measures how many entries use a word.
                val dictionaryWords = (keywords + tokens + modifiers).distinct()
                dictionaryWords.forEach { word ->
                    wordFrequency[word] = (wordFrequency[word] ?: 0) + 1
                }
                // Section 9 entries contribute no plain ids to the index, only negative ids from
                // their searchable words.
                entryWords[e] = if (resolveUnknowns) emptyList() else dictionaryWords
                entryGroups[e] = searchable.distinct()
                e++
            }
        }
        // The closing range and the final wStart slot let the last section and last entry be sized
        // like the others.
        val index = sections.size
        ranges[index] = e
        wStart[total] = wPacked.length

        // Common words excluded from the search index.
        val knownWords = hashSetOf<String>()
        """
可以 我们 你们 他们 她们 它们 咱们 大家 自己 什么 为什么 怎么 这个 那个 这些 那些 这里 那里
这样 那样 东西 时间 人们 一个 一些 两个 一点 一次 没有 就是 还是 但是 因为 所以 如果 然后
已经 现在 今天 明天 昨天 时候 可能 大概 左右 很少 少量 事情 地方 问题 标志 符号 标记 按钮
图标 表情 物体 物品 其他 其它
开始 通过 希望 提供 中心 服务 产品 正式 信息 基本 自然 控制 了解 过来 保护 帮助 介绍 声音
速度 制作 资料 再次 恢复 健康 回答 答案 证明 证据 物质 方便 电子 周末 内部 巨大 大型 特殊
感情 感受 情绪 感谢 强调 图片 移动 发出 反映 舒服 注册 保留 费用 统计 收费 查询 疾病 病毒
士兵 接触 轨道 充满 传播 做好 纪念 培养 基因 阳光 发明 天然 吸收 信仰 改造 娱乐 极大 空中
地点 场所 此处 山区 森林 水中 单独 真心 富有 大人 成人 好人 不幸 运气 技巧 天体 装饰 三种
旅客 乐队 打扰 军警 强度 情节 旋转 燃烧 解散 放下 辅助 液体 悬挂 透明 食堂 钓鱼 肚子 早晨
晚上 夜里 春天 秋天 冬天 冬季 玛丽 你好 您好 东方 西方 南方 北方 东北 西北 东南 西南
呜呜 哎哟 地板 死去 大自然 大海 大洋 宾馆 光线 反弹 专注 极限 爵士 景色 绝不 膨胀 郊区 百万
中等 文书 图形 大王 预言 灾难 痕迹 建筑师 雕塑 提取 姿势 太好了 反射 腹部 发光 歌唱 制服
得分 衰落 请客 邪恶 脆弱 弯曲 凉快 操纵 分割 服饰 玩耍 龙头 昂贵 自豪 冷却 星际 压制 高压
往后 珍珠 纯洁 游泳池 召唤 哺乳动物 甜蜜 线索 花朵 美容 十字 牙医 部件 陷阱 战死 蒸汽 水下
树枝 抢劫 雄性 雌性 户外 浴室 渗透 降温 勤劳 点心 流出 前台 捕鱼 保重 定向 忍耐 香料 照明
指引 土著 上衣 恰恰 泥土 活塞 空闲 螺旋 抗拒 奇葩 怪兽 素食 白衣 分隔 净化 腋下 蛀牙 果子
空心 卖点 无神论 匮乏 五金 枯燥 犹豫不决 灰心 花絮 线圈 中小 光亮 奢华 填充 终极 审讯
傻子 傻瓜 笨蛋 愚蠢 乳房 中指 同志 同性 双性恋 台湾 台灣
people person face symbol sign button mark the and with for you your not are but can all
one two three four five six seven eight nine ten eleven twelve this that from have has
was were will what when where which who why how there then than very just also only even
much many more most some such each every other into over under about after again off out
down now here
absolutely age air away bare beast believe bench bent bet blame board burgers cardiac care
case cavities change chinese class close come contact control correct cost country culture
curls deja dermatologist die difficult dinner direct dot easy emoji energy engine entry epic
exercise extra fetch field fine first flick force free gang gone got gotta ground hard
healing help hit hours human indecisive invent iron job journey keep knights last late level
life lift like line lives long loose low luxury major marker mean media middle mind mode
munch natural nothing offer once order outdoors overeat part pass personal position positive
power press pretty print public puppy range ready real resist resort ride rise round rule
sacred scene selling serious seriously serve service set settle shadow shape side simple
single slash smartphone soldier sort special spring stroke sucks sudden summer sunny super
sure swerve sympathy table taking tell theme top total tough track trade turn ugly
uncomfortable underarm unreal upward view viewer war way weekend well wild winter won zero
zoom
""".split(*charArrayOf(' ', '\n')).filterTo(knownWords, String::isNotEmpty)

        // Negative ids come from an entry's own search words; plain ids from its other
        // words when those belong to at most three entries.
        val entryIndex = (entryWords.indices.flatMap { i ->
            entryGroups[i].filter { isUnknownWord(knownWords, it) }
                .map { it to (-i - 1) }
        } + entryWords.flatMapIndexed { i, words ->
            words
                .filter { (wordFrequency[it] ?: 0) <= 3 }
                .filter { isUnknownWord(knownWords, it) }
                .filter { it !in entryGroups[i] }
                .map { it to i }
        }).groupBy({ it.first }, { it.second })
            .mapValuesTo(hashMapOf()) { (_, ids) -> ids.distinct().toIntArray() }
        return EmojiTable(symbols, ranges, wPacked.toString(), wStart, wEnd, gStart, gEnd, entryIndex)
    }

    /**
     * Example: "Cat, cat ,  ,Big  Cat" becomes cat and big cat. The empty piece is dropped and the
     * duplicate removed after normalizing.
     */
    fun normalizedWords(value: String): List<String> =
        if (value.isBlank()) listOf()
        else value
            .split(*charArrayOf(','))
            .map(::normalize)
            .filter(String::isNotEmpty)
            .distinct()

    fun normalize(value: String): String = buildString(value.length) {
        var pending = false
        value.trim().forEach { char ->
            if (char == '\u0001' || char == '|' || char == '\t' || char == '\n' || char == '\r') {
                pending = isNotEmpty()
            } else if (char.isWhitespace()) {
                pending = pending or isNotEmpty()
            } else {
                if (pending) append(' ')
                pending = false
                append(char)
            }
        }
    }.lowercase(Locale.ROOT)

    fun isUnknownWord(knownWords: HashSet<String>, value: String): Boolean {
        if (value.isEmpty()) return false
        // Only lowercase a–z counts as ASCII here. "Zoo" or "ice-cream" falls through to the Han
        // check and fails on its first character.
        val ascii = value.all { it in 'a'..'z' }
        // Example: "zoo" is accepted if not in knownWords, while "ok" is too short and a 25-letter
        // word is too long.
        if (ascii) return value.length in 3..24 && value !in knownWords

        var cjkCharacters = 0
        var index = 0
        while (index < value.length) {
            val codePoint = value.codePointAt(index)
            // Every code point must be Han script, so mixed strings such as Han plus a digit are
            // rejected. Surrogate pairs count as one character.
            if (Character.UnicodeScript.of(codePoint) != Character.UnicodeScript.HAN) return false
            cjkCharacters++
            index += Character.charCount(codePoint)
        }
        // Accepts two to six Han characters not listed in knownWords.
        return cjkCharacters in 2..6 && value !in knownWords
    }

}
