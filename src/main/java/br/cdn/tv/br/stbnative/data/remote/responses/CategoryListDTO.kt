/*
 * Named ArrayList subtype holding CategoryDTO items, with no members of its own.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

class CategoryListDTO: ArrayList<CategoryDTO>()
