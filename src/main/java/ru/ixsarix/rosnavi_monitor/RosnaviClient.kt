package ru.ixsarix.rosnavi_monitor

import android.content.SharedPreferences
import java.io.File

class RosnaviClient(val prefs: SharedPreferences, val photoDir: File)
