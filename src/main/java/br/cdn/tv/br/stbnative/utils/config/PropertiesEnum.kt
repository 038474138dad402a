/*
 * Each constant holds the property name that Config.get looks up in configuration.properties, so a
 * changed string must still match that asset's key.
 */
package br.cdn.tv.br.stbnative.utils.config

enum class PropertiesEnum(val value: String) {
    BASE_URL("application.base_url"),
    SHOULD_UPDATE_XML("application.update_xml"),
    SHOULD_AUTO_START("application.autostart"),
    MOCK_BASE_URL("application.mock.base_url"),
    APPLICATION_NAME("application.name"),
    NO_LOGOUT("application.no_logout"),
    AQUARIO("application.aquario")
}
