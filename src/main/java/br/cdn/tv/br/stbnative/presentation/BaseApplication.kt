/*
 * Application class that Hilt's annotation makes the root of dependency injection.
 */
package br.cdn.tv.br.stbnative.presentation

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class BaseApplication : Hilt_BaseApplication()
