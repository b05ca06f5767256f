/*
 * Top-level JSON payload with rule and script lists; Gson leaves a list null when its key is
 * missing.
 */
package fenromex.msearch.data.item.rest.ads

import com.google.gson.annotations.SerializedName as JsonKey

data class AdBlockScript(@JsonKey("rules") val rules: List<Rule>? = null,
                         @JsonKey("scripts") val scripts: List<Script>? = null)
