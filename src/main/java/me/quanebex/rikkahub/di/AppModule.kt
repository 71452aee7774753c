@file:JvmName("AppModuleKt")

package me.quanebex.rikkahub.di

import org.koin.dsl.module

/*
 * The app's Koin modules, filled by AppModuleLambda0's bodies 0 (appModule), 14 (dataSourceModule)
 * and 18 (viewModelModule); body 17 fills RepositoryModuleKt.repositoryModule.
 */

val appModule = module { AppModuleLambda0(0)(this) }

val dataSourceModule = module { AppModuleLambda0(14)(this) }

val viewModelModule = module { AppModuleLambda0(18)(this) }
