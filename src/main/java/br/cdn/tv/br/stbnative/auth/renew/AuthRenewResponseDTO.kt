/*
 * Gson mapping of the token-renewal reply.
 */
package br.cdn.tv.br.stbnative.auth.renew

import com.google.gson.annotations.SerializedName

/**
 * Has no rtoken, email, name or username, and types rating as Int rather than String as in
 * AuthResponseDTO.
 */
data class AuthRenewResponseDTO(

    @SerializedName("economic")
    val economic: Boolean,

    @SerializedName("expire")
    val expire: Int,

    @SerializedName("lifetime")
    val lifetime: Int,

    @SerializedName("parental")
    val parental: String,

    @SerializedName("parpass")
    val parpass: String,

    @SerializedName("rating")
    val rating: Int,

    @SerializedName("svod")
    val svod: Boolean,

    @SerializedName("token")
    val token: String,

    @SerializedName("validated_email")
    val validatedEmail: Boolean
)
