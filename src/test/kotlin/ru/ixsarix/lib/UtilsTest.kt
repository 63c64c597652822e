/*
 * Checks the ru.ixsarix.lib helpers: server date strings read as UTC with bad input giving the
 * epoch, local date-times printed with their offset, the distance to a segment collapsed to one
 * point, and duration text with an optional day part.
 */
package ru.ixsarix.lib

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date
import java.util.TimeZone

class UtilsTest {
  @Test
  fun serverDatesParseAsUtcAndBadOnesGiveEpoch() {
    // The default time zone is process-wide and outlives a test, so each date test sets its own;
    // in Moscow, 10:00 UTC prints as 13:00+03:00.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
    assertEquals(1714557600000L, "2024-05-01T10:00:00Z".toDate().time)
    assertEquals(Date(0), "not a date".toDate())
  }

  @Test
  fun defaultDateTimeCarriesItsOffsetAndReadsBackAsTheSameInstant() {
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
    assertEquals("2024-05-01T13:00:00+03:00", 1714557600000L.toStringDateTime())
    assertEquals(1714557600000L, 1714557600000L.toStringDateTime().toDate().time)
  }

  @Test
  fun segmentOfOnePointMeasuresToThatPoint() {
    // The point (3, 4) against a segment whose two ends are both (0, 0) gives sqrt(9 + 16) = 5.
    assertEquals(5.0, distToLine(3.0, 4.0, 0.0, 0.0, 0.0, 0.0), 1e-9)
  }

  @Test
  fun durationsPrintHoursAndDays() {
    // 3661000 ms is 3661 s, that is 1 h 1 min 1 s; 90061000 ms is 86400 s more, which shows as the
    // "1." day part, and passing false drops the seconds.
    assertEquals("01:01:01", 3661000L.toStringDuration())
    assertEquals("1.01:01:01", 90061000L.toStringDuration())
    assertEquals("1.01:01", 90061000L.toStringDuration(false))
  }
}
