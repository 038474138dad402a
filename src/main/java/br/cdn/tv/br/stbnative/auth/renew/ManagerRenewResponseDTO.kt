package br.cdn.tv.br.stbnative.auth.renew

import com.google.gson.annotations.SerializedName

/**
 * Outcome of a renewal against the manager: success, the new token t, the moment e at which it
 * stops being valid (now plus its lifetime) and the server's expiry expire_at, both in epoch
 * milliseconds. PlayerFragment stores the whole object as "userData", which is read back as
 * AuthRenewResponseDTO, so it also carries that response's keys. After a failed renewal only
 * success (false) and expire_at (0) are set.
 */
data class ManagerRenewResponseDTO(
    val success: Boolean,
    val t: String? = null,
    val e: Long? = null,
    val expire_at: Long = 0,

    @SerializedName("economic")
    val economic: Boolean? = null,

    @SerializedName("expire")
    val expire: Int? = null,

    @SerializedName("lifetime")
    val lifetime: Int? = null,

    @SerializedName("parental")
    val parental: String? = null,

    @SerializedName("parpass")
    val parpass: String? = null,

    @SerializedName("rating")
    val rating: Int? = null,

    @SerializedName("svod")
    val svod: Boolean? = null,

    @SerializedName("token")
    val token: String? = null,

    @SerializedName("validated_email")
    val validatedEmail: Boolean? = null
)
