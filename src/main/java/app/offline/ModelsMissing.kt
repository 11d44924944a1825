package app.offline

/** 离线能力所需的模型 / 数据包缺失。 */
data class ModelsMissing(
    val models: List<String>
) : BlockReason("当前请求所需的本地模型文件缺失", -1110)
