package ru.ixsarix.rosnavi_monitor

import ru.ixsarix.lib.Logger

/** Класс для логирования
 *
 * @param tag префикс соощения, например класс или компонент
 */
class AppLogger(val tag: String) {
	/**
	 * Each tag becomes "appTag.tag", and all messages go to the one shared RosnaviApp.logger.
	 */
	private val logTag = "${RosnaviApp.appTag}.${tag}"
	val logger: Logger = RosnaviApp.logger

	fun i(msg: String) { logger.i(logTag, msg) }
	fun w(msg: String) { logger.w(logTag, msg) }
	fun e(msg: String) { logger.e(logTag, msg) }
}
