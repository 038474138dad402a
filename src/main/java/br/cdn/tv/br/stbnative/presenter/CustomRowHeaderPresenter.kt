/*
 * Header presenter for Leanback rows: it inflates header_item and writes the ListRow's header name
 * into its TextView.
 */
package br.cdn.tv.br.stbnative.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

import br.cdn.tv.br.stbnative.R

class CustomRowHeaderPresenter : RowHeaderPresenter() {
    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.header_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // This is a hard cast, so only ListRow items are accepted; any other row type throws.
        val row = item as ListRow
        val headerView = viewHolder?.view?.findViewById<TextView>(R.id.headerItem)
        // If headerItem or its name is null, toString on the null value sets the literal text
        // "null" rather than an empty header.
        headerView?.text = row.headerItem?.name.toString()
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}
}
