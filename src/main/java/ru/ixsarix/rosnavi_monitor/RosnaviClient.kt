package ru.ixsarix.rosnavi_monitor
