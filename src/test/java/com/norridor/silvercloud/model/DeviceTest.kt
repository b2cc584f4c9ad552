/*
 * Checks two display helpers of Device: the text shown for a device with no name, and the
 * conversion of a stored UTC time into a given zone under a Spanish default locale.
 */
package com.norridor.silvercloud.model

import com.norridor.silvercloud.model.model.Device
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the device list and detail screens show of a device. */
class DeviceTest {
    @Test
    fun aNamelessDeviceIsShownAndTheTimeIsShiftedUnderAnotherLanguage() {
        assertEquals("null", Device("12345678", battery = 57).getDisplayName())

        val saved = Locale.getDefault()
        Locale.setDefault(Locale("es"))
        try {
            val time = Device("12345678", utctime = "03/04/2024 10:15:00 PM").getDisplayTime("America/New_York")
            // 10:15 PM UTC on 03/04/2024 is 17:15 in New York at UTC−5, which a 12-hour clock
            // shows as 05:15:00.
            assertTrue(time, time.startsWith("05:15:00"))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
