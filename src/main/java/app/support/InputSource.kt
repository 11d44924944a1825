package app.support

/** Where a photo for the keyboard comes from. */
enum class InputSource { CAMERA, GALLERY }
