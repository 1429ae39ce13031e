package locale

/** Whether the locale settings agree with the tracking consent: a device-following locale needs consent. */
object LocaleComparator {
    /**
     * Example: auto-sync with no consent gives false; with auto-sync off, any consent gives true.
     */
    fun matches(autoSyncLocale: Boolean, consented: Boolean): Boolean = !autoSyncLocale || consented
}
