package tracking

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Formats shared by the app's analytics events. */
object IUTracking {
    /** Numbers with at most two decimals and a dot, whatever the device language: 1.25, 1. */
    val decimalNumber: Lazy<DecimalFormat> = lazy { DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)) }
}
