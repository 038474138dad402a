/*
 * Gives Gson the full List<ChannelData> type for deserializing channel arrays.
 */
package br.cdn.tv.br.stbnative.channel

import com.google.gson.reflect.TypeToken

class ChannelDataListType : TypeToken<List<ChannelData>>()
