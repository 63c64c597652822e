package ru.ixsarix.rosnavi_monitor

import android.content.Context
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.google.android.material.snackbar.Snackbar

/**
 * Базовый класс фрагментов
 *
 * КОНСТРУКТОР:
 * @param tag строка, на которой будет заканчиваться тэг для логирования
 *
 * @property logger логгер, для которого в качестве префикса тэга передаполжен переданный в конструктор таг
 * @property ctx контекст из requireContext()
 * @property handler удобный обработчик сообщений
 * @property client клиент взаимодействия с сервером по API
 * @property navController контролер навигации в активити
 *
 * @property log() логирование, уровень - INFO
 * @property wrn() логирование, уровень - WARNING
 * @property snack() показ сообщения на экране
 */
open class BasicFragment(tag: String): Fragment() {

	internal val logger = AppLogger(tag)
	/**
	 * Cached on first use. That access must happen while the fragment is attached, and the context
	 * is kept after it detaches.
	 */
	internal val ctx: Context by lazy {
		requireContext()
	}
	fun getCtx(): Context = ctx
	internal val handler: Handler by lazy {
		Handler(ctx.mainLooper)
	}

	internal val client: RosnaviClient by lazy {
		RosnaviApp.client
	}
	/**
	 * Needs a BasicActivity host that has already called getNavController.
	 */
	internal val navController: NavController by lazy {
		(requireActivity() as BasicActivity).navController
	}

	internal fun log(msg: String) { logger.i(msg) }
	internal fun wrn(msg: String) { logger.w(msg) }

	private fun toast(msg: String) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
	}

	internal fun snack(msg: String) {
		// The view is null before onCreateView and after onDestroyView, so a toast is shown
		// instead.
		if (view != null) {
			Snackbar.make(requireView(), msg, Snackbar.LENGTH_LONG).show()
		} else {
			toast(msg)
		}
	}

	internal fun snack(id: Int) {
		snack(getString(id))
	}

}
