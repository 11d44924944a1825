package app.account

import java.util.ArrayList

/** 语音按时长包售卖目录。 */
data class VoiceDurationCatalog(val packs: List<VoiceDurationPack>, val methods: ArrayList<String>)
