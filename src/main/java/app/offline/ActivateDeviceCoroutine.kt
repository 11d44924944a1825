/*
 * Posts the given JSON body to the offline device activation endpoint through LicenseApi.
 */
package app.offline

import org.json.JSONObject

internal suspend fun activateDevice(api: LicenseApi, body: JSONObject) =
    api.postJson("/api/v1/offline/device/activate", body)
