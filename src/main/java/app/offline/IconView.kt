package app.offline

/** What ran out: the offline licence itself, or this device's credential for it. */
enum class IconView {
    LICENSE,
    CREDENTIAL,
}
