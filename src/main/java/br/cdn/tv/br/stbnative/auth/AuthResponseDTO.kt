/*
 * Gson mapping of the sign-in reply, with validated_email mapped to a camel-case property.
 */
package br.cdn.tv.br.stbnative.auth

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these non-null types by reflection, so a field missing from the JSON can still be
 * null at runtime; token and rtoken are the two values LogoutDTO carries.
 */
data class AuthResponseDTO(

    @SerializedName("economic")
    val economic: Boolean,

    @SerializedName("email")
    val email: String,

    @SerializedName("expire")
    val expire: Int,

    @SerializedName("lifetime")
    val lifetime: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("parental")
    val parental: String,

    @SerializedName("parpass")
    val parpass: String,

    @SerializedName("rating")
    val rating: String,

    @SerializedName("rtoken")
    val rtoken: String,

    @SerializedName("svod")
    val svod: Boolean,

    @SerializedName("token")
    val token: String,

    @SerializedName("username")
    val username: String,

    @SerializedName("validated_email")
    val validatedEmail: Boolean
)
