/*
 * Stand-in for the sonner toast library, which no registry here serves: only the members the
 * app calls. Not the library's code.
 */
package com.dokar.sonner

/** What a toast tells: its colour on screen. */
enum class ToastType { Normal, Success, Info, Warning, Error }
