package ru.ixsarix.rosnavi_monitor

import android.content.ClipboardManager
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.snackbar.Snackbar

/**
 * Базовый класс активити
 *
 * КОНСТРУКТОР:
 * @param tag строка, на которой будет заканчиваться тэг для логирования
 *
 * @property clipboard буфер обмена
 * @property logger логгер, для которого в качестве префикса тэга передаполжен переданный в конструктор таг
 * @property handler удобный обработчик сообщений
 * @property client клиент взаимодействия с сервером по API
 * @property navController контролер навигации в активити
 *
 * @property log() логирование, уровень - INFO
 * @property err() логирование, уровень - ERROR
 * @property snack() показ сообщения на экране
 */
open class BasicActivity(tag: String): AppCompatActivity() {

	/**
	 * Lazy because an activity cannot get system services before onCreate, so the first access
	 * must come after it.
	 */
	internal val clipboard: ClipboardManager by lazy {
		getSystemService(ClipboardManager::class.java)
	}

	internal val logger = AppLogger(tag)
	internal val handler: Handler by lazy {
		Handler(mainLooper)
	}

	/**
	 * Set only by getNavController. Reading it earlier, including from a fragment, throws.
	 */
	internal lateinit var navController: NavController

	/**
	 * The id must belong to a NavHostFragment, or the cast throws.
	 */
	internal fun getNavController(id: Int): NavController =
		(supportFragmentManager.findFragmentById(id) as NavHostFragment).navController
			.also { navController = it }
	fun getNavController(): NavController = navController

	internal val client: RosnaviClient by lazy {
		RosnaviApp.client
	}
	fun getClient(): RosnaviClient = client

	internal fun log(msg: String) { logger.i(msg) }
	internal fun err(msg: String) { logger.e(msg) }

	@Suppress("SameParameterValue")
	internal fun snack(id: Int) {
		snack(getString(id))
	}

	internal fun snack(txt: String) {
		Snackbar.make(findViewById<View>(android.R.id.content).rootView, txt, Snackbar.LENGTH_LONG).show()
	}
}
