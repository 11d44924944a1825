package app.offline

/** The companion of [LicenseState]; it holds no helpers of its own. */
class LicenseStateCompanion
