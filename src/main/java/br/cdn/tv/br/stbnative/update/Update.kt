/*
 * Version and download URL read from the update XML's root element; unknown elements are ignored,
 * and both fields stay null when absent.
 */
package br.cdn.tv.br.stbnative.update

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "update", strict = false)
data class Update @JvmOverloads constructor(

    @param:Element(name = "version")
    @field:Element(name = "version")
    val version: Int? = null,

    @param:Element(name = "url")
    @field:Element(name = "url")
    val url: String? = null
)
