package ru.ixsarix.lib

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date
import java.util.TimeZone

class UtilsTest {
  @Test
  fun serverDatesParseAsUtcAndBadOnesGiveEpoch() {
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
    assertEquals(1714557600000L, "2024-05-01T10:00:00Z".toDate().time)
    assertEquals(Date(0), "not a date".toDate())
  }

  @Test
  fun durationsPrintHoursAndDays() {
    assertEquals("01:01:01", 3661000L.toStringDuration())
    assertEquals("1.01:01:01", 90061000L.toStringDuration())
    assertEquals("1.01:01", 90061000L.toStringDuration(false))
  }
}
