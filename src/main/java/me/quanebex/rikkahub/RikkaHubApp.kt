package me.quanebex.rikkahub

import android.app.Application
import me.quanebex.rikkahub.di.appModule
import me.quanebex.rikkahub.di.dataSourceModule
import me.quanebex.rikkahub.di.RepositoryModuleKt
import me.quanebex.rikkahub.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The application: starts Koin with the app's modules before any screen is shown.
 */
class RikkaHubApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // A test host may create the application more than once in one process.
        stopKoin()
        startKoin {
            androidContext(this@RikkaHubApp)
            // The auto-backup worker of appModule is built by Koin when WorkManager runs it.
            workManagerFactory()
            modules(appModule, dataSourceModule, RepositoryModuleKt.repositoryModule, viewModelModule)
        }
    }
}
